/*
 * Starts its own server from the default seed and points the wenu.server property at it. The
 * finally block stops that server even when the launch throws. Each started activity is rebuilt
 * from its intent until the latest one starts nothing more. After the main looper has run for
 * about two seconds, the visible view tree's texts are printed and the decor view is drawn to a
 * PNG.
 */
package wenu.com.meter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wenu.apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its launcher activity under Robolectric against the API server
 * replacement, follows the activities it opens, then prints the screen's texts and writes
 * target/launch.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ApiServer server = new ApiServer(ApiServer.defaultSeed());
        server.start();
        System.setProperty("wenu.server", server.url());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next;
            // getNextStartedActivity removes the intent it returns, so each pass consumes one
            // start. The loop ends at the first activity that started nothing.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            // Twenty rounds of idling plus a 100 ms sleep give background answers about two
            // seconds to post back to the main thread before the screen is read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // createBitmap rejects a zero width or height, so this depends on setup having laid
            // out the decor view. Native graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they ask
            // for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

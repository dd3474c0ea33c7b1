package wenu.com.meter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import wenu.apiserver.ApiServer;
import wenu.com.meter.auth.LoginActivity;
import wenu.com.meter.realtime.RealTimeModel;
import wenu.com.meter.settings.SettingsModel;
import wenu.com.meter.utilities.VolleyRequestQueueSingleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API server replacement, with `wenu.server` pointing at it and the
 * app's singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String EMAIL = "ana@wenu.example";
    public static final String PASSWORD = "medidor123";

    protected ApiServer server;
    private HttpServer fixedServer;
    /** Path and query of the last request the fixed server answered. */
    protected volatile String lastRequest;

    @Before
    public void startServer() throws Exception {
        // Both singletons are cleared, so none keeps a context, queue or server address from the
        // previous test.
        clearStatic(ModelUpdaterSingleton.class, "modelUpdaterSingleton");
        clearStatic(VolleyRequestQueueSingleton.class, "requestQueueSingleton");
        restartServer(ApiServer.defaultSeed());
    }

    /** Replaces the running server with one that starts from the given seed. */
    protected void restartServer(JSONObject seed) throws Exception {
        // server is null on the first call of each test, since JUnit makes a new instance per
        // test.
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(seed);
        server.start();
        // The app finds its server through this property, so later requests go to the new one.
        System.setProperty("wenu.server", server.url());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Flags are cleared before the interrupt, so a thread woken from its sleep finds them off
        // and stops.
        RealTimeModel.setRun(false);
        SettingsModel.setRun(false);
        // The models' polling threads see the cleared flag once woken from their sleep.
        for (Thread thread : appThreads()) {
            thread.interrupt();
            // Waits at most 1 s per thread, so a thread that ignores the interrupt cannot hang the
            // run.
            thread.join(1000);
        }
        server.stop();
        // Set only in tests that called serveFixed.
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
    }

    /** The live threads of the app's own classes, such as the models' polling threads. */
    protected static List<Thread> appThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by the Thread object's class, so only Thread subclasses inside the app's
            // package count; a plain Thread running app code is not listed.
            if (thread.isAlive() && thread.getClass().getName().startsWith("wenu.com.meter.")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Points the app at a server that answers every request with this status and body. */
    protected void serveFixed(final int status, final String body) throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back once the server has
        // started.
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Written on the server's thread; volatile so the test thread reads the latest
                // value.
                lastRequest = exchange.getRequestURI().toString();
                byte[] bytes = body.getBytes("UTF-8");
                // The length is the UTF-8 byte count, which differs from the char count for
                // accented text.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        fixedServer.start();
        System.setProperty("wenu.server", "http://127.0.0.1:" + fixedServer.getAddress().getPort());
    }

    /**
     * Sets a static field to null; throws if no field has that name.
     */
    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Signs in on the login screen, as a user does, and waits for the answer. */
    protected void signIn(String email, String password) throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Done when login finished on success or re-enabled its button after a failure.
                return login.isFinishing() || login.findViewById(R.id.login_button).isEnabled();
            }
        });
    }

    /** The state as the system keeps it for a stopped app: written to a parcel and read back. */
    protected static Bundle throughParcel(Bundle state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewound before reading, or the parcel would read from its end.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Needed so the bundle can read back parcelables of the app's own classes.
        restored.setClassLoader(AppTestBase.class.getClassLoader());
        parcel.recycle();
        return restored;
    }

    protected static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper, with pauses, until the condition holds or about 10 s have passed. */
    protected static void waitFor(Condition condition) throws InterruptedException {
        // 200 rounds of 50 ms give the roughly 10 s limit. The looper runs once more afterwards,
        // so a last post is handled even on timeout.
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Asserts after the wait, so a timeout fails with the last toast's text shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The activity that the given one started last, built and shown. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the intent off the started list, so the next call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    public interface Condition {
        boolean met();
    }
}

package wenu.com.meter.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Opens a view by growing it down from its top edge, and closes it the same way upwards.
 */
public class SliderAnimation {

    public static void slideDown(Context context, View view) {
        // Made visible first, or the growing view would not be drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(scale(context, 0f, 1f));
    }

    /**
     * The view is gone at once; the animation only plays while it is drawn.
     */
    public static void slideUp(Context context, View view) {
        view.startAnimation(scale(context, 1f, 0f));
        view.setVisibility(View.GONE);
    }

    private static Animation scale(Context context, float fromY, float toY) {
        // Width stays at 1; the pivot is the view's top edge (relative 0), so height grows and
        // shrinks from the top.
        Animation animation = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        // The duration is the platform's short animation time.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        return animation;
    }
}

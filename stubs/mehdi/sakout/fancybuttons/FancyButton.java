// Stand-in for the FancyButtons library's button (not served by any registry here): only what the app calls.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose background is a rounded shape in its background colour, and in its focus
 * colour while pressed or focused. setText and setTextSize come from Button.
 */
public class FancyButton extends Button {

    private int backgroundColor = Color.GRAY;
    private int focusBackgroundColor = Color.LTGRAY;
    private int radius;

    /**
     * Extends Button here, unlike the FancyButtons library, whose button is a LinearLayout holding
     * text and icon views.
     */
    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        updateBackground();
    }

    /** Corner radius in pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, shape(focusBackgroundColor));
        background.addState(new int[] {android.R.attr.state_focused}, shape(focusBackgroundColor));
        background.addState(new int[] {}, shape(backgroundColor));
        setBackground(background);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}

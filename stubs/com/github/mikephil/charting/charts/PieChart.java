// Stand-in for MPAndroidChart's pie chart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * One plain slice per entry, clockwise from the top, in the data set's colours, with a white hole
 * holding the centre text.
 */
public class PieChart extends Chart<PieData> {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in never rotates. */
    public void setRotationEnabled(boolean rotationEnabled) {
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSet();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getVal();
        }
        // The x values given to PieData are never drawn here, whereas the real chart writes them
        // on the slices by default.
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float sweep = 360f * set.getEntryForIndex(i).getVal() / total;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        slicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2f, slicePaint);
        drawCenterText(canvas, cx, cy, (int) radius);
    }

    /** A StaticLayout keeps the text's line breaks and spans. */
    private void drawCenterText(Canvas canvas, float cx, float cy, int width) {
        if (centerText == null || centerText.length() == 0 || width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(centerTextColor);
        paint.setTextSize(dp(centerTextSize));
        StaticLayout layout = new StaticLayout(centerText, paint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}

// Stand-in for MPAndroidChart's bar chart (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * One plain bar per entry, the data sets side by side in each x slot, scaled to the largest
 * value. The left axis labels are on the left and the x values under the bars.
 */
public class BarChart extends Chart<BarData> {

    private static final int Y_LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.DKGRAY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Its labels are not drawn by the stand-in. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The stand-in draws no border. */
    public void setDrawBorders(boolean drawBorders) {
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean drawGridBackground) {
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        List<IBarDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        int slots = xVals.size();
        // Bars scale from zero to the largest value with no headroom; MPAndroidChart's axis leaves
        // space above the top value.
        float max = 0f;
        for (IBarDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                max = Math.max(max, entry.getVal());
                slots = Math.max(slots, entry.getXIndex() + 1);
            }
        }
        if (slots == 0 || sets.isEmpty()) {
            return;
        }
        if (max <= 0f) {
            max = 1f;
        }

        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = labelPaint.descent() - labelPaint.ascent();
        float bottom = getHeight() - getPaddingBottom() - xLabelHeight - dp(4f);

        labelPaint.setTextSize(dp(10f));
        float top = getPaddingTop() + labelPaint.getTextSize() / 2f;
        float left = getPaddingLeft();
        String[] yLabels = new String[Y_LABEL_COUNT];
        if (axisLeft.isDrawLabelsEnabled()) {
            float widest = 0f;
            for (int k = 0; k < Y_LABEL_COUNT; k++) {
                yLabels[k] = axisLeft.getFormattedLabel(max * k / (Y_LABEL_COUNT - 1));
                widest = Math.max(widest, labelPaint.measureText(yLabels[k]));
            }
            left += widest + dp(4f);
        }
        float right = getWidth() - getPaddingRight();
        float height = bottom - top;
        float slotWidth = (right - left) / slots;
        float barWidth = slotWidth * 0.8f / sets.size();

        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            barPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = left + entry.getXIndex() * slotWidth + slotWidth * 0.1f + s * barWidth;
                canvas.drawRect(x, bottom - entry.getVal() / max * height, x + barWidth, bottom,
                        barPaint);
            }
        }

        if (axisLeft.isDrawLabelsEnabled()) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (int k = 0; k < Y_LABEL_COUNT; k++) {
                float y = bottom - height * k / (Y_LABEL_COUNT - 1);
                canvas.drawText(yLabels[k], left - dp(4f), y + labelPaint.getTextSize() / 3f,
                        labelPaint);
            }
        }

        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float xLabelBaseline = getHeight() - getPaddingBottom() - labelPaint.descent();
        for (int i = 0; i < xVals.size(); i += xAxis.getLabelsToSkip() + 1) {
            canvas.drawText(xVals.get(i), left + (i + 0.5f) * slotWidth, xLabelBaseline,
                    labelPaint);
        }
    }
}

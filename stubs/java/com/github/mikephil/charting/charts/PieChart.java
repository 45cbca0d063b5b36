/*
 * Stand-in for the chart library MPAndroidChart 2.x (not served by any registry here), with only the members the
 * result screens call: a pie chart of the given values in the given colours, labelled with their percentages.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A ring of slices, the first starting at the top and going clockwise, each as large as its value's share of the sum,
 * with the value (or its percentage) written on it; animateY sweeps the slices open.
 */
public class PieChart extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues, drawSliceText = true;
    private String description = "Description";
    private float phaseY = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        textPaint.setColor(Color.DKGRAY);
        if (data == null) {
            canvas.drawText("No chart data available.", cx, cy, textPaint);
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getYVals();
        float sum = dataSet.getYValueSum();
        if (sum > 0) {
            RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float sweep = Math.abs(entry.getVal()) / sum * 360f * phaseY;
                if (sweep > 0) {
                    slicePaint.setColor(dataSet.getColor(i));
                    canvas.drawArc(box, angle, sweep, true, slicePaint);
                }
                angle += sweep;
            }
            slicePaint.setColor(Color.WHITE);
            // Only an opaque white hole is drawn here; the library's pie also draws a translucent
            // ring just outside the hole by default.
            canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
            angle = 270f;
            textPaint.setColor(Color.BLACK);
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float sweep = Math.abs(entry.getVal()) / sum * 360f * phaseY;
                if (entry.getVal() != 0) {
                    double middle = Math.toRadians(angle + sweep / 2);
                    float x = cx + (float) Math.cos(middle) * radius * 0.75f;
                    float y = cy + (float) Math.sin(middle) * radius * 0.75f;
                    float value = usePercentValues ? entry.getVal() / sum * 100f : entry.getVal();
                    canvas.drawText(dataSet.getValueFormatter() == null ? String.valueOf(value)
                            : dataSet.getValueFormatter().getFormattedValue(value, entry), x, y, textPaint);
                    if (drawSliceText) {
                        canvas.drawText(data.getXVals().get(entry.getXIndex()), x, y + textPaint.getTextSize(), textPaint);
                    }
                }
                angle += sweep;
            }
        }
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float size = textPaint.getTextSize();
            for (int i = 0; i < data.getXVals().size(); i++) {
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawRect(size / 2, size * (i + 0.5f), size * 1.5f, size * (i + 1.5f), slicePaint);
                canvas.drawText(data.getXVals().get(i), size * 2, size * (i + 1.4f), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 8, getHeight() - 8, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}

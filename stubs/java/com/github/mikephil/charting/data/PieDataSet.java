/*
 * Stand-in for the chart library MPAndroidChart 2.x (not served by any registry here), with only the members the
 * result screens call: a pie chart of the given values in the given colours, labelled with their percentages.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The slices' values, their colours (colour i for entry i, repeated when fewer) and their label format. */
public class PieDataSet {

    private final List<Entry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private ValueFormatter valueFormatter;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = new ArrayList<>();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getColor(int index) {
        // Here an empty colour list gives a fixed grey, while the library's data set starts out
        // holding one default colour.
        return colors.isEmpty() ? 0xFF888888 : colors.get(index % colors.size());
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getYValueSum() {
        float sum = 0;
        for (Entry entry : yVals) {
            sum += Math.abs(entry.getVal());
        }
        return sum;
    }
}

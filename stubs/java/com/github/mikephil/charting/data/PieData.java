/*
 * Stand-in for the chart library MPAndroidChart 2.x (not served by any registry here), with only the members the
 * result screens call: a pie chart of the given values in the given colours, labelled with their percentages.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x-labels (one per entry) with the single data set of a pie. */
public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}

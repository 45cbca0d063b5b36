/*
 * Stand-in for the chart library MPAndroidChart 2.x (not served by any registry here), with only the members the
 * result screens call: a pie chart of the given values in the given colours, labelled with their percentages.
 */
package com.github.mikephil.charting.data;

/** One value of a data set, at the x-index of its label. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}

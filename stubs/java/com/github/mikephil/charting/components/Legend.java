/*
 * Stand-in for the chart library MPAndroidChart 2.x (not served by any registry here), with only the members the
 * result screens call: a pie chart of the given values in the given colours, labelled with their percentages.
 */
package com.github.mikephil.charting.components;

/** Whether the chart draws its legend (each label beside its colour). */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

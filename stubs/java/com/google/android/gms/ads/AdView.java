/*
 * Stand-in for the ad service (Google Mobile Ads), with only the members the app calls. No ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot that the layouts hold; it stays empty. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, so the slot stays empty; the real AdView requests a banner and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}

/*
 * Stand-in for the ad service (Google Mobile Ads), with only the members the app calls. No ad is ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the ad service's SDK (not rebuilt here): no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {}

    public void loadAd() {}

    public void setAdListener(InterstitialAdListener listener) {}

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {}
}

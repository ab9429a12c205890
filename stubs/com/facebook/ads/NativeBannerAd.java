/*
 * Stand-in for the ad service's SDK (not rebuilt here): no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    public NativeBannerAd(Context context, String placementId) {}

    public void setAdListener(NativeAdListener listener) {}

    public void loadAd() {}

    public void destroy() {}
}

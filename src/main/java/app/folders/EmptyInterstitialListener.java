/*
 * Implements InterstitialAdListener with empty bodies, so an ad given this listener loads, shows
 * and closes with no reaction from the app.
 */
package app.folders;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Ignores every interstitial callback. The owner argument is not stored or used.
 */
public class EmptyInterstitialListener implements InterstitialAdListener {
    
    public EmptyInterstitialListener(final VideosFragment owner) {}

    /**
     * A failed load is dropped here too, with no retry or report.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded (Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}

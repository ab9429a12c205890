/*
 * Supplies an interstitial ad listener whose callbacks all do nothing, attached while an ad loads
 * or waits so that no ad event triggers any action.
 */
package app.folders;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class BlankInterstitialListener implements InterstitialAdListener {
    
    public BlankInterstitialListener(final FoldersFragment owner) {}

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

/*
 * Opens the video player once an interstitial ad closes, acting for the PlayerLauncher whose
 * fragment and list position it carries.
 */
package app.folders;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

import java.io.Serializable;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.VideoPlayerActivity;

public class InterstitialLauncher extends AbstractAdListener {

    public final PlayerLauncher launcher;

    public InterstitialLauncher(PlayerLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // A fresh ad is requested first so the next play can show one; this call also replaces
        // this listener on the ad.
        VideosFragment.loadInterstitialAd(launcher.fragment);
        // The fragment may have been detached while the ad was on screen, and a negative position
        // names no video.
        if (launcher.fragment.isAdded() && launcher.position >= 0) {
            Intent intent = new Intent(launcher.fragment.getActivity(), VideoPlayerActivity.class);
            if (launcher.fragment.videos.get(launcher.position).path != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", launcher.position);
                bundle.putSerializable("video_list", (Serializable) launcher.fragment.videos);
                intent.putExtra("video_info", bundle);
                launcher.fragment.startActivity(intent);
            }
        }

    }

}

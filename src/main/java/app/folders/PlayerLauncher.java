/*
 * Runs when the fragment's wait dialog is dismissed. With an interstitial already loaded, it shows
 * the ad and leaves the player launch to InterstitialLauncher; otherwise it opens
 * VideoPlayerActivity at once. Either way the player gets a bundle under "video_info" holding the
 * chosen index and the whole video list.
 */
package app.folders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.VideoPlayerActivity;

public class PlayerLauncher implements DialogInterface.OnDismissListener {

    public final VideosFragment fragment;
    public final int position;

    public PlayerLauncher(VideosFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.interstitialAd.isAdLoaded()) {
            fragment.interstitialAd.show();
            // The listener carries this launcher, so InterstitialLauncher later reads the same
            // fragment and position.
            fragment.interstitialAd.setAdListener(new InterstitialLauncher(this));
        } else {
            if (fragment.isAdded() && position >= 0) {
                Intent intent = new Intent(fragment.getActivity(), VideoPlayerActivity.class);
                // A row with no file path is skipped, and nothing opens.
                if (fragment.videos.get(position).path != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", position);
                    bundle.putSerializable("video_list", (Serializable) fragment.videos);
                    intent.putExtra("video_info", bundle);
                    fragment.startActivity(intent);
                }
            }
        }
    }

}

/*
 * Finishes a folder tap after the interstitial shown for it is closed. It requests the next ad,
 * then, if the fragment is still attached, it handles the tap as FolderDismissListener does when
 * no ad was ready. That means toggling the tapped row in selection mode, or else opening the
 * folder in a VideosFragment.
 */
package app.folders;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

public class OpenFolderAfterAdListener extends AbstractAdListener {

    public final FolderDismissListener dismissListener;
    
    public OpenFolderAfterAdListener(final FolderDismissListener listener) {
        super();
        this.dismissListener = listener;
    }
    
    @Override
    public void onInterstitialDismissed(Ad  ad){

        // Requesting the next ad also swaps this listener for the blank one, so this listener
        // handles only this one dismissal.
        FoldersFragment.loadInterstitialAd(dismissListener.owner);
        // The fragment may have been removed while the ad was on screen, and in that case its
        // views and fragment manager are not touched.
        if (!dismissListener.owner.isAdded())
            return;
        int position = dismissListener.owner.recyclerView.getChildAdapterPosition(dismissListener.clickedView);

        if(dismissListener.owner.actionMode != null) {
            dismissListener.owner.toggleSelection(position);
            if(dismissListener.owner.adapter.getSelectedCount() == 0)
                dismissListener.owner.actionMode.finish();
            return;
        }

        Bundle args = new Bundle();
        args.putString("folder_path", dismissListener.owner.folders.get(position).path);
        args.putString("folder_name", dismissListener.owner.folders.get(position).name);

        VideosFragment videosFragment = new VideosFragment();
        videosFragment.setArguments(args);

        try {
            FragmentTransaction fragmentTransaction = dismissListener.owner.getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, 0)
                    .replace(R.id.flyt_show_frag, videosFragment, "open_folder");

            if (dismissListener.owner.getFragmentManager().getBackStackEntryCount() <= 0)
                fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commitAllowingStateLoss();
        }
        catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }
}

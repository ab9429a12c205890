/*
 * Runs when the tap's progress dialog closes and decides what the tap on clickedView does. If the
 * interstitial is already loaded, it is shown and OpenFolderAfterAdListener finishes the tap
 * later. Otherwise the tap is handled at once: it toggles the row's selection while an action mode
 * is open, or else opens the folder in a VideosFragment that receives its path and name.
 */
package app.folders;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

public class FolderDismissListener  implements DialogInterface.OnDismissListener{
    public final FoldersFragment owner;
    public final View clickedView;

    public FolderDismissListener(final FoldersFragment owner, final View clickedView) {
        this.owner = owner;
        this.clickedView = clickedView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if(owner.interstitialAd.isAdLoaded()){
            owner.interstitialAd.show();
            owner.interstitialAd.setAdListener(new OpenFolderAfterAdListener(this));
        }
        else {
            int position = owner.recyclerView.getChildAdapterPosition(clickedView);

            // In selection mode a tap only toggles the row, and the mode ends when the last
            // selected row is cleared.
            if (owner.actionMode != null) {
                owner.toggleSelection(position);
                if (owner.adapter.getSelectedCount() == 0) {
                    owner.actionMode.finish();
                }
                return;
            }

            Bundle args = new Bundle();
            args.putString("folder_path", owner.folders.get(position).path);
            args.putString("folder_name", owner.folders.get(position).name);

            VideosFragment videosFragment = new VideosFragment();
            videosFragment.setArguments(args);

            try {
                FragmentTransaction fragmentTransaction = owner.getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.flyt_show_frag, videosFragment, "open_folder");

                // A back stack entry is added only when the stack is empty, so this step never
                // stacks a second entry on top of one that already exists.
                if (owner.getFragmentManager().getBackStackEntryCount() <= 0)
                    fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }
}

/*
 * Shows the device's video folders in a list, lets the user open one or select several to delete
 * or inspect, and displays a native banner ad and an interstitial ad. Touches on the list go to a
 * gesture detector. A long press starts an action mode and selects a row. A single tap shows a
 * progress dialog for 2.5 s, and its dismissal hands the tap to FolderDismissListener. Deletion
 * removes rows right away, then a background task deletes MediaStore entries and directories and
 * asks MainActivity to reload its media.
 */
package app.folders;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.FolderAdapter;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.Utils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import app.models.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;
import saxyhdvideoplayer.saxyhdvideoplayer.Utils.MyRecyclerView;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {
    public View rootView;
    public Toolbar toolbar;
    /**
     * Set when a long press starts the selection mode and cleared in onDestroyActionMode; while it
     * is set, a tap selects a row instead of opening it.
     */
    public ActionMode actionMode;
    public Context context;
    public MyRecyclerView recyclerView;
    public FolderAdapter adapter;
    public List<Folder> folders = new ArrayList<>();
    public GestureDetectorCompat gestureDetector;
    /**
     * Shown on each folder tap; its dismissal after the delay is what triggers handling of the
     * tap.
     */
    public ProgressDialog progressDialog;

    /**
     * Shared with FolderDismissListener and OpenFolderAfterAdListener, which show it, swap its
     * listener and request the next ad.
     */
    public InterstitialAd interstitialAd;
    /**
     * Requests the next interstitial and replaces the attached listener with one that does
     * nothing, so the open-folder listener from the last display does not fire again.
     */
    public static void loadInterstitialAd(final FoldersFragment owner){
        owner.interstitialAd.loadAd();
        owner.interstitialAd.setAdListener(new BlankInterstitialListener(owner));
    }
    public NativeBannerAd nativeBannerAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();


        rootView = inflater.inflate(R.layout.fragment_folders, container, false);

        // The ad is requested as soon as the view is created, so it has time to be ready by the
        // first folder tap.
        interstitialAd =  new InterstitialAd(getActivity(), getResources().getString(R.string.fb_intrestial_2));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new BlankInterstitialListener(this));




        // Not cancellable, so the user cannot close it; only the delayed runnable in onClick or
        // onDestroy dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Ads Showing...");

        nativeBannerAd = new NativeBannerAd(getActivity(), getResources().getString(R.string.fb_nativebanner_1));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Once the banner has loaded, it is rendered as a 100-height template view in dark
                // colours and appended to the container in this fragment's layout.
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.BLACK)
                        .setTitleTextColor(Color.WHITE)
                        .setDescriptionTextColor(Color.LTGRAY)
                        .setButtonColor(Color.WHITE)
                        .setButtonTextColor(Color.BLACK);

                View nativeBannerAdView = NativeBannerAdView.render(getActivity(), nativeBannerAd, NativeBannerAdView.Type
                        .HEIGHT_100, viewAttributes);
                LinearLayout nativeBannerAdContainer = rootView.findViewById(R.id.native_banner_ad_container);
                nativeBannerAdContainer.addView(nativeBannerAdView);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

// Request an ad
        nativeBannerAd.loadAd();

        toolbar = rootView.findViewById(R.id.toolbar);
        // The activity's own list object is used, not a copy, so the adapter, this fragment and
        // MainActivity all see the same removals.
        folders = MainActivity.folderList;
        adapter = new FolderAdapter(context, folders);

        recyclerView = rootView.findViewById(R.id.rv_folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so item updates
        // do not relayout the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Every touch on the list reaches the gesture detector through onInterceptTouchEvent
        // below, which is how taps and long presses on rows are recognised.
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());

        return rootView;

    }
    /**
     * Turns gestures into row actions by finding the child view under the touch point.
     */
    public class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A long press does nothing while selection mode is already open or when it lands on
            // empty space.
            if (actionMode == null && v != null) {
                // startActionMode must come before toggleSelection, because toggleSelection writes
                // the selection count into the action mode's title.
                actionMode = getActivity().startActionMode(FoldersFragment.this);
                int position = recyclerView.getChildAdapterPosition(v);
                toggleSelection(position);
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // v is null when the tap lands outside any row; onClick ignores null.
            View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(v);
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a non-null view whose id is the folder item id goes on to the dialog.
        if (v != null && v.getId() == R.id.folder_item) {
            if (progressDialog != null)
                progressDialog.show();

            // The dialog stays up for 2500 ms, then the runnable closes it and the dismiss
            // listener set below does the real work of the tap. That listener is attached in this
            // same main-thread call, before the delayed runnable can run.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }, 2500);
            progressDialog.setOnDismissListener(new FolderDismissListener(this, v));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false lets the RecyclerView keep handling scrolls itself; the detector only
        // observes the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Captured once when a menu item is clicked; the delete confirmation uses this same list
        // later, when its OK button is tapped.
        final List<Integer> selectedPositions = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_delete:
                LayoutInflater deleteLayoutInflater = LayoutInflater.from(getActivity());
                View deleteDialogView = deleteLayoutInflater.inflate(R.layout.dialog_box_delete, null);
                TextView deleteMessage = deleteDialogView.findViewById(R.id.message);
                TextView deleteTitle = deleteDialogView.findViewById(R.id.title_text);
                deleteTitle.setText(getResources().getString(R.string.delete_folder));
                deleteMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                Button okButton = deleteDialogView.findViewById(R.id.btn_ok);
                Button cancelButton = deleteDialogView.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(deleteDialogView);
                deleteDialog.show();
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ArrayList<String> deletePaths = new ArrayList<>();
                        // Rows are removed from the highest position down, so earlier removals do
                        // not shift positions still to be handled. With [1, 3] selected, removing
                        // 3 and then 1 deletes the right rows; removing 1 first would make index 3
                        // point at the old row 4.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = selectedPositions.get(i);
                            // folders and adapter.folders are the same list, so the path must be
                            // read before that element is removed on the next line.
                            deletePaths.add(folders.get(position).path);
                            adapter.folders.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        // Directory and MediaStore deletion run on a background thread; the
                        // visible rows are already gone by then.
                        new DeleteFoldersTask().execute(deletePaths);
                        deleteDialog.dismiss();
                        // Finishing the mode clears the selection through onDestroyActionMode.
                        mode.finish();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                return true;
            case R.id.menu_details:
                View detailsDialogView;
                Button detailsOkButton;
                // A single selected folder shows its own name, path, video count and size; any
                // other count shows how many are selected and their summed size.
                if (adapter.getSelectedCount() == 1) {
                    LayoutInflater detailsLayoutInflater = LayoutInflater.from(getActivity());
                    detailsDialogView = detailsLayoutInflater.inflate(R.layout.dialog_box_details_folder, null);
                    TextView folderName = detailsDialogView.findViewById(R.id.folder_name);
                    TextView folderPath = detailsDialogView.findViewById(R.id.folder_path);
                    TextView totalVideos = detailsDialogView.findViewById(R.id.total_videos);
                    TextView size = detailsDialogView.findViewById(R.id.size);
                    detailsOkButton = detailsDialogView.findViewById(R.id.btn_ok);

                    // With exactly one selection the list has a single entry, so this loop runs
                    // once.
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = selectedPositions.get(i);
                        folderName.setText(folders.get(position).name);
                        folderPath.setText(folders.get(position).path);
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(position).totalVideos));
                        size.setText(Utils.formatSize(folders.get(position).size, false));
                    }
                }
                else {
                    LayoutInflater detailsMultipleLayoutInflater = LayoutInflater.from(getActivity());
                    detailsDialogView = detailsMultipleLayoutInflater.inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView totalSelected = detailsDialogView.findViewById(R.id.total_selected);
                    TextView videoSize = detailsDialogView.findViewById(R.id.video_size);
                    detailsOkButton = detailsDialogView.findViewById(R.id.btn_ok);
                    totalSelected.setText("" + adapter.getSelectedCount());
                    // Sizes are summed as a long before formatting: folders of size 1500 and 2500
                    // give 4000.
                    long videoSizeLong = 0;
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = selectedPositions.get(i);
                        videoSizeLong = videoSizeLong + folders.get(position).size;
                    }
                    videoSize.setText(Utils.formatSize(videoSizeLong, false));
                }

                final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                detailsDialog.setContentView(detailsDialogView);
                detailsDialog.show();
                detailsOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });

                return false;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a new mode, and clearing the selection
        // followed by a full rebind removes every highlight.
        actionMode = null;

        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * A selected position is stored as true and an unselected one is deleted, so getSelectedCount
     * equals the number of highlighted rows. The row is then rebound to update its background, and
     * the title shows the new count; actionMode must be non-null when this runs.
     */
    public void toggleSelection(int position) {
        if (adapter.selectedItems.get(position, false)) {
            adapter.selectedItems.delete(position);
        } else {
            adapter.selectedItems.put(position, true);
        }
        adapter.notifyItemChanged(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
    }

    public class DeleteFoldersTask extends AsyncTask<List, Void, Void> {
        @Override
        public Void doInBackground(List... deletePaths) {
            ContentResolver cr = context.getApplicationContext().getContentResolver();

            Iterator deletePathsIterator = deletePaths[0].iterator();

            while (deletePathsIterator.hasNext()) {
                String folderPath = (String) deletePathsIterator.next();
                File f = new File(folderPath);
                // Only existing directories have their videos looked up, but the delete below is
                // attempted for every path.
                if (f.exists() && f.isDirectory()) {
                    String WHERE_CLAUSE = MediaStore.Video.VideoColumns.DATA + " Like ?";
                    // The LIKE pattern matches every path that starts with the folder path,
                    // including subfolders and sibling folders sharing the prefix: /a/b% also
                    // matches /a/bc/x.mp4. The parent check below filters these results.
                    String[] WHERE_CLAUSE_PARAM = new String[] { folderPath + "%" };
                    String ORDER_BY = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";

                    Cursor videosCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA}, WHERE_CLAUSE, WHERE_CLAUSE_PARAM, ORDER_BY);

                    while(videosCursor.moveToNext()){
                        String fPath = videosCursor.getString(videosCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                        File videoFile = new File(fPath);
                        String fParentPath = videoFile.getParent();
                        // Only videos directly inside the folder, not in its subfolders
                        if (fParentPath.equalsIgnoreCase(folderPath)) {
                            // Builds the content Uri of one video row from its _ID and removes
                            // that row through the resolver.
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(videosCursor.getString
                                    (videosCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID))));
                            cr.delete(deleteUri, null, null);
                        }
                    }
                    videosCursor.close();
                }
                // File.delete removes a directory only when it is empty.
                f.delete();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // getActivity returns null once the fragment is detached, and the reload is skipped in
            // that case.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                activity.reloadMedia(true);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends selection mode, which also clears the selection.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        // On API 21 and later, the toolbar title is reset to the folders label each time the
        // fragment resumes.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            toolbar.setTitle(getResources().getString(R.string.folders));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases both ad objects along with the fragment, and a dialog still waiting, which then
        // opens no folder.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Lists videos in a RecyclerView: either those directly inside the folder given by the
 * "folder_path" argument or, with no arguments, MainActivity's list of all videos. A single tap
 * plays a row through playVideo, which shows a wait dialog for 2.5 seconds and hands its dismissal
 * to PlayerLauncher. A long press starts a contextual action mode in which taps toggle selection,
 * and the mode offers play, delete and details. Deletion removes rows at once, then
 * DeleteVideosTask deletes the media records and asks MainActivity to reload. A native banner and
 * an interstitial ad are loaded too, and the play path may show the interstitial.
 */
package app.folders;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.Utils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import app.adapters.VideoAdapter;

import app.models.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;
import saxyhdvideoplayer.saxyhdvideoplayer.Utils.MyRecyclerView;

public class VideosFragment extends Fragment implements
        RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    public MyRecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * Starts empty and is replaced in onCreateView; the adapter, both launchers and the delete and
     * details actions all index into it by position.
     */
    public List<Video> videos = new ArrayList<>();
    /**
     * Non-null only while the contextual bar is open; while it is set, taps toggle selection
     * instead of playing.
     */
    public ActionMode actionMode;
    /**
     * Null when the fragment lists all videos; otherwise it must carry "folder_path" and
     * "folder_name".
     */
    public Bundle arguments;
    public Context context;
    public Toolbar toolbar;
    public View rootView;
    public GestureDetectorCompat gestureDetector;
    /**
     * Wait dialog shown before playback; its dismiss listener, set in playVideo, decides whether
     * the ad or the player comes next.
     */
    public ProgressDialog progressDialog;
    /**
     * Shared with PlayerLauncher and InterstitialLauncher, which check whether it has loaded and
     * swap its listener.
     */
    public InterstitialAd interstitialAd;
    public NativeBannerAd nativeBannerAd;

    public VideosFragment() {
        super();
    }

    /**
     * Requests a fresh interstitial and replaces whatever listener the ad had, including an
     * InterstitialLauncher left from the last play.
     */
    public static void loadInterstitialAd(VideosFragment videosFragment) {
        videosFragment.interstitialAd.loadAd();
        videosFragment.interstitialAd.setAdListener(new EmptyInterstitialListener(videosFragment));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The positions are read once, before the switch; the OK handler of the delete dialog
        // later uses this same snapshot.
        final List<Integer> positions = adapter.getSelectedPositions();
        switch (item.getItemId()) {
            case R.id.menu_play:
                // Plays the first selected position; onPrepareActionMode hides menu item 0
                // whenever more than one row is selected.
                playVideo(positions.get(0));
                return true;

            case R.id.menu_delete:

                LayoutInflater deleteLayoutInflater = LayoutInflater.from(getActivity());
                View deleteDialogView = deleteLayoutInflater.inflate(R.layout.dialog_box_delete, null);

                TextView message = deleteDialogView.findViewById(R.id.message);
                TextView titleText = deleteDialogView.findViewById(R.id.title_text);

                titleText.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));

                Button btnOk = deleteDialogView.findViewById(R.id.btn_ok);
                Button btnCancel = deleteDialogView.findViewById(R.id.btn_cancel);

                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(deleteDialogView);
                dialog.show();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Long> selectedIds = new ArrayList<>();

                        // Need to start at the end of the list so that the indexes don't change as items removed
                        for (int i = positions.size() - 1; i >= 0; i--) {
                            // With positions 1 and 4, row 4 goes first, so row 1 still holds the
                            // same video on its turn; each id is read before its row is removed.
                            int pos = positions.get(i);
                            selectedIds.add(videos.get(pos).id);
                            adapter.videos.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        }
                        // The media records are deleted off the main thread, after the rows have
                        // already left the list, so the list updates without waiting for storage.
                        new DeleteVideosTask().execute(selectedIds);
                        dialog.dismiss();
                        mode.finish(); // done with the CAB so clean up
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return true;

            case R.id.menu_details:

                View dialogDetails;
                Button btnDetailsOk;

                // One selection shows every field of that video; several show only the count and
                // their combined size.
                if (adapter.getSelectedCount() == 1) {
                    // showing video details of only one video
                    LayoutInflater detailsLayoutInflater = LayoutInflater.from(getActivity());
                    dialogDetails = detailsLayoutInflater.inflate(R.layout.dialog_box_details_video, null);

                    TextView videoTitle = dialogDetails.findViewById(R.id.video_title);
                    TextView videoName = dialogDetails.findViewById(R.id.video_name);
                    TextView videoPath = dialogDetails.findViewById(R.id.video_path);
                    TextView videoDateAdded = dialogDetails.findViewById(R.id.video_date_added);
                    TextView videoMime = dialogDetails.findViewById(R.id.video_mime);
                    TextView videoResolution = dialogDetails.findViewById(R.id.video_resolution);
                    TextView videoDuration = dialogDetails.findViewById(R.id.video_duration);
                    TextView videoSize = dialogDetails.findViewById(R.id.video_size);
                    btnDetailsOk = dialogDetails.findViewById(R.id.btn_ok);

                    // With a single position the loop runs once and fills each field from that
                    // video.
                    for (int i = positions.size() - 1; i >= 0; i--) {
                        int pos = positions.get(i);
                        videoTitle.setText(videos.get(pos).title);
                        videoName.setText(videos.get(pos).displayName);
                        videoPath.setText(videos.get(pos).path);
                        videoDateAdded.setText(videos.get(pos).dateAdded);
                        videoMime.setText(videos.get(pos).mimeType);
                        videoResolution.setText(videos.get(pos).resolution);
                        videoDuration.setText(videos.get(pos).duration);
                        videoSize.setText(videos.get(pos).formattedSize);
                    }
                } else {
                    // showing video details of multiple videos
                    LayoutInflater detailsMultipleLayoutInflater = LayoutInflater.from(getActivity());
                    dialogDetails = detailsMultipleLayoutInflater.inflate(R.layout.dialog_box_details_multiple_video, null);

                    TextView totalSelected = dialogDetails.findViewById(R.id.total_selected);
                    TextView videoSize = dialogDetails.findViewById(R.id.video_size);
                    btnDetailsOk = dialogDetails.findViewById(R.id.btn_ok);

                    totalSelected.setText(adapter.getSelectedCount() + "");
                    long totalSize = 0;
                    for (int i = positions.size() - 1; i >= 0; i--) {
                        int pos = positions.get(i);
                        // Sizes add up as longs, so videos of 100, 200 and 300 give 600, which
                        // formatSize then renders as text.
                        totalSize = totalSize + videos.get(pos).size;

                    }
                    videoSize.setText(Utils.formatSize(totalSize, false));

                }
                final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                detailsDialog.setContentView(dialogDetails);
                detailsDialog.show();
                btnDetailsOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });
                return false;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the adapter, the layout managers, the gesture detector and DeleteVideosTask.
        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_videos_list, container, false);

        // Loading starts here so the ad may be ready by the first play; PlayerLauncher shows it
        // only if loading has finished by the time the wait dialog closes.
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_intrestial_3));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new EmptyInterstitialListener(this));

        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the back key cannot close it early; it closes through the timer in
        // playVideo or in onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Ads Showing...");

        nativeBannerAd = new NativeBannerAd(getActivity(), getResources().getString(R.string.fb_nativebanner_2));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.BLACK)
                        .setTitleTextColor(Color.WHITE)
                        .setDescriptionTextColor(Color.LTGRAY)
                        .setButtonColor(Color.WHITE)
                        .setButtonTextColor(Color.BLACK);

                // Render the Native Banner
                View adView = NativeBannerAdView.render(getActivity(), nativeBannerAd,
                        NativeBannerAdView.Type.HEIGHT_100, viewAttributes);
                // The banner view is added only after a successful load; onError leaves the
                // container untouched.
                LinearLayout nativeBannerAdContainer = rootView.findViewById(R.id.native_banner_ad_container);
                nativeBannerAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeBannerAd.loadAd();

        toolbar = rootView.findViewById(R.id.toolbar);
        arguments = getArguments();
        if (arguments != null) {
            Context context = getActivity();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};
            Context appcontext = context.getApplicationContext();
            String folder_path = arguments.getString("folder_path");
            final ArrayList<Video> tempVideos = new ArrayList<>();

            // LIKE with folder_path plus % matches every path that starts with the folder, so
            // files in subfolders and in sibling folders sharing the prefix come back too and are
            // filtered below.
            String selection = MediaStore.Video.Media.DATA + " Like ?";
            String[] selectionArgs = new String[]{folder_path + "%"};
            // Newest videos come first.
            String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
            Cursor cursor = appcontext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // For folder /storage/Films, /storage/Films/a.mp4 has that parent and is kept,
                // while /storage/Films/Old/b.mp4 and /storage/Films2/c.mp4 match the LIKE but fail
                // the parent check; case is ignored.
                String parent = new File(path).getParent();
                // only videos directly inside the folder, not in its subfolders
                if (parent.equalsIgnoreCase(folder_path)) {
                    Video video = MainActivity.readVideo(cursor);
                    tempVideos.add(video);
                }
            }
            cursor.close();
            // The field is swapped only after the cursor is closed, and the adapter built below
            // receives this list.
            videos = tempVideos;

        } else {
            // No query runs here; the fragment shows MainActivity.allVideos as it stands.
            videos = MainActivity.allVideos;
        }

        adapter = new VideoAdapter(context, videos);

        recyclerView = rootView.findViewById(R.id.rv_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // This manager replaces the one set above; a new LinearLayoutManager lays out vertically
        // by default.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(this);
        // Touches reach the gesture detector through onInterceptTouchEvent, and GestureHandler
        // turns them into taps and long presses.
        gestureDetector = new GestureDetectorCompat(context, new GestureHandler());

        return rootView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Item 0 shows with exactly one selection and hides with several; with none selected its
        // visibility stays as it was.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // A dialog still waiting goes with the fragment, and starts no player.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode makes taps play again, and emptying selectedItems with a full
        // refresh removes every highlight.
        actionMode = null;
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        if (actionMode != null) {
            // Finishing the mode runs onDestroyActionMode, so a selection does not survive leaving
            // the screen.
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        String title;
        if (arguments != null) {
            // get returns null when "folder_name" is absent, and toString would then throw, so any
            // fragment given arguments needs that key.
            title = arguments.get("folder_name").toString();
        } else {
            title = getResources().getString(R.string.all_videos);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Flips one row's selection. selectedItems keeps only selected positions, so deselecting
     * deletes the key instead of storing false. actionMode must be non-null, since the bar is
     * retitled with the new count.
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

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every event goes to the gesture detector, and false is returned so the RecyclerView
        // keeps scrolling and its rows still get their touches.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    /**
     * Shows the wait dialog, posts its dismissal 2500 ms later on the calling thread's Handler,
     * and makes PlayerLauncher the dismiss listener, so the dismissal opens the ad or the player.
     */
    public final void playVideo(final int position) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, 2500);
        // The listener is in place before the posted dismissal can run, since that runs only after
        // this method returns; a second call replaces it, so the latest position is played.
        progressDialog.setOnDismissListener(new PlayerLauncher(this, position));
    }

    @Override
    public void onClick(View v) {
        // pos stays -1 when v is null or is not a video row, and then nothing is played.
        int pos = -1;
        // Below Android M the tap is handled directly; from M on, the write-settings permission is
        // checked first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (v != null && v.getId() == R.id.video_item) {
                pos = recyclerView.getChildAdapterPosition(v);
                // In action mode a tap toggles the row instead of playing it, and the bar closes
                // once the last row is deselected.
                if (actionMode != null) {
                    toggleSelection(pos);
                    // invalidate reruns onPrepareActionMode, so item 0 follows the new selection
                    // count.
                    actionMode.invalidate();
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    }
                    return;
                }
            }
        } else {
            boolean canWriteSettings = Settings.System.canWrite(context);
            // Without the permission the tap only opens the system screen for granting it, so
            // neither playing nor selecting happens until it is granted.
            if (!canWriteSettings) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
                return;
            }

            if (v != null && v.getId() == R.id.video_item) {
                pos = recyclerView.getChildAdapterPosition(v);
                if (actionMode != null) {
                    toggleSelection(pos);
                    actionMode.invalidate();
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    }
                    return;
                }
            }
        }
        if (pos >= 0)
            playVideo(pos);
    }

    /**
     * Turns the touches fed in by onInterceptTouchEvent into long presses and confirmed single
     * taps.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A long press opens the action mode only when none is open and a row lies under the
            // finger; that row becomes the first selection.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(VideosFragment.this);
                toggleSelection(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed tap arrives only after the double-tap timeout has passed, and goes to
            // onClick with whatever row lies under the finger.
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Deletes media records by id off the main thread, then asks MainActivity to reload its
     * videos.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Long>... params) {
            Context context = VideosFragment.this.context;
            Context appcontext = context.getApplicationContext();
            // Each id is appended to the external video content URI, and the records are deleted
            // one at a time.
            for (long id : params[0]) {
                appcontext.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                        null, null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // getActivity returns null once the fragment is detached, and then no reload is asked
            // for; the cast expects MainActivity as the host.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.reloadVideos(true);
            }
        }
    }

}

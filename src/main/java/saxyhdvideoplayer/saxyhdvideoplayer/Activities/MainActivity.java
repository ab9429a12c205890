/*
 * Fills two shared lists from MediaStore and shows them through whichever fragment sits in
 * R.id.flyt_show_frag. onCreate and reloadMedia start a FolderLoader. It reads every video row on
 * a worker thread, turns each row into a Video with readVideo and adds it to a Folder keyed by its
 * parent directory. onPostExecute, back on the main thread, moves the results into folderList and
 * allVideos and, when asked, tells the shown fragment's adapter to redraw. The button handler only
 * swaps fragments and never reloads.
 */
package saxyhdvideoplayer.saxyhdvideoplayer.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.folders.FoldersFragment;
import app.folders.VideosFragment;
import app.models.Folder;
import app.models.Video;
import app.sort.FolderNameComparator;

import app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

/**
 * Hosts the folder list and the all-videos list in R.id.flyt_show_frag, and loads the media that
 * both show.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * The fragments hold these same list objects, so a load refills them in place.
     */
    public static final List<Folder> folderList = new ArrayList<>();
    public static final ArrayList<Video> allVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_folders).setOnClickListener(this);
        findViewById(R.id.btn_all_videos).setOnClickListener(this);
        // Only on first creation: after a recreate the FragmentManager restores the shown
        // fragment, and replacing it here would discard that state.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, new FoldersFragment()).commit();
        // Runs on every creation, recreates included, so the lists are read again each time.
        reloadMedia(true);
    }

    /**
     * The two buttons show the folder list or the list of all videos.
     */
    @Override
    public void onClick(View v) {
        // Pops every back stack entry, such as an opened folder, so Back after switching does not
        // return to an older screen.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Every other view, btn_folders included, gives the folder list.
        Fragment fragment = v.getId() == R.id.btn_all_videos ? new VideosFragment() : new FoldersFragment();
        getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, fragment).commit();
    }

    /**
     * Loads folders and videos again; with refresh, the list on screen shows the result.
     */
    public void reloadMedia(boolean refresh) {
        // execute() runs tasks one after another, so with several reloads the last one started
        // fills the lists last.
        new FolderLoader(refresh).execute();
    }

    public void reloadVideos(boolean refresh) {
        // Folders and videos come from the same query, so reloading videos reloads both.
        reloadMedia(refresh);
    }

    /**
     * One MediaStore row as a Video, with its texts formatted.
     */
    public static Video readVideo(Cursor cursor) {
        Video video = new Video();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, which
        // ends the whole load rather than skipping the row.
        video.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        video.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        video.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        // DATE_ADDED is in seconds.
        video.dateAdded = Utils.formatDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000);
        // formatDuration parses the text as a long, so DURATION must be digits; 125000 gives
        // 02:05.
        video.duration = Utils.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
        video.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
        video.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        video.formattedSize = Utils.formatSize(video.size, false);
        video.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        video.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        return video;
    }

    /**
     * Reads every video from MediaStore off the main thread, newest first, and groups them by the
     * folder that holds them.
     */
    public class FolderLoader extends AsyncTask<Void, Void, List<Folder>> {
        public final boolean refresh;
        /**
         * Filled on the worker thread and read only in onPostExecute, which runs after
         * doInBackground returns.
         */
        public final List<Video> videos = new ArrayList<>();

        public FolderLoader(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected List<Folder> doInBackground(Void... params) {
            // Keyed by the parent's full path, so Movies and Movies2, or two folders both named
            // Sub, stay apart.
            Map<String, Folder> folders = new LinkedHashMap<>();
            try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    Video video = readVideo(cursor);
                    videos.add(video);
                    // Only the direct parent counts: a video in Movies/Sub adds to Sub, not to
                    // Movies.
                    File parent = new File(video.path).getParentFile();
                    Folder folder = folders.get(parent.getPath());
                    if (folder == null) {
                        folder = new Folder();
                        folder.name = parent.getName();
                        folder.path = parent.getPath();
                        folders.put(folder.path, folder);
                    }
                    folder.totalVideos++;
                    // Totals grow per row: videos of 3 MB and 4 MB in one folder give totalVideos
                    // 2 and size 7 MB.
                    folder.size += video.size;
                }
            }
            List<Folder> sorted = new ArrayList<>(folders.values());
            Collections.sort(sorted, new FolderNameComparator(this));
            return sorted;
        }

        @Override
        protected void onPostExecute(List<Folder> folders) {
            folderList.clear();
            folderList.addAll(folders);
            allVideos.clear();
            allVideos.addAll(videos);
            // Without refresh the lists still change; only the adapter notification is skipped.
            if (!refresh)
                return;
            Fragment shown = getFragmentManager().findFragmentById(R.id.flyt_show_frag);
            // Only the fragment in flyt_show_frag is told, and only once its adapter exists.
            if (shown instanceof FoldersFragment && ((FoldersFragment) shown).adapter != null)
                ((FoldersFragment) shown).adapter.notifyDataSetChanged();
            else if (shown instanceof VideosFragment && ((VideosFragment) shown).adapter != null)
                ((VideosFragment) shown).adapter.notifyDataSetChanged();
        }
    }
}

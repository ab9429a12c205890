/*
 * Checks the folder and video screens end to end under Robolectric. setUp copies five videos into
 * a temporary root across Clips, Movies, Movies/Sub and Movies2, with modification times one
 * minute apart. StartApp.launch then indexes them and starts MainActivity. Each test drives the
 * screen with synthetic touches, action-mode items and dialog buttons. It then checks the visible
 * text, the MediaStore rows, the files on disk and MainActivity's static lists. Every step is
 * followed by idle, because taps, ad waits and reloads finish on the main looper or on AsyncTask
 * threads.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.folders.FolderDismissListener;
import app.folders.FoldersFragment;
import app.folders.InterstitialLauncher;
import app.folders.OpenFolderAfterAdListener;
import app.folders.PlayerLauncher;
import app.folders.VideosFragment;
import app.models.Folder;
import app.models.Video;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.Activities.VideoPlayerActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;

/** The folder and video lists as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ListScreensTest {
    /**
     * A fresh root per test, removed afterwards, so deletions in one test never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Movies/Sub and the look-alike Movies2 must stay out of Movies.
        video("Clips/Goal.mp4", "short", 5);
        // The minute sets the modification time, making Goal newest and Trailer oldest; the long
        // source gives Holiday its 02:05 and 64x48, the short one gives 00:03 and 96x54.
        video("Movies/Holiday.mp4", "long", 4);
        video("Movies/Birthday.mp4", "short", 3);
        video("Movies/Sub/Deep.mp4", "short", 2);
        video("Movies2/Trailer.mp4", "short", 1);
        // launch returns only after the first load has settled, so the folder rows are already on
        // screen.
        activity = StartApp.launch(temp.getRoot());
    }

    File video(String path, String source, int minute) throws Exception {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/videos/" + source + ".mp4"), file.toPath());
        // Example: minute 4 gives 1_700_000_240_000 ms, the date that Holiday's details show.
        file.setLastModified(1_700_000_000_000L + minute * 60_000L);
        return file;
    }

    <T extends Fragment> T shown() {
        // Unchecked: the type comes from the assignment, so a different fragment fails there with
        // ClassCastException.
        return (T) activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
    }

    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Advancing the clock runs delayed posts; settle then waits for any task they queued and
        // for what that task posts back.
        StartApp.settle();
    }

    /** A tap (held for pressMillis) on a row of the list, as the user's finger gives it. */
    static void touch(RecyclerView list, int row, long pressMillis) throws InterruptedException {
        View view = list.getChildAt(row);
        // Five pixels inside the row's top-left corner, in the list's own coordinates.
        touch(list, view.getLeft() + 5, view.getTop() + 5, pressMillis);
    }

    /** A tap at the point of the list. */
    static void touch(RecyclerView list, float x, float y, long pressMillis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A pressMillis of 1000 outlasts the long-press timeout; 0 gives a plain tap.
        idle(pressMillis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The wait after the up event lets tap handling that the platform delays run before the
        // caller checks.
        idle(400);
    }

    List<String> screen() {
        return StartApp.screenText(activity);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void press(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        idle(0);
    }

    /** Clicks an item of the fragment's action mode, then returns the dialog it showed. */
    static Dialog action(ActionMode.Callback fragment, ActionMode mode, int item) throws InterruptedException {
        // Calls the callback directly instead of going through a menu view.
        fragment.onActionItemClicked(mode, mode.getMenu().findItem(item));
        idle(0);
        // This is the latest dialog overall, so an item that shows none returns an older one.
        return ShadowDialog.getLatestDialog();
    }

    /** Allows or denies the app's writing of system settings (an AppOpsManager mode). */
    static void writeSettings(android.content.Context context, int mode) {
        shadowOf(context.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), context.getPackageName(), mode);
    }

    String path(String name) {
        return new File(temp.getRoot(), name).getPath();
    }

    List<String> storedNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Video.Media.TITLE)) {
            while (cursor.moveToNext())
                names.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
        }
        return names;
    }

    @Test
    public void startShowsOneRowPerFolderSortedByName() {
        // Movies counts 2, not 3: Deep sits in its own Sub row, and Movies2 sorts between them.
        assertEquals(asList("Title: Folders", "Clips | Total 1", "Movies | Total 2", "Movies2 | Total 1", "Sub | Total 1"),
                screen());
    }

    @Test
    public void tappingAFolderOpensItsOwnVideosNewestFirstAfterTheAdDialog() throws Exception {
        FoldersFragment folders = shown();
        // Row 1 is Movies; a tap first shows the progress dialog, and 2500 ms later the folder
        // opens.
        touch(folders.recyclerView, 1, 0);
        assertTrue(folders.progressDialog.isShowing());
        idle(2500);
        assertFalse(folders.progressDialog.isShowing());
        // Newest first: Holiday, minute 4, above Birthday, minute 3.
        assertEquals(asList("Title: Movies", "Holiday | 02:05 | 64x48", "Birthday | 00:03 | 96x54"), screen());

        // Back: the platform's Activity.onBackPressed pops the back stack first (Robolectric's shadow
        // of it only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        // The folder list comes back from the back stack.
        idle(0);
        assertEquals("Title: Folders", screen().get(0));

        // After an interstitial the folder opens the same way.
        folders = shown();
        // Row 2 is Movies2; the listener chain is called by hand, as an interstitial's dismissal
        // would call it.
        new OpenFolderAfterAdListener(new FolderDismissListener(folders, folders.recyclerView.getChildAt(2)))
                .onInterstitialDismissed(null);
        idle(0);
        assertEquals(asList("Title: Movies2", "Trailer | 00:03 | 96x54"), screen());

        // Once the folder list is gone, the end of an ad opens nothing.
        View row = folders.recyclerView.getChildAt(0);
        // The row was taken before the switch, while the folder list still showed it.
        activity.findViewById(R.id.btn_all_videos).performClick();
        idle(0);
        new OpenFolderAfterAdListener(new FolderDismissListener(folders, row)).onInterstitialDismissed(null);
        idle(0);
        // All Videos stays on screen, so the stale listener opened nothing.
        assertEquals("Title: All Videos", screen().get(0));

        // Turning the screen during the wait closes the dialog, and the old screen opens nothing.
        activity.findViewById(R.id.btn_folders).performClick();
        idle(0);
        folders = shown();
        touch(folders.recyclerView, 1, 0);
        activity.recreate();
        idle(0);
        // recreate dismisses the old fragment's dialog; the following 2500 ms wait lets that
        // fragment's pending step pass.
        assertFalse(folders.progressDialog.isShowing());
        idle(2500);
    }

    @Test
    public void longPressStartsFolderSelectionAndUntogglingTheLastEndsIt() throws Exception {
        FoldersFragment folders = shown();
        // Holding row 0, Clips, for 1000 ms starts the action mode with one item.
        touch(folders.recyclerView, 0, 1000);
        assertEquals("1 selected", folders.actionMode.getTitle());
        touch(folders.recyclerView, 2, 0);
        idle(2500);
        // In selection mode a tap adds row 2 to the selection instead of opening it.
        assertEquals("2 selected", folders.actionMode.getTitle());
        assertEquals(asList(0, 2), folders.adapter.getSelectedPositions());

        touch(folders.recyclerView, 0, 0);
        idle(2500);
        touch(folders.recyclerView, 2, 0);
        idle(2500);
        // Unselecting both rows ends the mode, which clears actionMode.
        assertNull(folders.actionMode);
        assertEquals(0, folders.adapter.getSelectedCount());
        assertEquals("Title: Folders", screen().get(0));
    }

    @Test
    public void deletingFoldersRemovesTheirOwnVideosAndEmptiedFolders() throws Exception {
        FoldersFragment folders = shown();
        touch(folders.recyclerView, 0, 1000);
        // Clips and Movies are now selected.
        touch(folders.recyclerView, 1, 0);
        idle(2500);

        press(action(folders, folders.actionMode, R.id.menu_delete), R.id.btn_cancel);
        // Cancel keeps the title and all four rows, and all five stored videos.
        assertEquals(5, screen().size());
        assertEquals(5, storedNames().size());

        Dialog confirm = action(folders, folders.actionMode, R.id.menu_delete);
        assertEquals("Delete folder", text(confirm, R.id.title_text));
        press(confirm, R.id.btn_ok);
        assertNull(folders.actionMode);
        // The Movies row goes because its own videos are gone, while Sub keeps Deep; Clips, now
        // empty, is removed from disk.
        assertEquals(asList("Title: Folders", "Movies2 | Total 1", "Sub | Total 1"), screen());
        assertEquals(asList("Deep", "Trailer"), storedNames());
        assertFalse(new File(path("Clips")).exists());
        assertFalse(new File(path("Movies/Holiday.mp4")).exists());
        assertTrue(new File(path("Movies/Sub/Deep.mp4")).exists());
        // The static lists were reloaded: two folders, Movies2 and Sub, and their two videos.
        assertEquals(2, MainActivity.folderList.size());
        assertEquals(2, MainActivity.allVideos.size());
    }

    @Test
    public void folderDetailsShowOneFolderOrTheSumOfSeveral() throws Exception {
        FoldersFragment folders = shown();
        touch(folders.recyclerView, 1, 1000);
        Dialog details = action(folders, folders.actionMode, R.id.menu_details);
        // Index 1 of folderList is row 1, since the rows follow that list's order.
        Folder movies = MainActivity.folderList.get(1);
        assertEquals(asList("Movies", path("Movies"), "2", Utils.formatSize(movies.size, false)),
                asList(text(details, R.id.folder_name), text(details, R.id.folder_path),
                        text(details, R.id.total_videos), text(details, R.id.size)));
        press(details, R.id.btn_ok);
        assertFalse(details.isShowing());

        touch(folders.recyclerView, 2, 0);
        idle(2500);
        details = action(folders, folders.actionMode, R.id.menu_details);
        // Movies plus Movies2's one file; the expected text comes from the same formatSize call.
        long sum = movies.size + new File(path("Movies2/Trailer.mp4")).length();
        assertEquals(asList("2", Utils.formatSize(sum, false)),
                asList(text(details, R.id.total_selected), text(details, R.id.video_size)));
        assertEquals("2 selected", folders.actionMode.getTitle());
    }

    @Test
    public void allVideosListsEveryVideoNewestFirstWithThumbnails() throws Exception {
        Bitmap frame = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // A 7x5 frame at time 0 lets the thumbnail be told apart from any placeholder by its
        // width.
        ShadowMediaMetadataRetriever.addFrame(path("Clips/Goal.mp4"), 0, frame);
        activity.findViewById(R.id.btn_all_videos).performClick();
        idle(0);
        // Across all folders, newest first by minute, from 5 down to 1.
        assertEquals(asList("Title: All Videos", "Goal | 00:03 | 96x54", "Holiday | 02:05 | 64x48",
                "Birthday | 00:03 | 96x54", "Deep | 00:03 | 96x54", "Trailer | 00:03 | 96x54"), screen());
        VideosFragment videos = shown();
        // The very same object, so reloads refill what this fragment shows.
        assertTrue(videos.videos == MainActivity.allVideos);
        ImageView thumb = videos.recyclerView.getChildAt(0).findViewById(R.id.iv_video_thumb);
        // The frame is decoded on the image loader's own thread.
        for (int i = 0; i < 100 && !(thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 7); i++)
            idle(10);
        // The loop above waits up to 100 rounds of 10 ms for the 7-pixel bitmap.
        assertTrue(frame.sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
    }

    VideosFragment openMovies() throws Exception {
        FoldersFragment folders = shown();
        touch(folders.recyclerView, 1, 0);
        idle(2500);
        return shown();
    }

    @Test
    public void tappingAVideoPlaysItOnlyWithTheWriteSettingsPermission() throws Exception {
        // MODE_ERRORED denies writing settings.
        writeSettings(activity, android.app.AppOpsManager.MODE_ERRORED);
        VideosFragment videos = openMovies();
        touch(videos.recyclerView, 1, 0);
        // When denied, the tap opens the write-settings screen and shows no progress dialog, and
        // nothing starts after the wait.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertFalse(videos.progressDialog.isShowing());
        idle(2500);
        assertNull(shadowOf(activity).getNextStartedActivity());

        writeSettings(activity, android.app.AppOpsManager.MODE_ALLOWED);
        touch(videos.recyclerView, 1, 0);
        assertTrue(videos.progressDialog.isShowing());
        idle(2500);
        Bundle info = shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info");
        // Index 1 of the folder's own list, which holds Holiday and then Birthday.
        assertEquals(1, info.getInt("video_index"));
        assertEquals("Birthday", ((List<Video>) info.getSerializable("video_list")).get(1).title);

        // After an interstitial the player starts the same way.
        new InterstitialLauncher(new PlayerLauncher(videos, 0)).onInterstitialDismissed(null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getBundleExtra("video_info").getInt("video_index"));

        // A tap below the rows plays nothing.
        touch(videos.recyclerView, 5, videos.recyclerView.getChildAt(1).getBottom() + 20, 0);
        // Twenty pixels below the second row's bottom is under the last row of Movies, so the tap
        // hits no row.
        assertFalse(videos.progressDialog.isShowing());
        idle(2500);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Turning the screen during the wait closes the dialog.
        touch(videos.recyclerView, 1, 0);
        activity.recreate();
        idle(0);
        // recreate dismisses the dialog of the fragment that was waiting.
        assertFalse(videos.progressDialog.isShowing());
    }

    @Test
    public void videoSelectionPlaysShowsDetailsAndDeletes() throws Exception {
        activity.findViewById(R.id.btn_all_videos).performClick();
        idle(0);
        VideosFragment videos = shown();
        RecyclerView list = videos.recyclerView;
        // Row 1 of All Videos is Holiday.
        touch(list, 1, 1000);
        assertEquals("1 selected", videos.actionMode.getTitle());
        // Item 0 is visible for one selection and hidden for two.
        assertTrue(videos.actionMode.getMenu().getItem(0).isVisible());
        Dialog details = action(videos, videos.actionMode, R.id.menu_details);
        // Date added is the modification time: 1_700_000_000_000 plus 4 minutes of 60_000 ms.
        assertEquals(asList("Holiday", "Holiday.mp4", path("Movies/Holiday.mp4"), Utils.formatDate(1_700_000_240_000L),
                        "video/mp4", "64x48", "02:05", Utils.formatSize(new File(path("Movies/Holiday.mp4")).length(), false)),
                asList(text(details, R.id.video_title), text(details, R.id.video_name), text(details, R.id.video_path),
                        text(details, R.id.video_date_added), text(details, R.id.video_mime),
                        text(details, R.id.video_resolution), text(details, R.id.video_duration),
                        text(details, R.id.video_size)));

        // Row 3 is Deep, which makes two selected.
        touch(list, 3, 0);
        assertEquals("2 selected", videos.actionMode.getTitle());
        assertFalse(videos.actionMode.getMenu().getItem(0).isVisible());
        details = action(videos, videos.actionMode, R.id.menu_details);
        assertEquals("2", text(details, R.id.total_selected));

        // Deletes walk from the end, so each removal leaves the other selected positions in place.
        press(action(videos, videos.actionMode, R.id.menu_delete), R.id.btn_ok);
        assertNull(videos.actionMode);
        // Holiday and Deep are gone from MediaStore; the rest sort by title.
        assertEquals(asList("Birthday", "Goal", "Trailer"), storedNames());
        assertFalse(new File(path("Movies/Sub/Deep.mp4")).exists());
        assertEquals(asList("Title: All Videos", "Goal | 00:03 | 96x54", "Birthday | 00:03 | 96x54",
                "Trailer | 00:03 | 96x54"), screen());

        touch(list, 0, 1000);
        touch(list, 0, 0);
        // A long press and then a tap on the same row selects and unselects it, which ends the
        // mode.
        assertNull(videos.actionMode);
        touch(list, 2, 1000);
        action(videos, videos.actionMode, R.id.menu_play);
        idle(2500);
        Bundle info = shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info");
        // Row 2 is now Trailer; play passes its position along with the list.
        assertEquals("Trailer", ((List<Video>) info.getSerializable("video_list")).get(info.getInt("video_index")).title);
    }

    @Test
    public void formatsOfSizesDatesAndDurations() {
        // 2L << 20 is 2097152 bytes, 2.0 MB in steps of 1024; 1500 in steps of 1000 is 1.5 KB.
        assertEquals(asList("512 B", "1.5 KB", "2.0 MB", "1.5 KB"),
                asList(Utils.formatSize(512, false), Utils.formatSize(1536, false), Utils.formatSize(2L << 20, false),
                        Utils.formatSize(1500, true)));
        // 999 ms truncates to 0 s; 3723000 ms is 3723 s, which is one hour, two minutes and three
        // seconds.
        assertEquals(asList("00:00", "02:05", "1:02:03"), asList(Utils.formatDuration("999"),
                Utils.formatDuration("125000"), Utils.formatDuration("3723000")));
        // Built with the same pattern and locale, so the check holds in any time zone.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy, HH:mm", java.util.Locale.US)
                .format(new java.util.Date(1_700_000_000_000L)), Utils.formatDate(1_700_000_000_000L));
        // Both sizes are the display metrics' pixel counts.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, Utils.getScreenWidth(activity, "pixel"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, Utils.getScreenHeight(activity, "pixel"));
    }
}

/*
 * Robolectric tests that copy three sample clips into a temporary folder, launch the app, open the
 * all-videos list and start the player on its first entry through PlayerLauncher, then drive its
 * MediaController. setUp builds a fresh player and controller for each test. The helpers touch,
 * tap, drag and pinch feed synthetic MotionEvents straight into controller.onTouchEvent, and
 * ListScreensTest.idle lets the given number of milliseconds pass so that timers, slides and
 * playback advance. Assertions read controller fields, the player's mediaPlayer, window
 * attributes, AudioManager and system Settings.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.folders.PlayerLauncher;
import app.folders.VideosFragment;
import app.player.controls.MediaController;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.MainActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.Activities.VideoPlayerActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;

/** The player as PlayerLauncher starts it, and the rules its controller rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A new folder is made for each test and removed after it, so every test starts from the same
     * three files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The activity built in setUp; tests read its mediaPlayer, index, surfaceView and window.
     */
    VideoPlayerActivity player;
    /**
     * Starts as the player's own controller, but two tests replace it with one built from their
     * own Config.
     */
    MediaController controller;

    @Before
    public void setUp() throws Exception {
        // Each pair is a title and a bundled clip: going by the assertions below, "long" runs
        // 02:05 (125000 ms) and "short" runs 00:03.
        String[][] videos = {{"Holiday", "long"}, {"Birthday", "short"}, {"Goal", "short"}};
        for (int i = 0; i < videos.length; i++) {
            File file = new File(temp.getRoot(), "Movies/" + videos[i][0] + ".mp4");
            file.getParentFile().mkdirs();
            Files.copy(getClass().getResourceAsStream("/videos/" + videos[i][1] + ".mp4"), file.toPath());
            // Each file is one minute older than the one before, which gives the list a fixed
            // order; the tests read index 0 as Holiday and index 1 as Birthday, matching the
            // array.
            file.setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        MainActivity main = StartApp.launch(temp.getRoot());
        // The list must be on screen and idle before the fragment is looked up on the next line.
        main.findViewById(R.id.btn_all_videos).performClick();
        ListScreensTest.idle(0);
        // Position 0 picks Holiday, and onDismiss sends the intent that opens the player.
        new PlayerLauncher((VideosFragment) main.getFragmentManager().findFragmentById(R.id.flyt_show_frag), 0)
                .onDismiss(null);
        // Robolectric records the started activity's intent instead of running it, so the player
        // is built from that intent on the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        controller = player.controller;
        // Lets the player start playing before any test runs; the playback and hide timings below
        // count from here.
        ListScreensTest.idle(500);
    }

    /**
     * Both the down time and the event time are now, and there is no meta state; the return value
     * is whether the controller consumed the event, which the lock test checks.
     */
    boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return controller.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on the screen, and the controls' slide that it starts. */
    void tap() throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        ListScreensTest.idle(500);
    }

    /** A one-finger drag from the point by (dx, dy). */
    void drag(float x, float y, float dx, float dy) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        ListScreensTest.idle(0);
    }

    /**
     * Returns the resource id the button's drawable was created from, read through its Robolectric
     * shadow, so icons can be compared with R.drawable ids.
     */
    int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheChosenVideoUnderControlsThatHideAfterSixSeconds() throws Exception {
        assertTrue(player.mediaPlayer.isPlaying());
        // The video anchor holds exactly three children once the player is running.
        assertEquals(3, ((ViewGroup) player.findViewById(R.id.video_anchor)).getChildCount());
        assertEquals(asList("Holiday", "02:05"),
                asList(controller.titleView.getText().toString(), controller.totalTimeView.getText().toString()));
        assertTrue(controller.controlsShown);
        assertEquals(0f, controller.topLayout.getTranslationY(), 0);
        assertEquals(R.drawable.ic_pause, icon(controller.pauseButton));

        ListScreensTest.idle(2000);
        assertEquals("00:02", controller.currentTimeView.getText().toString());
        // Progress is on a 0–1000 scale: 2000 * 1000 / 125000 = 16.
        assertEquals(2000 * 1000 / 125000, controller.seekBar.getProgress());

        // 500 ms in setUp, plus 2000, plus 4500 makes 7000 ms since launch, past the six-second
        // hide.
        ListScreensTest.idle(4500);
        assertFalse(controller.controlsShown);
        // Hidden means the top bar has slid up by its own full height.
        assertEquals(-controller.topLayout.getHeight(), controller.topLayout.getTranslationY(), 0);

        // A tap shows them again, and a tap while shown hides them.
        tap();
        assertTrue(controller.controlsShown);
        tap();
        assertFalse(controller.controlsShown);

        controller.backButton.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playPauseTogglesPlaybackAndItsIcon() throws Exception {
        controller.pauseButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(controller.pauseButton));
        controller.pauseButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(controller.pauseButton));
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndStopAtItsEnds() throws Exception {
        // Previous on the first video leaves the index at 0.
        controller.previousButton.performClick();
        assertEquals(0, player.index);
        controller.nextButton.performClick();
        ListScreensTest.idle(100);
        assertEquals(asList("Birthday", "00:03"),
                asList(controller.titleView.getText().toString(), controller.totalTimeView.getText().toString()));
        assertTrue(player.mediaPlayer.isPlaying());
        controller.nextButton.performClick();
        // The second of these two clicks is on the last video (index 2), so the index stays at 2.
        controller.nextButton.performClick();
        assertEquals(2, player.index);
        controller.previousButton.performClick();
        ListScreensTest.idle(100);
        assertEquals(1, player.index);
        assertEquals("Birthday", controller.titleView.getText().toString());
    }

    @Test
    public void aVideoPlayedToItsEndRewindsAndShowsPlay() throws Exception {
        controller.nextButton.performClick();
        // The Birthday clip lasts about 3 s, so 4000 ms runs it past its end.
        ListScreensTest.idle(4000);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(asList(0, 0), asList(controller.seekBar.getProgress(), player.mediaPlayer.getCurrentPosition()));
        assertEquals(R.drawable.ic_play, icon(controller.pauseButton));
        controller.pauseButton.performClick();
        ListScreensTest.idle(1000);
        assertTrue(player.mediaPlayer.isPlaying());
        // After rewinding, play restarts at 0, so one second later the position is about 1000 ms,
        // within 100.
        assertEquals(1000, player.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void lockHidesTheBottomControlsAndIgnoresGestures() throws Exception {
        controller.lockButton.performClick();
        assertEquals(R.drawable.ic_lock, icon(controller.lockButton));
        for (View view : asList(controller.pauseButton, controller.nextButton, controller.previousButton,
                controller.fullscreenButton, controller.seekBar, controller.currentTimeView, controller.totalTimeView))
            assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(View.GONE, controller.rotationButton.getVisibility());
        assertFalse(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A 300 px horizontal drag while locked must not seek: the position stays below 2000 ms,
        // which is only playback time since launch.
        drag(50, 200, 300, 0);
        assertTrue(player.mediaPlayer.getCurrentPosition() < 2000);
        // Once the controls have hidden, a tap still brings them, and the unlock button, back.
        ListScreensTest.idle(6500);
        assertFalse(controller.controlsShown);
        tap();
        assertTrue(controller.controlsShown);

        controller.lockButton.performClick();
        assertEquals(R.drawable.ic_lock_open, icon(controller.lockButton));
        assertEquals(View.VISIBLE, controller.pauseButton.getVisibility());
        assertEquals(View.VISIBLE, controller.rotationButton.getVisibility());
        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
    }

    @Test
    public void scaleButtonCyclesCropStretchOriginalAndFit() throws Exception {
        View screen = player.findViewById(R.id.video_anchor);
        // The expected sizes assume a 64 x 48 clip. For example, on a 480 x 800 screen, fill =
        // max(7.5, 16.67) = 16.67 gives Crop 1067 x 800, and fit = 7.5 gives Fit Screen 480 x 360.
        float fill = Math.max(screen.getWidth() / 64f, screen.getHeight() / 48f);
        float fit = Math.min(screen.getWidth() / 64f, screen.getHeight() / 48f);
        // -1 is MATCH_PARENT, the Stretch size; 64 x 48 is 100%; the fifth click wraps round to
        // Crop.
        int[][] sizes = {{Math.round(64 * fill), Math.round(48 * fill)}, {-1, -1}, {64, 48},
                {Math.round(64 * fit), Math.round(48 * fit)}, {Math.round(64 * fill), Math.round(48 * fill)}};
        String[] names = {"Crop", "Stretch", "100%", "Fit Screen", "Crop"};
        // After each click the button shows the icon of the next mode, not of the current one.
        int[] nextIcons = {R.drawable.ic_stretch, R.drawable.ic_100, R.drawable.ic_fit_screen, R.drawable.ic_crop,
                R.drawable.ic_stretch};
        assertEquals(R.drawable.ic_crop, icon(controller.fullscreenButton));
        for (int i = 0; i < names.length; i++) {
            controller.fullscreenButton.performClick();
            assertEquals(names[i], controller.infoView.getText().toString());
            assertEquals(nextIcons[i], icon(controller.fullscreenButton));
            ViewGroup.LayoutParams params = player.surfaceView.getLayoutParams();
            assertEquals(asList(sizes[i][0], sizes[i][1]), asList(params.width, params.height));
        }
        ListScreensTest.idle(1000);
        // The mode label disappears again within a second.
        assertEquals(View.GONE, controller.infoView.getVisibility());
    }

    @Test
    public void seekBarAndSwipeSeekMapToTheDurationAndClampToItsEnds() throws Exception {
        // Progress 250 of 1000 maps to 125000 * 250 / 1000 = 31250 ms, shown as 00:31.
        controller.seekBarListener.onProgressChanged(controller.seekBar, 250, true);
        ListScreensTest.idle(0);
        assertEquals(125000 * 250 / 1000, player.mediaPlayer.getCurrentPosition());
        assertEquals("00:31", controller.currentTimeView.getText().toString());

        // A swipe across the whole screen seeks 80 s.
        int width = player.getResources().getDisplayMetrics().widthPixels;
        // Half the screen width is half of 80 s: 31250 + 40000 = 71250 ms, and playback keeps
        // going.
        drag(10, 200, width / 2f, 0);
        assertEquals(31250 + 40000, player.mediaPlayer.getCurrentPosition());
        assertTrue(player.mediaPlayer.isPlaying());
        drag(width - 10, 200, -width / 2f, 0);
        assertEquals(31250, player.mediaPlayer.getCurrentPosition());

        // A near-full leftward swipe from 31250 ms would go below zero, so it clamps to 0.
        drag(width - 10, 200, -(width - 20), 0);
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        // Two near-full rightward swipes add close to 160 s, more than the 125 s clip, so the seek
        // clamps at the end.
        for (int i = 0; i < 2; i++)
            drag(10, 200, width - 20, 0);
        // Seeking to the end ends the video, which rewinds it.
        assertEquals("02:05 / 02:05", controller.infoView.getText().toString());

        // A clip of a minute or less spans its own duration across the screen.
        controller.nextButton.performClick();
        ListScreensTest.idle(100);
        controller.seekBarListener.onProgressChanged(controller.seekBar, 0, true);
        ListScreensTest.idle(0);
        drag(10, 200, width / 2f, 0);
        // For a clip of a minute or less the full width spans its duration, so half the width
        // seeks to duration / 2.
        assertEquals(player.getDuration() / 2, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void theBrightnessModeIsWrittenOnlyWithThePermissionToWriteSettings() throws Exception {
        ContentResolver resolver = player.getContentResolver();
        // Launching the player has already left the mode at manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Denies the write-settings app op, so when the new controller below is constructed, it
        // must leave the automatic mode alone.
        ListScreensTest.writeSettings(player, AppOpsManager.MODE_ERRORED);
        new MediaController(new MediaController.Config(player, player));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void swipesWhoseControlIsDisabledAreIgnoredUntilLiftOff() throws Exception {
        MediaController.Config config = new MediaController.Config(player, player);
        // Turns off all three swipe controls; the anchor is set so the new controller is attached
        // to the player's video area.
        config.seekEnabled = config.volumeEnabled = config.brightnessEnabled = false;
        config.anchorView = player.findViewById(R.id.video_anchor);
        controller = new MediaController(config);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = player.getSystemService(AudioManager.class);
        int position = player.mediaPlayer.getCurrentPosition();
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float brightness = player.getWindow().getAttributes().screenBrightness;
        // Each row is start x, then x and y steps: a horizontal seek swipe from the left edge, and
        // vertical swipes on the right quarter (volume) and the left quarter (brightness).
        float[][] swipes = {{10, 300, 0}, {width * 0.75f, 0, 300}, {width * 0.25f, 0, 300}};
        for (float[] swipe : swipes) {
            touch(MotionEvent.ACTION_DOWN, swipe[0], 200);
            // Three moves of 300 px each go far past the touch slop, so only the disabled flags
            // keep these swipes from acting.
            for (int step = 1; step <= 3; step++)
                touch(MotionEvent.ACTION_MOVE, swipe[0] + swipe[1] * step, 200 + swipe[2] * step);
            touch(MotionEvent.ACTION_UP, swipe[0] + swipe[1] * 3, 200 + swipe[2] * 3);
        }
        ListScreensTest.idle(0);
        assertEquals(asList(position, volume), asList(player.mediaPlayer.getCurrentPosition(),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC)));
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0);
    }

    /** Two fingers on a line, spread apart by the distance. */
    static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs a distinct pointer id for the event to hold two pointers.
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].y = coords[1].y = 200;
        // The first finger stays at x = 0, so the spread is the whole distance between the two
        // fingers.
        coords[1].x = spread;
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta state, button state 0, unit precision, and no device, edge, source
        // or flags.
        return MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsTheSurfaceAStepAndTheRotationButtonTurnsTheScreen() throws Exception {
        int width = player.surfaceView.getWidth();
        touch(MotionEvent.ACTION_DOWN, 0, 200);
        // The pointer index is shifted into the action, so this reports finger 1 going down.
        controller.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
        // Spreading the fingers by twice the touch slop counts as one pinch step, which scales the
        // surface by 10%.
        controller.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100 + controller.touchSlop * 2));
        ListScreensTest.idle(0);
        assertEquals(Math.round(width * 1.1f), player.surfaceView.getWidth());
        // Closing back to the starting spread returns the surface to its original width.
        controller.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        ListScreensTest.idle(0);
        assertEquals(width, player.surfaceView.getWidth());
        touch(MotionEvent.ACTION_UP, 0, 200);

        controller.rotationButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void timesAreMinutesAndSecondsWithHoursOnlyPastAnHour() {
        // 999 ms truncates to 00:00; 3723000 ms = 1 h 2 min 3 s, and the hour is shown only past
        // an hour, without padding.
        assertEquals(asList("00:00", "02:05", "59:59", "1:02:03"), asList(controller.stringForTime(999),
                controller.stringForTime(125000), controller.stringForTime(3599000), controller.stringForTime(3723000)));
    }

    @Test
    public void volumeOnTheRightAndBrightnessOnTheLeftClampToTheirRanges() throws Exception {
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;
        AudioManager audio = player.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A downward drag of twice the screen height overshoots any range, so the volume clamps at
        // 0.
        drag(width * 0.75f, 10, 0, height * 2);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0", controller.volumeBrightnessText.getText().toString());
        drag(width * 0.75f, height - 10, 0, -height * 2);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At maximum volume the centre progress bar reads 15.
        assertEquals(15, controller.volumeBrightnessProgress.getProgress());

        drag(width * 0.25f, height - 10, 0, -height * 2);
        // Screen brightness clamps at 1f, shown as 100; the downward drag then clamps it at 0f.
        assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0);
        assertEquals("100", controller.volumeBrightnessText.getText().toString());
        drag(width * 0.25f, 10, 0, height * 2);
        assertEquals(0f, player.getWindow().getAttributes().screenBrightness, 0);
        // After the drag has lifted and idled, the centre volume/brightness panel is gone.
        assertEquals(View.GONE, controller.centerLayout.getVisibility());
    }
}

/*
 * Plays a list of videos one at a time on a SurfaceView and answers MediaController's calls.
 * onCreate reads the list and the start position, connects the MediaPlayer's listeners to this
 * activity, prepares the first video and then builds the controller. Each play resets the player
 * and prepares asynchronously. onPrepared then hides the loading view, starts playback and
 * refreshes the controller. The surface callbacks attach and detach the display, while the scale
 * and zoom calls resize the surface through its layout params.
 */
package saxyhdvideoplayer.saxyhdvideoplayer.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.models.Video;
import app.player.controls.MediaController;

import java.io.IOException;
import java.util.List;

import saxyhdvideoplayer.saxyhdvideoplayer.R;

/**
 * Plays the videos of the list that PlayerLauncher sends in the "video_info" bundle, starting at
 * "video_index", under MediaController's on-screen controls.
 */
public class VideoPlayerActivity extends Activity implements MediaController.MediaPlayerControl,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener {

    public MediaPlayer mediaPlayer;
    public MediaController controller;
    public SurfaceView surfaceView;
    public View loadingView;
    public List<Video> videos;
    /**
     * Position in videos of the current video; play sets it before preparing.
     */
    public int index;
    public int bufferPercentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle videoInfo = getIntent().getBundleExtra("video_info");
        index = videoInfo.getInt("video_index");
        // Unchecked cast: the list arrives as a Serializable, which works because Video implements
        // it.
        videos = (List<Video>) videoInfo.getSerializable("video_list");

        surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        loadingView = findViewById(R.id.prg_loading);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // play uses only the player and the loading view, so it may run before controller exists;
        // onPrepared, which needs the controller, is delivered through the main looper after
        // onCreate returns.
        play(index);

        MediaController.Config config = new MediaController.Config(this, this);
        config.title = videos.get(index).title;
        config.surfaceView = surfaceView;
        // It holds the surface and the loading view, the two children that the controller expects.
        config.anchorView = findViewById(R.id.video_anchor);
        controller = new MediaController(config);
    }

    /**
     * Prepares the video at the position of the list; it plays once prepared.
     */
    public void play(int position) {
        index = position;
        // reset returns the player to its idle state, the only state in which a new data source
        // may be set.
        mediaPlayer.reset();
        loadingView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(videos.get(position).path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void playNext() {
        playAt(index + 1);
    }

    public void playPrevious() {
        playAt(index - 1);
    }

    private void playAt(int position) {
        // Out-of-range positions do nothing, so Next on the last video and Previous on the first
        // are ignored.
        if (position < 0 || position >= videos.size())
            return;
        play(position);
        controller.setVideoTitle(videos.get(position).title);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        // Playback starts on its own after every prepare, whether it came from onCreate, next or
        // previous.
        mp.start();
        controller.showOrRefresh();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    /**
     * At a video's end the controller rewinds it and shows the Play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.reset();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display as the surface goes away, so the player no longer draws into it.
        mediaPlayer.setDisplay(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Pending controller messages are dropped before release, so none runs against a released
        // player.
        controller.messageHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void pausePlayback() {
        // pause is valid only when started, paused or completed, and elsewhere MediaPlayer moves
        // to its error state, so the call is skipped unless playing.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    /**
     * Sizes the surface: "Fit Screen" keeps the video's shape inside the screen, "Crop" keeps it
     * and fills the screen, "Stretch" fills the screen with any shape, "100%" is the video's own
     * size, as MediaStore's resolution gives it ("640x360"). Without one, the surface fills the screen.
     */
    @Override
    public void setScaleMode(String mode) {
        View screen = findViewById(R.id.video_anchor);
        // String.valueOf turns a null resolution into "null", which splits into one part and so
        // leaves the full-screen params.
        String[] size = String.valueOf(videos.get(index).resolution).split("x");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (size.length == 2 && !mode.equals("Stretch")) {
            // Both parts must be integers, as in "640x360", or parseInt throws
            // NumberFormatException.
            int videoWidth = Integer.parseInt(size[0]);
            int videoHeight = Integer.parseInt(size[1]);
            float fit = Math.min((float) screen.getWidth() / videoWidth, (float) screen.getHeight() / videoHeight);
            // Example: on a 1080x1920 screen a 640x360 video has ratios 1.6875 and 5.33; fit gives
            // 1080x608, fill gives 3413x1920, and 100% keeps 640x360.
            float fill = Math.max((float) screen.getWidth() / videoWidth, (float) screen.getHeight() / videoHeight);
            // Any mode other than Crop and 100%, Fit Screen included, uses fit.
            float scale = mode.equals("Crop") ? fill : mode.equals("100%") ? 1f : fit;
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * "z_in" enlarges the surface a step, "z_out" shrinks it a step.
     */
    @Override
    public void zoom(String event) {
        // Anything but z_in shrinks; a 1000 px wide surface becomes 1100 px on zoom in and about
        // 909 px on zoom out, and steps compound.
        float step = event.equals("z_in") ? 1.1f : 1 / 1.1f;
        // The cast requires the surface's params to be FrameLayout.LayoutParams, as setScaleMode
        // sets them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Scales the drawn size rather than the params, so a MATCH_PARENT surface still gets a
        // pixel size.
        params.width = Math.round(surfaceView.getWidth() * step);
        params.height = Math.round(surfaceView.getHeight() * step);
        surfaceView.setLayoutParams(params);
    }

    /**
     * The rotation button: turns the screen between landscape and portrait.
     */
    @Override
    public void toggleRotation() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Any orientation other than landscape, undefined included, asks for landscape.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}

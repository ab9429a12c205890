/*
 * A FrameLayout overlay of video player controls that inflates its views from a layout, slides its
 * top and bottom bars in and out with SlideAnimator chains, and turns touches into seek, volume,
 * brightness and pinch-zoom gestures. The constructor copies a Config into fields, sets the window
 * brightness from the system setting, builds the views in setAnchorView and then calls
 * showOrRefresh, so the views exist before any show, hide or gesture code runs. Player actions go
 * through the MediaPlayerControl interface, while next and previous go to the player activity. A
 * Handler carries message 1, which hides the controls, and message 2, which refreshes progress
 * while the controls are shown and playing. The flags controlsShown, seeking, swiping,
 * pausedByUser and locked are the state these paths share.
 */
package app.player.controls;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.animation.AnimationEndListener;
import app.player.animation.AnimationStartListener;
import app.player.animation.PreDrawListener;
import app.player.animation.SlideAnimator;
import app.player.animation.SlideInCallback;

import androidx.core.view.ViewCompat;

import app.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

import saxyhdvideoplayer.saxyhdvideoplayer.Activities.VideoPlayerActivity;
import saxyhdvideoplayer.saxyhdvideoplayer.R;

/**
 * Full controls for the activity_player view
 */

public class MediaController extends FrameLayout {

    /**
     * One buffer that stringForTime clears and refills on every call, so each returned string must
     * be taken before the next call.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;

    /**
     * Set from Config and replaceable through setMediaPlayerControlListener; most refresh and
     * toggle paths return early while it is null.
     */
    public MediaPlayerControl playerControl;

    /**
     * controlsShown runs from slide-in start to slide-out end; seeking is true while the seek bar
     * thumb is dragged; swiping is true from the first swipe-seek step until lift-off; locked
     * hides the bottom controls and blocks every touch but lift-off.
     */
    public
    boolean controlsShown,
            canControlBrightness,
            canControlVolume,
            canSeek,
            pausedByUser = false,
            locked = false,
            seeking,
            swiping = false;

    /**
     * Root of the inflated layout, added by setAnchorView as the only child of this view.
     */
    public View controllerView;

    /**
     * Its max is 1000, so its progress is per-mille of the duration.
     */
    public SeekBar seekBar;

    /**
     * Fetched only when volume gestures are enabled; otherwise it stays null and maxVolume stays
     * 0.
     */
    public AudioManager audioManager;

    //Top layout
    public View topLayout;
    public TextView titleView;
    public ImageButton backButton, rotationButton;
    /**
     * Written into titleView on every setProgress, so a new title shows on the next refresh.
     */
    public String videoTitle;
    public int backIcon;
    public View.OnClickListener backListener = new BackClickListener();

    // Center Layout
    public View centerLayout;
    public TextView volumeBrightnessText, infoView;
    public ProgressBar volumeBrightnessProgress;
    /**
     * maxVolume is the STREAM_MUSIC maximum; startVolume is the stream volume when a vertical
     * swipe is committed, and lift-off resets it to -1.
     */
    public int maxVolume, startVolume, gestureMode;
    /**
     * startBrightness is on a 0 to 100 scale; pinchDistance holds the two-finger distance from the
     * previous move event.
     */
    public float startBrightness, pinchDistance;
    /**
     * startX and startY are the reference point once a gesture is committed; seek steps move
     * startX so that travel is measured in increments.
     */
    public float startX = -1f;
    public float startY = -1f;
    public float seekDelta = -1f;
    /**
     * seekDelta is the last swipe step in milliseconds and seekTarget the clamped position it
     * seeks to.
     */
    public float seekTarget = -1f;
    public float downX = -1f, downY = -1f;
    public ImageView volumeBrightnessIcon;
    /**
     * Set to 100 at the start of each brightness swipe, matching the 0 to 100 scale of
     * startBrightness.
     */
    public int maxBrightness;

    // Bottom layout
    public View bottomLayout;
    public TextView totalTimeView, currentTimeView;
    public ImageButton pauseButton, lockButton, nextButton, previousButton, fullscreenButton;
    public int
            pauseIcon,
            playIcon,
            lockOpenIcon,
            lockIcon;

    /**
     * scaleNames and scaleIcons are read at the same index, scaleMode. It starts at 1, so the
     * first click applies "Crop" and moves the mode to 2.
     */
    public String[] scaleNames = {"Fit Screen", "Crop", "Stretch", "100%"};
    public int[] scaleIcons = {R.drawable.ic_crop, R.drawable.ic_stretch, R.drawable.ic_100, R.drawable.ic_fit_screen};
    public int scaleMode = 1;
    public View.OnClickListener scaleListener = new ScaleClickListener();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();

    /**
     * Parent the controller adds itself to; while it is null, hide and showOrRefresh start no
     * animation.
     */
    public ViewGroup anchorView;
    /**
     * Cast from the Config activity in the constructor, so an activity of another type makes
     * construction throw ClassCastException.
     */
    public VideoPlayerActivity activity;

    /**
     * messageHandler carries messages 1 and 2; infoHandler holds only the hide-info runnable, so
     * clearing it with a null token drops nothing else.
     */
    public Handler
            messageHandler = new ControlHandler(this),
            infoHandler = new Handler();

    public ViewConfiguration viewConfig;
    /**
     * Density-scaled distance used as the step threshold for swipe-seek and pinch-zoom.
     */
    public int touchSlop;

    /**
     * The handler responsible for updating the UI in the MediaController
     */
    public static class ControlHandler extends Handler {
        /**
         * A weak reference, so queued delayed messages do not keep the controller alive; a cleared
         * reference or a null playerControl drops the message.
         */
        public final WeakReference<MediaController> controller;

        public ControlHandler(MediaController controller) {
            super();
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaController controller = this.controller.get();
            if (controller == null || controller.playerControl == null) return;

            int pos;
            switch (msg.what) {
                // Message 1 slides the controls out.
                case 1:
                    controller.hide();
                    break;
                // Message 2 refreshes progress and reschedules itself to land on the next whole
                // second of playback: at position 12340 ms the next one comes in 1000 - 340 = 660
                // ms. The loop stops when seeking, hidden or paused, and callers restart it by
                // sending 2 again.
                case 2:
                    pos = controller.setProgress();
                    if (!controller.seeking && controller.controlsShown && controller.playerControl.isPlaying()) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Builds the whole view tree and wires every listener; hide, showOrRefresh and the gestures
     * use the views found here, so this must run before them.
     */
    private void setAnchorView(ViewGroup view) {
        this.anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Clearing first means a repeated call leaves only one controller view.
        removeAllViews();

        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params come from frameParams when it is
        // added below.
        controllerView = inflate.inflate(R.layout.media_controller, null);

        // Top layout
        topLayout = controllerView.findViewById(R.id.layout_top);
        backButton = controllerView.findViewById(R.id.top_back);
        backButton.setImageResource(backIcon);
        if (backButton != null) {
            // The back button takes focus here; showOrRefresh later moves focus to the pause
            // button.
            backButton.requestFocus();
            backButton.setOnClickListener(backListener);
        }
        titleView = controllerView.findViewById(R.id.top_title);
        rotationButton = controllerView.findViewById(R.id.ib_rotation);

        // Center layout
        centerLayout = controllerView.findViewById(R.id.layout_center);
        // Hidden until a volume or brightness swipe shows it; lift-off hides it again.
        centerLayout.setVisibility(GONE);
        volumeBrightnessText = controllerView.findViewById(R.id.tv_volume_brightness);
        volumeBrightnessProgress = controllerView.findViewById(R.id.prg_volume_brightness);
        volumeBrightnessIcon = controllerView.findViewById(R.id.iv_volume_brightness);
        infoView = controllerView.findViewById(R.id.tv_info);

        // Bottom layout
        bottomLayout = controllerView.findViewById(R.id.layout_bottom);
        pauseButton = controllerView.findViewById(R.id.bottom_pause);
        lockButton = controllerView.findViewById(R.id.bottom_lock);
        nextButton = controllerView.findViewById(R.id.bottom_next);
        previousButton = controllerView.findViewById(R.id.bottom_previous);
        fullscreenButton = controllerView.findViewById(R.id.bottom_fullscreen);
        seekBar = controllerView.findViewById(R.id.bottom_seekbar);

        viewConfig = ViewConfiguration.get(activity);
        touchSlop = viewConfig.getScaledTouchSlop();

        if (rotationButton != null) {
            rotationButton.setOnClickListener(rotationListener);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(playPauseListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(previousListener);
        }
        if (lockButton != null) {
            lockButton.setOnClickListener(lockListener);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(scaleListener);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // setProgress and onProgressChanged both convert with this 1000 scale.
            seekBar.setMax(1000);
        }

        totalTimeView = controllerView.findViewById(R.id.bottom_time);
        currentTimeView = controllerView.findViewById(R.id.bottom_time_current);
        formatBuilder = new StringBuilder();
        // The formatter appends into formatBuilder using the default locale.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        addView(controllerView, frameParams);

        // Only volume gestures use the audio manager, so it is fetched only when they are enabled.
        if (canControlVolume) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Call this to programmatically hide the media controller
     */
    public void hide() {
        // Builds a chain through then: the top bar slides up by its own height and the bottom bar
        // down by its own height, 300 ms each.
        if (anchorView != null) {
            SlideAnimator animator = new SlideAnimator(topLayout);
            SlideAnimator.Builder top = new SlideAnimator.Builder(animator);
            float topOffset = -topLayout.getHeight();
            top.propertyAnimator.translationY(topOffset);
            top.propertyAnimator.setDuration(300L);
            SlideAnimator.Builder bottom = top.then(bottomLayout);
            float bottomOffset = bottomLayout.getHeight();
            bottom.propertyAnimator.translationY(bottomOffset);
            bottom.propertyAnimator.setDuration(300L);
            // controlsShown is cleared only at the end, so during the slide-out the controls still
            // count as shown and a tap schedules another hide.
            bottom.endListener = new VisibilityListener();
        }
    }

    /**
     * Handles GUI slide in animation
     */
    public class SlideInListener implements SlideInCallback {

        @Override
        public void onSlideIn(SlideAnimator animator) {
            // Places both bars at their hidden offsets before animating to 0, so the slide starts
            // off-screen even on the first show, when translation is still 0.
            SlideAnimator.Builder top = animator.builder();
            float topOffset = -topLayout.getHeight();
            View topView = top.animator.view;
            if (topView != null) {
                ViewCompat.setTranslationY(topView, topOffset);
            }
            top.propertyAnimator.translationY(0.0F);
            top.propertyAnimator.setDuration(300L);
            SlideAnimator.Builder bottom = top.then(bottomLayout);
            float bottomOffset = bottomLayout.getHeight();
            View bottomView = bottom.animator.view;
            if (bottomView != null) {
                ViewCompat.setTranslationY(bottomView, bottomOffset);
            }
            bottom.propertyAnimator.translationY(0.0F);
            bottom.propertyAnimator.setDuration(300L);
            bottom.startListener = new SlideInStartListener();
        }

        public class SlideInStartListener implements AnimationStartListener {
            @Override
            public void onAnimationStart() {
                // The controls count as shown from here, and the progress loop keeps running.
                controlsShown = true;
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Refreshes the MediaController GUI, ViewGroup, media controls
     */
    public void showOrRefresh() {

        // Only a hidden controller is attached and slid in; a shown one just gets its progress and
        // hide timer refreshed.
        if (!controlsShown && anchorView != null) {
            FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Adds itself only while the anchor has exactly two children; after adding, the count
            // is three, so later calls skip this.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(this, tParams);
            }

            // the slide in starts once the top layout is about to be drawn
            SlideAnimator animator = new SlideAnimator(topLayout);
            SlideInListener slideInListener = new SlideInListener();
            // The slide-in starts from the pre-draw pass, so the heights read in onSlideIn come
            // from a laid-out view.
            animator.view.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(animator, slideInListener));
        }

        setProgress();

        if (pauseButton != null) {
            pauseButton.requestFocus();
        }

        // Removing pending hides before sending restarts the 6000 ms timer, so the controls hide
        // six seconds after the last interaction.
        Message message = messageHandler.obtainMessage(1);
        messageHandler.removeMessages(1);
        messageHandler.sendMessageDelayed(message, 6000);

        updatePlayPauseIcon();
        // Restarts the progress loop, which may have stopped while hidden or paused.
        messageHandler.sendEmptyMessage(2);
    }

    public
    class VisibilityListener implements AnimationEndListener {
        @Override
        public void onAnimationEnd() {
            // Stops the refresh loop since nothing is visible to update.
            messageHandler.removeMessages(2);
            controlsShown = false;
        }
    }

    /**
     * Shows the given text briefly in the info view
     */
    public void showInfo(String text) {
        infoView.setVisibility(VISIBLE);
        // A previous fade-out leaves alpha at 0, so it is reset before showing new text.
        infoView.setAlpha(1f);
        infoView.setText(text);

        // Dropping the pending hide means repeated calls keep the text up until 500 ms after the
        // last one.
        infoHandler.removeCallbacksAndMessages(null);
        infoHandler.postDelayed(new HideInfoRunnable(), 500);
    }

    public
    class ScaleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Applies the current mode's name and icon, then advances; with scaleMode 3, "100%" is
            // applied and the mode wraps to 0.
            if (scaleMode < 4) {
                playerControl.setScaleMode(scaleNames[scaleMode]);
                fullscreenButton.setImageResource(scaleIcons[scaleMode]);
                showInfo(scaleNames[scaleMode]);
            }

            scaleMode = (scaleMode == 3) ? 0 : scaleMode + 1;
            showOrRefresh();
        }
    }

    public class HideInfoRunnable implements Runnable {
        @Override
        public void run() {
            // Fades the info view to transparent over 200 ms; FadeOutListener then sets it GONE.
            SlideAnimator animator = new SlideAnimator(infoView);
            SlideAnimator.Builder builder = new SlideAnimator.Builder(animator);
            builder.propertyAnimator.alpha(0.0F);
            builder.propertyAnimator.setDuration(200L);
            builder.endListener = new FadeOutListener();
        }

        /**
         * Hides the info view once the fade out ends
         */
        public
        class FadeOutListener implements AnimationEndListener {
            @Override
            public void onAnimationEnd() {
                infoView.setVisibility(GONE);
            }
        }
    }

    public View.OnClickListener lockListener = new LockClickListener();

    public class LockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // showOrRefresh after toggling keeps the lock button on screen and restarts the hide
            // timer.
            toggleLock();
            showOrRefresh();
        }
    }

    /**
     * Toggles the lock state, hiding or showing the bottom controls
     */
    public void toggleLock() {

        // Returns early until the views are inflated and a player is set.
        if (controllerView == null || fullscreenButton == null || playerControl == null) return;

        // XOR with true flips the flag.
        locked ^= true;

        // When locked, only the lock button stays; INVISIBLE keeps each hidden control's layout
        // space, so the lock button does not shift, while the rotation button is removed with
        // GONE.
        if (locked) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            lockButton.setImageResource(lockIcon);
            rotationButton.setVisibility(View.GONE);
            pauseButton.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            previousButton.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
            currentTimeView.setVisibility(INVISIBLE);
            totalTimeView.setVisibility(INVISIBLE);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorCyprus));
            lockButton.setImageResource(lockOpenIcon);
            rotationButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(VISIBLE);
            fullscreenButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            previousButton.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            currentTimeView.setVisibility(VISIBLE);
            totalTimeView.setVisibility(VISIBLE);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public View.OnClickListener rotationListener = new RotationClickListener();

    public class RotationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleRotation();
            showOrRefresh();
        }
    }

    public void toggleRotation(){
        if(playerControl != null){
            // Rotation is left entirely to the player.
            playerControl.toggleRotation();
        }
    }
    public View.OnClickListener previousListener = new PreviousClickListener();

    /**
     * Plays the previous video
     */
    public class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Previous and next go to the activity, not through playerControl.
            activity.playPrevious();
            showOrRefresh();
        }
    }

    public View.OnClickListener nextListener = new NextClickListener();

    /**
     * Plays the next video
     */
    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            activity.playNext();
            showOrRefresh();
        }
    }

    /**
     * Handles the back icon on the media controller
     */
    public
    class BackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Back is left entirely to the player.
            playerControl.goBack();
        }
    }

    public View.OnClickListener playPauseListener = new PlayPauseClickListener();

    /**
     * Pauses and resumes activity_player playback
     */
    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showOrRefresh();
        }
    }

    /**
     * Pauses and resumes activity_player playback
     */
    public void togglePlayPause() {
        if (playerControl == null) {
            return;
        }
        // Decides from the live player state rather than the icon.
        if (playerControl.isPlaying()) {
            playerControl.pausePlayback();
            // pausedByUser is true after this button paused playback. Seek-bar release and
            // swipe-seek end restart playback only when it is false.
            pausedByUser = true;
        } else {
            playerControl.start();
            pausedByUser = false;
        }
        updatePlayPauseIcon();
    }

    /**
     * Whether the controls are currently shown
     */
    public boolean isShowing() {
        return controlsShown;
    }

    public
    class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress also moves the bar, and its calls arrive with
            // fromUser false, so a refresh never seeks.
            if (playerControl == null || !fromUser) {
                return;
            }

            // Done in long because duration times 1000 can pass the int range: an hour is
            // 3,600,000 ms, which times 1000 is 3.6 billion. Progress 250 of a 200000 ms video
            // gives 50000 ms.
            long newPosition = ((long) playerControl.getDuration() * progress) / 1000L;
            int seekMillis = (int) newPosition;
            playerControl.seekTo(seekMillis);
            if (currentTimeView != null) {
                currentTimeView.setText(stringForTime(seekMillis));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // showOrRefresh sends message 2, so that message must be removed after the flag is
            // set, as the following lines do.
            showOrRefresh();
            // The seeking flag makes setProgress a no-op. Removing message 2 stops the
            // refresh loop from moving the thumb while it is being dragged. onStopTrackingTouch
            // restarts both.
            seeking = true;
            messageHandler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before restarting so setProgress updates the bar again.
            seeking = false;
            // Resumes after the drag unless the pause button paused playback.
            if (!pausedByUser) {
                playerControl.start();
            }
            showOrRefresh();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Updates the seek bar, time labels and title
     *
     * @return the current position, or 0 when nothing was updated
     */
    public int setProgress() {
        // Returns 0 and touches nothing while the thumb is dragged or no player is set.
        if (playerControl == null || seeking) {
            return 0;
        }
        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();
        if (seekBar != null) {
            // A zero or negative duration leaves the bar as it is, avoiding a division by zero;
            // position 30000 of 120000 ms gives 250.
            if (duration > 0) {
                seekBar.setProgress((int) ((1000L * position) / duration));
            }
            // The buffer percentage, 0 to 100, times 10 matches the 1000 scale.
            seekBar.setSecondaryProgress(playerControl.getBufferPercentage() * 10);
        }


        if (totalTimeView != null) {
            totalTimeView.setText(stringForTime(duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(stringForTime(position));
            // For a live stream the current-time label shows the duration instead of the position.
            if (playerControl.isLive()){
                currentTimeView.setText(stringForTime(duration));
            }
        }

        titleView.setText(videoTitle);

        return position;
    }

    /**
     * Resets the seek bar and playback position to the start
     */
    public void reset() {
        // Rewinds the bar, icon and player together; pausedByUser is left as it is.
        seekBar.setProgress(0);
        pauseButton.setImageResource(playIcon);
        playerControl.seekTo(0);
    }

    /**
     * Shows the controls, or hides them soon when they are shown
     */
    public void toggleControls() {
        // isShowing reports whether the controls are shown. A tap while they are shown hides them
        // after 100 ms, and a tap while hidden shows them.
        if (isShowing()) {
            // Removing pending hides first means only this 100 ms hide is pending.
            Message message = messageHandler.obtainMessage(1);
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(message, 100);
        } else {
            showOrRefresh();
        }
    }

    /**
     * Updates the icon on the pause button based on activity_player state
     */
    public void updatePlayPauseIcon() {
        // Does nothing until the views exist and a player is set.
        if (controllerView == null || pauseButton == null || playerControl == null) {
            return;
        }

        if (playerControl.isPlaying()) {
            pauseButton.setImageResource(pauseIcon);
        } else {
            pauseButton.setImageResource(playIcon);
        }
    }

    /**
     * Handles the seek, volume, brightness and zoom gestures
     *
     * @param event the touch event
     * @return {@code false} when the controls are locked (but for a lift-off) or the gesture is
     * disabled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While locked only the lift-off gets through, as a tap that toggles the controls, so that
        // the unlock button can be shown again.
        if (locked && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
            return false;
        }

        // ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN matches for any added
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin until a gesture is committed; returning true keeps
                // the rest of the gesture coming to this view.
                downX = event.getX();
                downY = event.getY();
                gestureMode = -1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN: // multi-gesture - zoom

                // Only an undecided gesture becomes a pinch, so a second finger during a swipe is
                // ignored.
                if (gestureMode == -1) {
                    gestureMode = 3;
                    pinchDistance = pointerDistance(event, 0, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
                // No committed gesture means the touch was a tap.
                if (gestureMode == -1) {
                    toggleControls();
                }
                gestureMode = -1;
                // Clears the gesture state so the next down starts fresh.
                startVolume = -1;
                startBrightness = -1;

                centerLayout.setVisibility(View.GONE);

                // swiping is set by seekByDelta, which paused playback, so playback resumes here
                // unless the pause button paused it.
                if(swiping){
                    swiping = false;
                    if(!pausedByUser) {
                        playerControl.start();
                        return true;
                    }
                }

                pinchDistance = 0;

                break;
            case MotionEvent.ACTION_MOVE:

                float dX, dY;

                // Before a gesture is committed travel is measured from the down point, afterwards
                // from startX and startY.
                if (gestureMode == -1) {
                    dX = event.getX() - downX;
                    dY = event.getY() - downY;
                }else{
                    dX = event.getX() - startX;
                    dY = event.getY() - startY;
                }

                // A gesture is committed only after 100 px of travel from the down point.
                // Horizontal is tested first, so a diagonal move past 100 on both axes becomes a
                // seek. gestureMode is -1 while undecided, 0 for seek, 1 for volume, 2 for
                // brightness, 3 for pinch and 4 for a swipe whose control is disabled, which is
                // ignored until lift-off.
                if (gestureMode == -1 && (Math.abs(dX) > 100)) { // swipe left or right

                    gestureMode = canSeek ? 0 : 4;

                    // Mode 4 matches none of the branches below, so later moves fall through with
                    // no effect until lift-off.
                    if (!canSeek) return false;

                    // The commit point becomes the reference for seek steps.
                    startX = event.getX();
                    startY = event.getY();
                }else if (gestureMode == -1 && (Math.abs(dY) > 100)) { // swipe up or down
                    startX = event.getX();
                    startY = event.getY();

                    // Touches at or right of half the screen's width control volume.
                    if (event.getRawX() >= Utils.getScreenWidth(activity, "pixel") / 2.0F) {

                        gestureMode = canControlVolume ? 1 : 4;

                        if (!canControlVolume) return false;

                        volumeBrightnessProgress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_bar_volume));
                        volumeBrightnessIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume));
                        // The whole swipe is applied relative to the volume at commit.
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }

                    // left side changes the brightness
                    if (event.getRawX() < Utils.getScreenWidth(activity, "pixel") / 2.0F) {

                        gestureMode = canControlBrightness ? 2 : 4;

                        if (!canControlBrightness) return false;

                        volumeBrightnessProgress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_bar_brightness));
                        volumeBrightnessIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_brightness));
                        maxBrightness = 100;
                        // The constructor sets the window brightness from the system setting on a
                        // 0 to 1 scale, so times 100 gives 0 to 100.
                        startBrightness = activity.getWindow().getAttributes().screenBrightness * 100;
                    }
                }

                float newDistance = 0;

                // Seeks in steps: once travel from startX passes touchSlop, it seeks by that
                // travel and puts startX half a slop behind the finger. With touchSlop 16 and dX
                // 20, startX becomes x - 8, so the next step needs only 8 more px. Type 1 seeks
                // forward and type 2 backward.
                if (gestureMode == 0) {
                    if (dX > touchSlop) {
                        seekByDelta(dX, 1);
                        startX = event.getX() - touchSlop / 2;
                    } else if (dX < -touchSlop) {
                        seekByDelta(-dX, 2);
                        startX = event.getX() + touchSlop / 2;
                    }
                    return true;
                } else if (gestureMode == 1 || gestureMode == 2) {

                    // Clears the seek target, which only swipe-seek uses.
                    seekTarget = -1;

                    if (gestureMode == 1) {
                        // dY is measured from the fixed commit point; dragging down passes type 4,
                        // which lowers the level, and dragging up passes type 3, which raises it.
                        if (dY > 0) {
                            adjustVolume(dY, 4);
                        } else {
                            adjustVolume(-dY, 3);
                        }
                    } else {
                        if (dY > 0) {
                            adjustBrightness(dY, 4);
                        } else {
                            adjustBrightness(-dY, 3);
                        }
                    }
                    return true;

                } else if (event.getPointerCount() == 2 && gestureMode == 3) {
                    try {
                        if (isLocked()) {
                            return false;
                        }

                        newDistance = pointerDistance(event, 0, 1);
                        String direction = null;
                        if ((newDistance - pinchDistance) > touchSlop) {
                            direction = "z_in";
                        } else if ((newDistance - pinchDistance) < -touchSlop) {
                            direction = "z_out";
                        }
                        if (direction != null) {
                            playerControl.zoom(direction);
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                // Stores this move's distance for the next comparison; for other modes that reach
                // here it becomes 0.
                pinchDistance = newDistance;
        }
        return true;
    }

    /**
     * Pauses playback and sets swiping so lift-off can resume it; each step seeks immediately and
     * shows the target over the duration.
     */
    public final void seekByDelta(float delta, int type) {

        swiping = true;
        playerControl.pausePlayback();

        if (playerControl.getDuration() <= 60000) {
            // A 30000 ms video with 540 px of travel on a 1080 px wide screen moves 15000 ms.
            seekDelta = (delta * playerControl.getDuration()) / Utils.getScreenWidth(activity, "pixel");
        } else {
            // Videos of a minute or less use their own duration as the full-swipe span. Longer ones
            // use 80000 ms for a swipe across the screen's full width: 270 of 1080
            // gives 20000 ms.
            seekDelta = (delta * 80000f) / Utils.getScreenWidth(activity, "pixel");
        }

        // Type 2 is a leftward swipe and seeks backward.
        if (type == 2) {
            seekDelta = -seekDelta;
        }

        seekTarget = playerControl.getCurrentPosition() + seekDelta;

        // Keeps the target within 0 to the duration.
        if (seekTarget < 0) {
            seekTarget = 0;
        } else if (seekTarget > playerControl.getDuration()) {
            seekTarget = playerControl.getDuration();
        }

        playerControl.seekTo((int) seekTarget);
        // seeking is false here, so setProgress moves the bar to the new position.
        setProgress();

        // Millisecond values are passed as strings to Utils.formatDuration.
        String currentPosition = "" + (int) seekTarget;
        String duration = "" + playerControl.getDuration();

        showInfo(Utils.formatDuration(currentPosition) + " / " + Utils.formatDuration(duration));
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss when at least an hour long
     */
    public String stringForTime(int duration) {
        // Integer division drops milliseconds: 3,725,000 ms is 3725 s, which formats as 1:02:05,
        // and 65,000 ms as 01:05.
        int totalSeconds = duration / 1000;

        int seconds, minutes, hours;

        seconds = totalSeconds % 60;
        minutes = (totalSeconds / 60) % 60;
        hours = totalSeconds / 3600;

        // The formatter appends to the builder, so it is emptied first.
        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    public
    float pointerDistance(MotionEvent event, int index1, int index2) {

        // With fewer than two pointers there is no distance, so 0 is returned.
        if (event.getPointerCount() < 2) return 0;

        float x = event.getX(index1) - event.getX(index2);
        float y = event.getY(index1) - event.getY(index2);

        return (float) Math.sqrt(x * x + y * y);
    }

    public final
    void adjustVolume(float delta, int type) {
        // Shows the level overlay; lift-off hides it.
        centerLayout.setVisibility(VISIBLE);
        // The change is proportional to the drag over half the screen's height. With
        // maxVolume 15, a 300 px drag and a divisor of 600, that is 7.5, which the int cast
        // truncates to 7 steps.
        float deltaPercent = (maxVolume * delta) / (Utils.getScreenHeight(activity, "pixel") / 2.0F);
        if (type == 4) {
            deltaPercent = -deltaPercent;
        }

        // The int cast truncates toward zero, so small drags change nothing until a whole step is
        // reached.
        int volume = startVolume + (int) deltaPercent;
        if (volume < 0) {
            volume = 0;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }
        try {
            // Flags 0 ask the system to show no volume UI of its own.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scales the level to 0 to 15: volume 10 of maxVolume 25 gives 6.
        volumeBrightnessProgress.setProgress((volume * 15) / maxVolume);
        volumeBrightnessText.setText(MessageFormat.format("{0}", volume));
    }

    public final
    void adjustBrightness(float delta, int type) {
        centerLayout.setVisibility(VISIBLE);
        // Same proportion as volume with a maximum of 100: on a 1920 px tall screen the divisor is
        // 960, so 480 px of travel gives 50 points.
        float deltaPercent = (maxBrightness * delta) / (Utils.getScreenHeight(activity, "pixel") / 2.0F);
        if (type == 4) {
            deltaPercent = -deltaPercent;
        }

        int brightness = (int) (startBrightness + deltaPercent);

        if (brightness < 0) {
            brightness = 0;
        } else if (brightness > maxBrightness) {
            brightness = maxBrightness;
        }

        WindowManager.LayoutParams lParams = activity.getWindow().getAttributes();
        // The window attribute takes brightness as 0 to 1.
        float brightPercent = brightness / 100f;

        try {
            lParams.screenBrightness = brightPercent;
            activity.getWindow().setAttributes(lParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scales to 0 to 15 like volume: brightness 40 gives 0.4, shown as 6.
        volumeBrightnessProgress.setProgress((int) (lParams.screenBrightness * 15));
        volumeBrightnessText.setText(MessageFormat.format("{0}", brightness));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the pause button and seek bar follow the enabled state, along with this view.
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }


    public void setMediaPlayerControlListener(MediaPlayerControl playerControl) {
        // Refreshes the icon to match the new player's state.
        this.playerControl = playerControl;
        updatePlayPauseIcon();
    }

    /**
     * Sets the video activity_player title for the media controller view
     * @param title the title
     */

    public void setVideoTitle(String title){
        // Shown on the next setProgress.
        videoTitle = title;
    }

    /**
     * A listener class provided by the activity to the MediaController
     */
    public
    interface MediaPlayerControl {
        void goBack();

        void pausePlayback();

        /**
         * When true, setProgress shows the duration in the current-time label.
         */
        boolean isLive();

        boolean isPlaying();

        int getCurrentPosition();

        /**
         * Expected as 0 to 100; setProgress multiplies it by 10.
         */
        int getBufferPercentage();

        /**
         * In milliseconds; used as the divisor for seek-bar progress and as the seek clamp.
         */
        int getDuration();

        /**
         * Takes milliseconds.
         */
        void seekTo(int pos);

        /**
         * Receives one of the scaleNames strings.
         */
        void setScaleMode(String mode);

        /**
         * Receives "z_in" or "z_out".
         */
        void zoom(String event);

        void start();

        void toggleRotation();

    }

    /**
     * Configuration settings for building a MediaController
     */
    public static class Config {

        /**
         * Public fields set before passing the Config to the constructor, which copies them.
         */
        public Activity activity;
        public MediaPlayerControl playerControl;

        /**
         * All gestures are enabled by default.
         */
        public boolean
                brightnessEnabled = true,
                volumeEnabled = true,
                seekEnabled = true;

        public String title = "";

        /**
         * Stays null unless set; a null anchor means the controller never attaches or animates.
         */
        public ViewGroup anchorView;
        public int backIcon = R.drawable.ic_back;
        public int
                lockOpenIcon =
                R.drawable.ic_lock_open,
                nextIcon = R.drawable.ic_next,
                pauseIcon = R.drawable.ic_pause,
                playIcon = R.drawable.ic_play,
                previousIcon = R.drawable.ic_previous;
        public int lockIcon = R.drawable.ic_lock;
        public SurfaceView surfaceView;

        /**
         * Configuration settings for MediaController
         */
        public Config(Activity activity, MediaPlayerControl playerControl) {
            this.activity = activity;
            this.playerControl = playerControl;
        }
    }

    /**
     * Builds the controller from the given configuration
     *
     * @param c the configuration
     */
    public MediaController(Config c) {
        super(c.activity);

        // The activity must be the player activity, which next, previous and the gestures use.
        activity = (VideoPlayerActivity) c.activity;
        this.playerControl = c.playerControl;
        videoTitle = c.title;
        canControlVolume = c.volumeEnabled;
        canControlBrightness = c.brightnessEnabled;
        canSeek = c.seekEnabled;
        backIcon = c.backIcon;
        pauseIcon = c.pauseIcon;
        playIcon = c.playIcon;
        lockOpenIcon = c.lockOpenIcon;
        lockIcon = c.lockIcon;

        // Sets brightness to manual when the write permission is held or the platform predates
        // runtime permissions.
        try {
            // Without the permission to write system settings, the mode is left as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity))
                Settings.System.putInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            WindowManager.LayoutParams lParams = activity.getWindow().getAttributes();

            // The system brightness runs 0 to 255 and the cast makes the division floating-point,
            // so 128 gives about 0.502.
            lParams.screenBrightness = (float)
                    Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;

            activity.getWindow().setAttributes(lParams);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after the fields are copied, since it reads backIcon and canControlVolume.
        setAnchorView(c.anchorView);
        // Shows the controls and starts the six-second hide timer as soon as the controller is
        // built.
        showOrRefresh();
    }
}

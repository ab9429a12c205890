package app.player.animation;

/**
 * Slides a view in, once it is about to be drawn.
 */
public interface SlideInCallback {
    void onSlideIn(SlideAnimator animator);
}

package app.player.animation;

/**
 * Told when a SlideAnimator.Builder's animation ends.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}

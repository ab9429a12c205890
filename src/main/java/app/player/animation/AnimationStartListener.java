package app.player.animation;

/**
 * Told when a SlideAnimator.Builder's animation starts.
 */
public interface AnimationStartListener {
    void onAnimationStart();
}

/*
 * Registered on the view tree, it lets a slide-in start after layout, when the view's size is
 * known, and passes the callback the animator that owns the view.
 */
package app.player.animation;

import android.view.ViewTreeObserver;

/**
 * Runs its callback once, before the animator's view is next drawn.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final SlideAnimator animator;
    public final SlideInCallback callback;

    public PreDrawListener(SlideAnimator animator, SlideInCallback callback) {
        this.animator = animator;
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        animator.view.getViewTreeObserver().removeOnPreDrawListener(this);
        callback.onSlideIn(animator);
        // Returning true lets this frame draw.
        return true;
    }
}

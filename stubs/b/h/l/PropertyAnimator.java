/*
 * Stand-in for the support library's view property animator, with the shortened names that the
 * app's build gave it: hands on to the platform's View.animate().
 */
package b.h.l;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class PropertyAnimator {
    public final ViewPropertyAnimator animator;

    public PropertyAnimator(View view) {
        animator = view.animate();
    }

    /** Animates alpha to the value. */
    public PropertyAnimator a(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    /** Sets the duration in ms. */
    public PropertyAnimator a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** Animates translation Y to the value. */
    public PropertyAnimator b(float translationY) {
        animator.translationY(translationY);
        return this;
    }
}

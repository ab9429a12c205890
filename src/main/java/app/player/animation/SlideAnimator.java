package app.player.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

/**
 * Animates a view's properties through Builders, one per view.
 */
public class SlideAnimator {
    public final View view;

    public SlideAnimator(View view) {
        this.view = view;
    }

    public Builder builder() {
        return new Builder(this);
    }

    /**
     * Animates its view with what is set on propertyAnimator, from the next frame on. The
     * listeners are read when the animation starts and ends, so ones set after the calls still
     * run.
     */
    public static class Builder {
        public final SlideAnimator animator;
        public final ViewPropertyAnimatorCompat propertyAnimator;
        public AnimationStartListener startListener;
        public AnimationEndListener endListener;

        public Builder(SlideAnimator animator) {
            this.animator = animator;
            propertyAnimator = ViewCompat.animate(animator.view);
            propertyAnimator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    if (startListener != null)
                        startListener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(View view) {
                    if (endListener != null)
                        endListener.onAnimationEnd();
                }
            });
        }

        /**
         * The Builder of the next view, whose animation runs alongside this one.
         */
        public Builder then(View view) {
            return new Builder(new SlideAnimator(view));
        }
    }
}

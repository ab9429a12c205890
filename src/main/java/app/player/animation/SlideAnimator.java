package app.player.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import b.h.l.PropertyAnimator;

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
        public final PropertyAnimator propertyAnimator;
        public AnimationStartListener startListener;
        public AnimationEndListener endListener;

        public Builder(SlideAnimator animator) {
            this.animator = animator;
            propertyAnimator = new PropertyAnimator(animator.view);
            propertyAnimator.animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (startListener != null)
                        startListener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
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

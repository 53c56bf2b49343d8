/*
 * Records value animators together with their int arrays, in the order they were added. Each
 * tracked animator gets the shared end listener, which clears runningAnimator when that animator
 * ends. Within this class, current and runningAnimator are only ever set to null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class AnimatorTracker {

    public final Animator.AnimatorListener listener;
    public final ArrayList<TrackedAnimator> entries;

    public TrackedAnimator current;
    public ValueAnimator runningAnimator;

    public void track(int[] intArray, ValueAnimator animator) {
        TrackedAnimator obj = new TrackedAnimator(intArray, animator);
        // Because all animators share one listener, any of them ending runs the check, but the
        // field is cleared only for the same instance.
        animator.addListener(this.listener);
        this.entries.add(obj);
    }

    public AnimatorTracker() {
        super();
        this.entries = new ArrayList();
        this.current = null;
        this.runningAnimator = null;
        this.listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (runningAnimator == animator) {
                    runningAnimator = null;
                }
            }
        };
    }


    public static class TrackedAnimator {
        public final int[] values;
        public final ValueAnimator animator;

        public TrackedAnimator(int[] iValuesArrayParam, ValueAnimator animatorParam) {
            super();
            this.values = iValuesArrayParam;
            this.animator = animatorParam;
        }
    }

}

package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A small animation builder: each next() adds a motion of the view (a rotation or a move), and all
 * motions play together, back and forth, with the shared duration, easing and repeat count.
 */
public class ViewAnimation {

    public static Builder animate(View view) {
        return new Builder(view);
    }

    public static class Builder {
        private final View view;
        private final List<ObjectAnimator> motions = new ArrayList<>();
        private boolean ease;
        private long duration = 300;
        private int repeat;
        private AnimationStopListener listener;

        Builder(View view) {
            this.view = view;
        }

        /** Starts the next motion; the calls after it describe that motion. */
        public Builder next() {
            return this;
        }

        public Builder rotate(float from, float to) {
            motions.add(ObjectAnimator.ofFloat(view, View.ROTATION, from, to));
            return this;
        }

        /** Moves the view by x and y pixels from where it is laid out. */
        public Builder translate(float x, float y) {
            if (x != 0) motions.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, x));
            if (y != 0) motions.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, y));
            return this;
        }

        public Builder ease() {
            ease = true;
            return this;
        }

        public Builder duration(long millis) {
            duration = millis;
            return this;
        }

        /** How many times each motion plays back again; -1 forever. */
        public Builder repeat(int count) {
            repeat = count;
            return this;
        }

        public Builder setListener(AnimationStopListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            for (ObjectAnimator motion : motions) {
                motion.setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
                motion.setRepeatMode(ValueAnimator.REVERSE);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new ArrayList<Animator>(motions));
            set.setDuration(duration);
            if (ease) set.setInterpolator(new AccelerateDecelerateInterpolator());
            if (listener != null) {
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onStop();
                    }
                });
            }
            set.start();
        }
    }
}

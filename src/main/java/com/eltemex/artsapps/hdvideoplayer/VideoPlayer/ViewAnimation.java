/*
 * Builds animations of several views and plays them as one AnimatorSet. animate makes a Group and
 * posts it to the main looper at once; the returned AnimationBuilder, and each builder chained
 * through andAnimate, adds its animators to that group. When the post runs, the Group applies each
 * builder's duration and plays every animator together, with one start and one end listener for
 * the whole group.
 */
package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Property animations of one or more views that run together. An animation set up on the main
 * thread starts by itself on the next turn of the main loop, with its start and end listeners.
 */
public class ViewAnimation {

    private final View view;

    private ViewAnimation(View view) {
        this.view = view;
    }

    public static ViewAnimation with(View view) {
        return new ViewAnimation(view);
    }

    public AnimationBuilder animate() {
        Group group = new Group();
        // Posted before any animator is added: the group runs only after the current main-thread
        // work returns, so it sees every call chained in the same turn, and calls made later are
        // not played.
        new Handler(Looper.getMainLooper()).post(group);
        return new AnimationBuilder(group, view);
    }

    /**
     * Calls the listener once the view is laid out, at once if it already is.
     */
    public void whenReady(final AnimationReadyListener listener) {
        if (view.isLaidOut()) {
            listener.onReady(this);
        } else {
            // Through view.post the listener runs on a later main-thread turn, not within this
            // call.
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady(ViewAnimation.this);
                }
            });
        }
    }

    /**
     * The animations of one view within a group.
     */
    public static class AnimationBuilder {
        private final Group group;
        private final View view;
        private final List<ObjectAnimator> animators = new ArrayList<>();
        /**
         * Default 300 ms; applied only in Group.run, so duration may be set before or after this
         * builder's animators.
         */
        private long duration = 300L;

        AnimationBuilder(Group group, View view) {
            this.group = group;
            this.view = view;
            group.builders.add(this);
        }

        public AnimationBuilder translationY(float from, float to) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to));
            return this;
        }

        public AnimationBuilder translationYTo(float to) {
            // With one value the animator starts from the view's translation when the set starts,
            // not at this call; alpha below works the same way.
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, to));
            return this;
        }

        public AnimationBuilder alpha(float to) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, to));
            return this;
        }

        public AnimationBuilder duration(long millis) {
            duration = millis;
            return this;
        }

        /**
         * Adds another view's animations to the same group.
         */
        public AnimationBuilder andAnimate(View other) {
            // The new builder shares the group, so later duration calls in the chain apply to the
            // other view only, while listeners stay group-wide.
            return new AnimationBuilder(group, other);
        }

        public AnimationBuilder setStartListener(AnimationStartListener listener) {
            // One listener per group: a later call from any builder of the group replaces it.
            group.startListener = listener;
            return this;
        }

        public AnimationBuilder setEndListener(AnimationEndListener listener) {
            group.endListener = listener;
            return this;
        }
    }

    private static class Group implements Runnable {
        final List<AnimationBuilder> builders = new ArrayList<>();
        AnimationStartListener startListener;
        AnimationEndListener endListener;

        @Override
        public void run() {
            List<Animator> all = new ArrayList<>();
            for (AnimationBuilder builder : builders) {
                for (ObjectAnimator animator : builder.animators) {
                    // Each builder's own duration, so views of one group can run for different
                    // times.
                    animator.setDuration(builder.duration);
                    all.add(animator);
                }
            }
            AnimatorSet set = new AnimatorSet();
            // Start and end fire once for the whole set, not per view.
            set.playTogether(all);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (startListener != null) {
                        startListener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endListener != null) {
                        endListener.onAnimationEnd();
                    }
                }
            });
            set.start();
        }
    }
}

// Stand-in for ViewAnimator (com.github.florent37:viewanimator), which is not served here.
package com.github.florent37.viewanimator;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/** Collects what to animate on one view, and how, until start(). */
public class AnimationBuilder {
    private final ViewAnimator mViewAnimator;
    private final View mView;
    private Float mScaleX;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private long mDuration = ViewAnimator.DEFAULT_DURATION;

    AnimationBuilder(ViewAnimator viewAnimator, View view) {
        mViewAnimator = viewAnimator;
        mView = view;
    }

    public AnimationBuilder scaleX(float scaleX) {
        mScaleX = scaleX;
        return this;
    }

    public AnimationBuilder accelerate() {
        mInterpolator = new AccelerateInterpolator();
        return this;
    }

    public AnimationBuilder duration(long duration) {
        mDuration = duration;
        return this;
    }

    /** Runs the animation on the view's ViewPropertyAnimator; with no view it ends at once. */
    public ViewAnimator start() {
        if (mView == null) {
            mViewAnimator.onEnd();
            return mViewAnimator;
        }
        android.view.ViewPropertyAnimator animator = mView.animate();
        if (mScaleX != null) {
            animator.scaleX(mScaleX);
        }
        animator.setInterpolator(mInterpolator)
                .setDuration(mDuration)
                .withEndAction(mViewAnimator::onEnd)
                .start();
        return mViewAnimator;
    }
}

// Stand-in for ViewAnimator (com.github.florent37:viewanimator), which is not served here.
package com.github.florent37.viewanimator;

import android.view.View;

/**
 * One started animation: tells its stop listener when it ends, or at once if it has already
 * ended when the listener is set.
 */
public class ViewAnimator {
    static final long DEFAULT_DURATION = 3000;

    private boolean mHasEnded;
    private AnimationListener.Stop mStopListener;

    private ViewAnimator() {
    }

    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(new ViewAnimator(), view);
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        mStopListener = listener;
        if (mHasEnded && listener != null) {
            listener.onStop();
        }
        return this;
    }

    void onEnd() {
        mHasEnded = true;
        if (mStopListener != null) {
            mStopListener.onStop();
        }
    }
}

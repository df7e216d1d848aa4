/*
 * Forwards the end of an Android animation to a TransformAnimatorHelper.OnTransformEndListener;
 * start, cancel and repeat do nothing.
 */
package com.evrebex.liblink.manager;

import android.animation.Animator;

class TransformAnimatorEndListener implements Animator.AnimatorListener {

    final TransformAnimatorHelper helper;
    final TransformAnimatorHelper.OnTransformEndListener callback;

    TransformAnimatorEndListener(TransformAnimatorHelper helper, TransformAnimatorHelper.OnTransformEndListener callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * Animator also calls onAnimationEnd after onAnimationCancel, so a cancelled animation still
     * runs the callback. A null callback is skipped.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (callback != null) {
            callback.onEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}

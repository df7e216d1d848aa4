/*
 * Passes the end of an Android animation on to a TransformAnimatorHelper.OnTransformEndListener,
 * with start, cancel and repeat left empty.
 */
package com.evrebex.liblink.manager;

import android.animation.Animator;

class TransformAnimatorEndListenerAlt implements Animator.AnimatorListener {

    final TransformAnimatorHelper helper;
    final TransformAnimatorHelper.OnTransformEndListener callback;

    TransformAnimatorEndListenerAlt(TransformAnimatorHelper helper, TransformAnimatorHelper.OnTransformEndListener callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * Runs on normal ends and also after a cancel, since Animator calls onAnimationEnd in both
     * cases. Nothing happens when callback is null.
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

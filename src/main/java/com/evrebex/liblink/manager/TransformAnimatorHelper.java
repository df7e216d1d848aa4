/*
 * Animates a percentage from 0 to 1 (startTransform) or from 1 back to 0 (rollback) over a fixed
 * duration, reporting each value to one optional listener through setPercentage. ObjectAnimator
 * finds setPercentage at runtime by the property name "percentage", and @Keep stops that method
 * from being removed or renamed when the code is shrunk. Each start builds a new animator in
 * mAnimator and hands this helper and the caller's end listener to a separate listener class, so
 * cancel reaches only the most recent animation.
 */
package com.evrebex.liblink.manager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.Keep;

@Keep
public class TransformAnimatorHelper {
    private float percentage;
    private Animator mAnimator;
    private int mDuration;
    private OnPercentageChangeListener mPercentageListener;

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;

        if(mPercentageListener != null) {
            mPercentageListener.onPercentageChanged(percentage);
        }
    }

    public TransformAnimatorHelper(int duration) {
        this.mDuration = duration;
    }

    public void startTransform(OnTransformEndListener listener) {
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 0, 1)
                                  .setDuration(mDuration);
        mAnimator.addListener(new TransformAnimatorEndListener(this, listener));
        mAnimator.start();
    }

    public void startTransform() {
        this.startTransform(null);
    }

    public void rollback(OnTransformEndListener listener) {
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 1, 0)
                                  .setDuration(mDuration);
        mAnimator.addListener(new TransformAnimatorEndListenerAlt(this, listener));
        mAnimator.start();
    }

    public void rollback() {
        this.rollback(null);
    }

    public void setPercentageListener(OnPercentageChangeListener listener) {
        this.mPercentageListener = listener;
    }

    /**
     * Does nothing if no animation was started or the latest one has already finished.
     */
    public void cancel() {
        if(mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    public interface OnTransformEndListener {
        void onEnd();
    }

    public interface OnPercentageChangeListener {
        void onPercentageChanged(float percentage);
    }
}

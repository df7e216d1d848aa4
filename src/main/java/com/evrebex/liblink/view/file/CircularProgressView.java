package com.evrebex.liblink.view.file;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.ActionCallback;
import com.evrebex.liblink.view.RoundUploadStatusView;

/**
 * Centred upload/load progress ring over an image (wraps RoundUploadStatusView). Large ring by
 * default, small with useThinStroke(). When the finish animation ends the ring hides and the
 * given view (if any) comes back to the front.
 */
public class CircularProgressView extends FrameLayout implements ActionCallback {
    private final RoundUploadStatusView statusView;
    private final View frontView;

    public CircularProgressView(Context context, View frontView) {
        super(context);
        this.frontView = frontView;
        statusView = new RoundUploadStatusView(context);
        int size = getResources().getDimensionPixelSize(R.dimen.file_multi_images_upload_status_size);
        addView(statusView, new LayoutParams(size, size, Gravity.CENTER));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView.setIsLargeSize(true);
        statusView.setRunningStatus(true);
        statusView.setOnUploadAnimationFinishedListener(this);
    }

    public void useThinStroke() {
        statusView.setIsLargeSize(false);
        statusView.setRunningStatus(true);
    }

    public void setProgress(int percent) {
        setVisibility(VISIBLE);
        statusView.setStatus(percent);
    }

    public void completeProgress() {
        statusView.setStatus(100);
        statusView.setStatusFinished(true);
    }

    public void setAsPaused(boolean paused) {
        if (paused) {
            statusView.showPausedOnceLaidOut();
        } else {
            statusView.resetToNormal();
            statusView.setRunningStatus(true);
        }
    }

    /** The finish animation has ended. */
    @Override
    public void onAction() {
        setVisibility(GONE);
        if (frontView != null) {
            frontView.bringToFront();
        }
    }
}

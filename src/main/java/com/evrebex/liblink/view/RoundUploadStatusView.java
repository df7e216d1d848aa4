/*
 * An upload status badge made of a RoundStockView ring and an indicator ImageView, both inflated
 * from a layout. The indicator bitmap is placed with an image matrix centered in the view; during
 * progress, a copy of that matrix is rotated 3.6 degrees per percent around the indicator's
 * center. setIsLargeSize chooses the three bitmaps and must be called before the status methods
 * that use them. Anything that needs the view's size waits, through a pre-draw listener, until the
 * view has a width. The PAUSE state stops setStatus from replacing the pause bitmap with the
 * rotating one.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.ActionCallback;

/**
 * 圆形上传状态，包括（百分比圆形、等待中、暂停、结束）
 */
public class RoundUploadStatusView extends FrameLayout {

    private Context context;
    private RoundStockView stockView;
    private ImageView indicatorView;
    /**
     * Built by setupMatrix as a pure centering translation; each rotation works on a copy, so this
     * stays unrotated.
     */
    private Matrix indicatorMatrix;
    private Bitmap normalBitmap;
    private Bitmap idleBitmap;
    private Bitmap pauseBitmap;
    private UploadState state;

    public RoundUploadStatusView(Context context) {
        super(context);
        this.state = UploadState.NORMAL;
        initViews(context);
    }

    public RoundUploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.state = UploadState.NORMAL;
        initViews(context);
    }

    public RoundUploadStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.state = UploadState.NORMAL;
        initViews(context);
    }

    public void showIndicator() {
        stockView.showUploading();
        indicatorView.setVisibility(View.VISIBLE);
    }

    public void setStatus(int percent) {
        stockView.setStatus(percent);
        // Rotation is skipped while paused, before setIsLargeSize has loaded bitmaps, and before
        // layout, when the width is 0.
        if (state != UploadState.PAUSE && normalBitmap != null && getWidth() != 0) {
            Matrix matrix = new Matrix(indicatorMatrix);
            // For example, 50 percent rotates 180 degrees about the indicator view's center,
            // applied after the centering translation.
            matrix.postRotate(percent * 3.6f, indicatorView.getWidth() / 2, indicatorView.getHeight() / 2);
            indicatorView.setImageMatrix(matrix);
            indicatorView.setImageBitmap(normalBitmap);
        }
    }

    public void showIdleIndicator() {
        indicatorView.setImageMatrix(indicatorMatrix);
        indicatorView.setImageBitmap(idleBitmap);
    }

    public void setStatusFinished(boolean animateFinished) {
        indicatorView.setVisibility(View.INVISIBLE);
        stockView.setStatusFinished(animateFinished);
    }

    public void setRunningStatus(boolean running) {
        stockView.showStatusIdle();
        if (running) {
            state = UploadState.NORMAL;
            indicatorView.setImageMatrix(indicatorMatrix);
            indicatorView.setImageBitmap(normalBitmap);
        } else {
            indicatorView.setImageMatrix(indicatorMatrix);
            indicatorView.setImageBitmap(idleBitmap);
            // When not running, the ring is reset to 0 and the idle bitmap is shown; the state is
            // left as it was.
            stockView.setStatus(0);
        }
    }

    public void resetToNormal() {
        state = UploadState.NORMAL;
        indicatorView.setVisibility(View.VISIBLE);
    }

    public void showPausedOnceLaidOut() {
        // showPaused centers the pause bitmap with getWidth and getHeight, so before layout a
        // RoundStatusPreDrawStart pre-draw listener is registered instead of calling it now.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnPreDrawListener(new RoundStatusPreDrawStart(this));
        } else {
            showPaused();
        }
        // The ring leaves its finished state either way.
        stockView.showStatusIdle();
    }

    final void showPaused() {
        state = UploadState.PAUSE;
        // Integer centering: for example, a 60 px view and a 20 px bitmap give left 20.
        int left = (getWidth() - pauseBitmap.getWidth()) / 2;
        int top = (getHeight() - pauseBitmap.getHeight()) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(left, top);
        indicatorView.setImageMatrix(matrix);
        indicatorView.setImageBitmap(pauseBitmap);
    }

    public void setIsLargeSize(boolean isLargeSize) {
        if (isLargeSize) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_blue_large);
            idleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_white_large);
            pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upload_pause_large);
            // Only the large variant changes the ring's stroke, size and finish animation.
            stockView.initStrokeWidth();
        } else {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_blue);
            idleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_white);
            pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upload_pause_small);
        }
        if (getWidth() == 0) {
            // Before layout setupMatrix would center against a 0 width, so a RoundStatusPreDrawEnd
            // pre-draw listener is registered instead.
            getViewTreeObserver().addOnPreDrawListener(new RoundStatusPreDrawEnd(this));
        } else {
            setupMatrix();
        }
    }

    public void setOnUploadAnimationFinishedListener(ActionCallback animationFinishedListener) {
        stockView.setOnUploadAnimationFinishedListener(animationFinishedListener);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates through the application context's inflater, attaching the layout to this view.
        LayoutInflater inflater = (LayoutInflater) this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.link_round_upload_status, this);
        stockView = (RoundStockView) this.findViewById(R.id.link_round_status_view);
        indicatorView = (ImageView) this.findViewById(R.id.link_round_status_indicator);
        // Color 0 is fully transparent.
        indicatorView.setBackgroundColor(0);
    }

    final void setupMatrix() {
        indicatorMatrix = new Matrix();
        // Centers normalBitmap; for example, a 60 px view and a 24 px bitmap translate by 18. The
        // ring bounds are then sized from the view width.
        indicatorMatrix.postTranslate((getWidth() - normalBitmap.getWidth()) / 2, (getHeight() - normalBitmap.getHeight()) / 2);
        stockView.setRoundSize(getWidth());
    }

    private enum UploadState {
        NORMAL,
        PAUSE
    }
}

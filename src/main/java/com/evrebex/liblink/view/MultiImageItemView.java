/*
 * A grid cell for one image, inflated from a layout, with a circular progress overlay, a focus
 * frame and a medal badge on top. A medal value of -1 means the slot is empty. selectMedal fills
 * an empty or removable slot and can report the choice to CaptureManager. consumeMedalTouch clears
 * a medal hit by a touch and announces it on the default EventBus. The finished, paused and ready
 * flags drive what the progress overlay shows across the startLoading, pauseLoading and
 * resumeLoading calls.
 */
package com.evrebex.liblink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.view.file.CircularProgressView;
import com.evrebex.liblink.view.image.ImageViewerMedalView;

import de.greenrobot.event.EventBus;

/**
 * Grid中每一个图片Item的View
 */
public class MultiImageItemView extends FrameLayout {
    FileLoaderImageView imageView;
    private CircularProgressView imageLoader;
    String imagePath;
    private FrameLayout focusView;
    private ImageView medalView;
    /**
     * -1 is the "no medal" value; medalId starts in this state.
     */
    private final int medalSlotId = -1;
    private int medalId = -1;
    private int position;
    /**
     * Set equal to medalId whenever a medal is chosen; consumeMedalTouch posts its event only
     * while this is not -1.
     */
    private int lastMedalId;
    private boolean medalRemoveable;
    private boolean finished;
    boolean ready;
    boolean paused;

    public MultiImageItemView(Context context) {
        this(context, null, 0);
    }

    public MultiImageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.link_multi_image_item, this);
        imageView = (FileLoaderImageView) this.findViewById(R.id.link_multi_image_item_imageView);
        focusView = (FrameLayout) this.findViewById(R.id.link_multi_image_medal_focusView);
        medalView = (ImageView) this.findViewById(R.id.link_multi_image_item_medalView);
        // Built in code and added after inflation, so as the last FrameLayout child it draws above
        // the image and the medal.
        imageLoader = new CircularProgressView(context, null);
        imageLoader.useThinStroke();
        this.addView(imageLoader);

        this.setOnClickListener(new ImageItemClickListener(this));
    }

    public void setImage(String imagePath, int position) {
        this.imagePath = imagePath;
        this.position = position;
        imageView.loadImage(imagePath, position);
    }

    public void setMedalRemoveable(boolean removeable) {
        medalRemoveable = removeable;
    }

    public void markReady() {
        ready = true;
    }

    public void showFocus() {
        // The focus frame appears only when the slot is empty or medals may be replaced.
        if ((medalId == medalSlotId || medalRemoveable) && focusView.getVisibility() != View.VISIBLE) {
            focusView.setVisibility(View.VISIBLE);
        }
    }

    public void setImageRotation(int rotation) {
        imageView.setRotation(rotation);
    }

    public void hideFocus() {
        if (focusView.getVisibility() == View.VISIBLE) {
            focusView.setVisibility(View.INVISIBLE);
        }
    }

    public void recycleImage() {
        imageView.releaseBitmap();
    }

    /**
     * Returns false when the slot holds a medal and is not removable, and true when nothing
     * changes or the new id is stored. For example, with medalId 2 and not removable,
     * selectMedal(3, false) returns false. With medalId -1, it stores 3, calls
     * setPreviewSize(position, 3), hides the focus frame and shows medal 3.
     */
    public boolean selectMedal(int medalId, boolean noCalback) {
        boolean changed = medalId != this.medalId;

        if (!(this.medalId == medalSlotId || medalRemoveable))
            return false;

        if (!changed)
            return true;

        this.medalId = medalId;
        lastMedalId = this.medalId;
        if (!noCalback) {
            CaptureManager.getInstance().setPreviewSize(position, medalId);
        }

        focusView.setVisibility(View.INVISIBLE);
        medalView.setVisibility(View.VISIBLE);
        // A negative id leaves the medal view visible but with no bitmap.
        if (medalId >= 0)
            medalView.setImageBitmap(DisplayHelper.getMedalBitmap(medalId));
        else
            medalView.setImageBitmap(null);

        return true;
    }

    public void refreshMedal() {
        if (this.medalId == medalSlotId)
            return;
        medalView.setVisibility(View.VISIBLE);
        medalView.setImageBitmap(DisplayHelper.getMedalBitmap(medalId));
    }

    @SuppressLint("NewApi")
    public void setCurrentStatus(int status) {
        // A status of -1 is ignored and leaves the progress unchanged.
        if (-1 != status) {
            imageLoader.setProgress(status);
        }
    }

    public boolean consumeMedalTouch(float touchX, float touchY) {
        Rect location = new Rect();
        if (medalId != -1) {
            medalView.getGlobalVisibleRect(location);
            // touchX and touchY must be in the same global coordinates that getGlobalVisibleRect
            // returns. A hit returns true even when no event is posted.
            if (location.contains((int) touchX, (int) touchY)) {
                if (lastMedalId != -1) {
                    // The event is built before the fields are cleared, so it carries the removed
                    // medal and the 1-based position.
                    ImageViewerMedalView.MedalEvent e = new ImageViewerMedalView.MedalEvent(medalId, position + 1);
                    medalId = medalSlotId;
                    lastMedalId = medalId;
                    medalView.setVisibility(View.GONE);
                    EventBus.getDefault().post(e);
                }
                return true;
            }
        }
        return false;
    }

    public void startLoading() {
        // Once finished is set, pauseLoading does nothing and resumeLoading hides the progress
        // view.
        finished = true;
        paused = false;
        imageLoader.completeProgress();
    }

    public void pauseLoading() {
        // A pause is only recorded before loading has finished; it also marks the item ready.
        if (!finished) {
            paused = true;
            ready = true;
            imageLoader.setAsPaused(true);
        }
    }

    public Bitmap getImageBitmap() {
        return imageView.getImageBitmap();
    }

    public int getInitRotation() {
        return imageView.getInitRotation();
    }

    public int getMedalId() {
        return medalId;
    }

    public void resumeLoading() {
        imageView.reset();
        if (finished) {
            imageLoader.setVisibility(INVISIBLE);
        } else {
            imageLoader.setAsPaused(false);
        }
    }

    public void updateMedalMargin() {
        int marginTop = getContext().getResources().getDimensionPixelSize(R.dimen.file_multi_images_item_marginTop);
        // The cast relies on medalView's params being FrameLayout.LayoutParams.
        LayoutParams layoutParams = (LayoutParams) medalView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        medalView.setLayoutParams(layoutParams);
    }
}

package com.evrebex.liblink.view.image;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.input.LayoutWatcher;

/**
 * Medal panel of the image viewers: three medals that are dragged onto an image. A drag that starts
 * on a medal already placed on an image (the image posts a MedalEvent) moves that medal instead.
 * The drag goes to the DragListener in screen coordinates.
 */
public class ImageViewerMedalView extends FrameLayout {

    private static final int MEDAL_COUNT = 3;

    public interface DragListener {
        void onDragStart(float x, float y);

        void onDragMove(float x, float y);

        void onDrop(float x, float y, int medal);

        void onDragOutside();
    }

    /** A medal taken off the image at a 1-based position. */
    public static class MedalEvent {
        public final int medal;
        public final int pos;

        public MedalEvent(int medal, int pos) {
            this.medal = medal;
            this.pos = pos;
        }
    }

    LinearLayout medalContainer;
    Rect bounds = new Rect();
    int medalSize;
    private final ImageView dragImage;
    private DragListener listener;
    private ImageViewerToolsView delegateView;
    private boolean removeable;
    private int dragMedal = -1;

    public ImageViewerMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        medalContainer = new LinearLayout(context);
        medalContainer.setOrientation(LinearLayout.HORIZONTAL);
        medalContainer.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        int size = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height);
        for (int i = 0; i < MEDAL_COUNT; i++) {
            ImageView medal = new ImageView(context);
            medal.setImageBitmap(DisplayHelper.getMedalBitmap(i));
            medal.setPadding(size / 8, size / 8, size / 8, size / 8);
            medalContainer.addView(medal, new LinearLayout.LayoutParams(size, size));
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.BOTTOM | Gravity.RIGHT);
        params.bottomMargin = size;
        addView(medalContainer, params);
        medalContainer.setVisibility(GONE);
        dragImage = new ImageView(context);
        dragImage.setVisibility(GONE);
        addView(dragImage, new LayoutParams(size, size));
        new LayoutWatcher(medalContainer, new MedalLayoutListener(this));
    }

    public void setMedalRemoveable(boolean removeable) {
        this.removeable = removeable;
    }

    /** The tools view whose bottom bar the panel sits above. */
    public void setDelegateView(ImageViewerToolsView view) {
        delegateView = view;
    }

    public void setMedalMoveListener(DragListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (medalContainer.getVisibility() == VISIBLE) {
            hide();
        } else {
            LayoutParams params = (LayoutParams) medalContainer.getLayoutParams();
            if (delegateView != null && delegateView.drawingBar.getHeight() > 0) {
                params.bottomMargin = delegateView.drawingBar.getHeight();
            }
            medalContainer.setLayoutParams(params);
            medalContainer.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        medalContainer.setVisibility(GONE);
    }

    /** Hides the panel when the viewer goes back to a single image. */
    public void collapse() {
        hide();
    }

    /** Ends a running drag and hides the panel. */
    public void dismiss() {
        if (dragMedal != -1 && listener != null) {
            listener.onDragOutside();
        }
        endDrag();
        hide();
    }

    public void onEventMainThread(MedalEvent event) {
        // The medal left its image at event.pos; the finger now drags it.
        startDrag(event.medal);
    }

    private void startDrag(int medal) {
        dragMedal = medal;
        dragImage.setImageBitmap(DisplayHelper.getMedalBitmap(medal));
        dragImage.setVisibility(VISIBLE);
    }

    private void endDrag() {
        dragMedal = -1;
        dragImage.setVisibility(GONE);
    }

    private int medalAt(float rawX, float rawY) {
        if (medalContainer.getVisibility() != VISIBLE) {
            return -1;
        }
        Rect r = new Rect();
        for (int i = 0; i < medalContainer.getChildCount(); i++) {
            medalContainer.getChildAt(i).getGlobalVisibleRect(r);
            if (r.contains((int) rawX, (int) rawY)) {
                return i;
            }
        }
        return -1;
    }

    private void moveDragImage(float rawX, float rawY) {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        dragImage.setX(rawX - origin[0] - dragImage.getWidth() / 2f);
        dragImage.setY(rawY - origin[1] - dragImage.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int medal = medalAt(x, y);
                if (medal != -1) {
                    startDrag(medal);
                } else if (removeable && listener != null) {
                    // A placed medal under the finger posts a MedalEvent and starts the drag.
                    listener.onDragStart(x, y);
                }
                if (dragMedal == -1) {
                    return false;
                }
                moveDragImage(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMedal != -1) {
                    moveDragImage(x, y);
                    if (listener != null) {
                        listener.onDragMove(x, y);
                    }
                }
                return dragMedal != -1;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMedal != -1 && listener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && medalAt(x, y) == -1) {
                        listener.onDrop(x, y, dragMedal);
                    } else {
                        listener.onDragOutside();
                    }
                }
                boolean dragging = dragMedal != -1;
                endDrag();
                return dragging;
            default:
                return dragMedal != -1;
        }
    }
}

/*
 * Lays out up to four images in a two-row grid and lets the user drag three medal badges from a
 * palette onto them. setImagePathList decides how many item views show and how the rows are sized;
 * the item rects captured after layout drive the hit tests in the DragListener callbacks that move
 * a medal between images. Each MedalDragListener drags one palette medal in edit mode, places it
 * on the image under its centre, and leaves edit mode once three medals are placed. Per-image
 * actions from outside (applyMedal, selectImage) are posted to the item view's UI queue and look
 * up the image by its index in the path list.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.IntEvent;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.ImageItem;
import com.evrebex.liblink.view.MultiImageItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类实现了多张图片的显示效果.
 */
public class MultiImageViewLayout extends FrameLayout implements ImageViewerMedalView.DragListener {
    /**
     * The top row holds the first two items; adjustLayoutHeight gives it the full height for two
     * images and half the height otherwise.
     */
    LinearLayout topLayout;

    private ImageView[] medalImageViews;
    MultiImageItemView[] itemViews;
    /**
     * One rect per shown image, allocated in setImagePathList and filled later; every drag
     * callback reads itemRects[i], so the entries must be set before a drag begins.
     */
    Rect[] itemRects;
    private LinearLayout bottomLayout;
    private ArrayList<String> imagePathList;
    private LayoutWatcher controller;
    private final int maxImageCount = 4;
    private final int requiredMedalCount = 3;
    private FrameLayout medalLayout;
    /**
     * Number of shown images; every per-item loop stops here rather than at the array length.
     */
    int imageCount;
    private MultiImageItemView highlightedItem;
    //放置用户所选图章的数量
    private int placedMedalCount;
    private EditModeListener editModeListener;
    private boolean inEditMode;
    private Context context;
    /*
        记录点下图章的项目
     */
    private int pressedIndex = -1;

    private boolean hitTarget;

    public MultiImageViewLayout(Context context) {
        this(context, null);
    }

    public MultiImageViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only true is forwarded; passing false leaves the item views as they were.
     */
    public void setMedalRemoveable(boolean removeable) {
        if (removeable) {
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setMedalRemoveable(removeable);
            }
        }
    }

    /**
     * The list must hold at most four paths, since item views are indexed directly by position.
     */
    public void setImagePathList(ArrayList<String> imageList) {
        imagePathList = imageList;
        imageCount = imagePathList.size();

        // With one or two images the bottom row is removed from layout.
        if (imageCount < 3) {
            bottomLayout.setVisibility(GONE);
        }
        if (imageCount == 2) {
            post(new ResetHeightRunnable(this));
        }
        for (int i = 0; i < imageCount; i++) {
            itemViews[i].setImage(imagePathList.get(i), i);
        }
        // Unused item slots become INVISIBLE rather than GONE, so they keep their space in the
        // rows.
        for (int i = imageCount; i < maxImageCount; i++) {
            itemViews[i].setVisibility(INVISIBLE);
        }
        itemRects = new Rect[imageCount];
        // Posting to item 0 runs the rect capture on the UI thread after pending layout work.
        itemViews[0].post(new VisibleRectsRunnable(this));
    }

    /**
     * Returns -1 if the path is not in the list, otherwise its index; type 0 and type 1 post
     * different item updates, and any other type blocks the calling thread for 500 ms before
     * posting.
     */
    public int applyMedal(FileRecord fileRecord, int type) {
        int index = indexOfPath(fileRecord.path);
        if (index < 0) {
            return -1;
        }
        if (itemViews[index] == null) {
            return index;
        }
        switch (type) {
            case 0:
                itemViews[index].post(new ItemStopRunnable(this, index));
                break;
            case 1:
                itemViews[index].post(new ItemStatusRunnable(this, index, fileRecord));
                break;
            default:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                itemViews[index].post(new ItemSecondActionRunnable(this, index));
        }
        return index;
    }

    public void refreshItem(int index) {
        itemViews[index].resumeLoading();
    }

    /**
     * Expects at least imageCount entries in the same order as the path list; each stored medal
     * index is applied to the matching item.
     */
    public void setMultiImageInfos(List<ImageItem> imageInfo) {
        for (int i = 0; i < imageCount; i++) {
            ImageItem imageItem = imageInfo.get(i);
            itemViews[i].selectMedal(imageItem.getIndex(), true);
        }
    }

    public void resetItems() {
        for (int i = 0; i < imageCount; ++i) {
            itemViews[i].recycleImage();
        }
    }

    /**
     * Indices at or past imageCount are ignored.
     */
    public void setItemState(int index, int rotation) {
        if (index < imageCount) {
            itemViews[index].setImageRotation(rotation);
        }
    }

    /**
     * Each entry pairs the item's bitmap and medal id with its path; the rotation is stored as the
     * count only when sIsLowServerVersionLowerThan30B is false.
     */
    public List<ImageItem> getMultiImageInfos() {
        List<ImageItem> imageInfo = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            ImageItem imageItem = new ImageItem(itemViews[i].getImageBitmap(), itemViews[i].getMedalId());
            imageItem.setPath(imagePathList.get(i));
            if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B) {
                imageItem.setCount(itemViews[i].getInitRotation());
            }
            imageInfo.add(imageItem);
        }
        return imageInfo;
    }

    public int getItemRotation(int index) {
        return itemViews[index] != null ? itemViews[index].getInitRotation() : 0;
    }

    /**
     * Returns -1 when the path is missing or the item views are not yet created.
     */
    public int selectImage(String path) {
        int index = indexOfPath(path);
        if (itemViews != null && index >= 0) {
            itemViews[index].post(new ItemStopAltRunnable(this, index));
        } else {
            index = -1;
        }
        return index;
    }

    public void deselectItems() {
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].markReady();
        }
    }

    /**
     * The listener is notified even when not in edit mode; the palette is hidden and items are
     * marked ready only if edit mode was active.
     */
    public void exitEditMode() {
        if (editModeListener != null) {
            editModeListener.onExitEditMode();
        }
        if (inEditMode) {
            medalLayout.setVisibility(View.INVISIBLE);
            for (int i = 0; i < imageCount; i++) {
                itemViews[i].markReady();
            }
            inEditMode = false;
        }
        placedMedalCount = 0;
    }

    @Override
    public void onDragOutside() {
        if (highlightedItem != null) {
            highlightedItem.hideFocus();
            highlightedItem = null;
        }
    }

    /**
     * The first item rect containing the point is taken, and the press is remembered only if that
     * item reports that it consumed the medal touch.
     */
    @Override
    public void onDragStart(float x, float y) {
        //判断起点在哪里
        boolean touched = false;
        int index = -1;
        outer_loop:
        for (int i = 0; i < imageCount; i++) {
            Rect rect = itemRects[i];
            if (rect.contains((int) x, (int) y)) {
                touched = itemViews[i].consumeMedalTouch(x, y);
                index = i;
                break outer_loop;
            }
        }
        if (touched) {
            pressedIndex = index;
        }
    }

    @Override
    public void onDragMove(float x, float y) {
        boolean inItem = false;
        for (int i = 0; i < imageCount; i++) {
            Rect rect = itemRects[i];
            if (rect.contains((int) x, (int) y)) {
                inItem = true;
                // Focus moves only when the point enters a different item; staying inside the
                // highlighted item leaves it untouched.
                if (highlightedItem != itemViews[i]) {
                    if (highlightedItem != null) {
                        highlightedItem.hideFocus();
                    }
                    itemViews[i].showFocus();
                    highlightedItem = itemViews[i];
                    break;
                }
            }
        }
        if (!inItem && highlightedItem != null) {
            highlightedItem.hideFocus();
            highlightedItem = null;
        }
    }

    @Override
    public void onDrop(float x, float y, int id) {
        hitTarget = false;
        for (int i = 0; i < imageCount; i++) {
            Rect rect = itemRects[i];
            if (rect.contains((int) x, (int) y)) {
                itemViews[i].selectMedal(id, false);
                hitTarget = true;
                //如果是从其他图片处拖动而来，则要取消之前的标识
                if (pressedIndex != -1 && i != pressedIndex) {
                    if (itemViews[pressedIndex].selectMedal(-1, false)) {
                        CaptureManager.getInstance().setPreviewSize(pressedIndex, -1);
                    }
                }
                itemViews[i].refreshMedal();
                //退出循环
                break;
            }
        }
        //不在任一个ITEM中
        //如果是从其他图片处拖动而来，则要取消之前的标识
        if (!hitTarget) {
            if (pressedIndex != -1) {
                if (itemViews[pressedIndex].selectMedal(-1, false)) {
                    CaptureManager.getInstance().setPreviewSize(pressedIndex, -1);
                }
            }
        }
        if (highlightedItem != null) {
            highlightedItem.hideFocus();
            highlightedItem = null;
        }
        // The drag state is reset whatever the drop target, so the next drag starts fresh.
        pressedIndex = -1;
    }

    /**
     * The inflated layout must supply four item views and three medal image views with these ids;
     * each medal gets its own drag listener holding its index.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater mLayoutInflate = LayoutInflater.from(context);
        mLayoutInflate.inflate(R.layout.link_multi_image_layout, this);

        topLayout = (LinearLayout) findViewById(R.id.link_multi_image_layout_top);
        bottomLayout = (LinearLayout) findViewById(R.id.link_multi_image_layout_bottom);
        itemViews = new MultiImageItemView[maxImageCount];
        itemViews[0] = (MultiImageItemView) findViewById(R.id.link_multi_image_item1);
        itemViews[1] = (MultiImageItemView) findViewById(R.id.link_multi_image_item2);
        itemViews[2] = (MultiImageItemView) findViewById(R.id.link_multi_image_item3);
        itemViews[3] = (MultiImageItemView) findViewById(R.id.link_multi_image_item4);

        medalLayout = (FrameLayout) findViewById(R.id.link_multi_medal_layout);
        medalImageViews = new ImageView[3];
        medalImageViews[0] = (ImageView) findViewById(R.id.link_multi_medal_imageView1);
        medalImageViews[1] = (ImageView) findViewById(R.id.link_multi_medal_imageView2);
        medalImageViews[2] = (ImageView) findViewById(R.id.link_multi_medal_imageView3);

        for (int i = 0; i < 3; i++) {
            medalImageViews[i].setImageBitmap(DisplayHelper.getMedalBitmap(i));
        }

        for (int i = 0; i < 3; i++) {
            medalImageViews[i].setOnTouchListener(new MedalDragListener(i));
        }
        medalLayout.setOnTouchListener(new LayoutTouchListener(this));

        // The watcher receives a callback for layout readiness and is attached and detached along
        // with this view.
        controller = new LayoutWatcher(this, new LayoutReadyCallback(this));
        controller.setRotated(false);

        post(new LayoutRefreshRunnable(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.attach();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * e.value is used as an item index, so it must be below four.
     */
    public void onEventMainThread(IntEvent e) {
        //恢复预览尺寸
        CaptureManager.getInstance().setPreviewSize(e.value, -1);
        //去掉图章
        itemViews[e.value].selectMedal(-1, false);
    }

    final void adjustLayoutHeight() {
        //如果是两张图，再简单一点
        if (imageCount == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            topLayout.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            // Example: a 1080px tall layout gives each row 540px.
            params.height = getHeight() / 2;
            topLayout.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.height = getHeight() / 2;
            bottomLayout.setLayoutParams(params);
        }
        notifyItems();
    }

    private void notifyItems() {
        for (MultiImageItemView itemView : itemViews) {
            // Every slot is updated, including invisible ones, so their medal margins follow the
            // new row heights.
            itemView.updateMedalMargin();
        }
    }

    private int indexOfPath(String path) {
        return imagePathList.indexOf(path);
    }

    public interface EditModeListener {
        void onExitEditMode();
    }

    class MedalDragListener implements OnTouchListener {

        private int medalIndex;
        /**
         * Sized for all three medals, but each listener reads and writes only its own slot to
         * restore the medal after a drop.
         */
        private float[] startX = new float[3];
        private float[] startY = new float[3];
        Rect[] itemBounds;
        private int hoverIndex = -1;
        private int halfWidth;
        private int halfHeight;

        public MedalDragListener(int index) {
            this.medalIndex = index;
        }

        /**
         * Runs on the first touch while halfWidth is 0; it stores the medal's home position and
         * the items' on-screen rects, which match the raw screen coordinates used in moveMedal.
         */
        private void captureBounds() {
            halfWidth = medalImageViews[medalIndex].getWidth() / 2;
            halfHeight = medalImageViews[medalIndex].getHeight() / 2;
            startX[medalIndex] = medalImageViews[medalIndex].getX();
            startY[medalIndex] = medalImageViews[medalIndex].getY();
            itemBounds = new Rect[imageCount];
            for (int i = 0; i < imageCount; i++) {
                itemBounds[i] = new Rect();
                itemViews[i].getGlobalVisibleRect(itemBounds[i]);
            }
        }

        /**
         * True when the middle third of the medal's box lies inside rect. Example: x=y=100 with
         * half sizes 30 gives a 160x160 corner and an inner box from 120 to 140 on both axes.
         */
        private boolean hitTest(int x, int y, Rect rect) {
            int xRight = x + halfWidth * 2;
            int yBottom = y + halfHeight * 2;
            return rect.contains((int) ((x * 2) / 3f + xRight / 3f), (int) ((y * 2) / 3f + yBottom / 3f),
                    (int) ((xRight * 2) / 3f + x / 3f), (int) ((yBottom * 2) / 3f + y / 3f));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false outside edit mode lets the touch pass on; returning true otherwise
            // keeps the MOVE and UP events coming to this listener.
            if (!inEditMode) {
                return false;
            }
            if (halfWidth == 0) {
                captureBounds();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hoverIndex = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveMedal(event);
                    break;
                case MotionEvent.ACTION_UP:
                    dropMedal(event);
                    break;

            }
            return true;
        }

        private void moveMedal(MotionEvent event) {
            // Only the left and top are clamped at 0; the medal can still move past the right and
            // bottom edges.
            int x = (int) (event.getRawX() - halfWidth);    //中心移动到手指的位置
            int y = (int) (event.getRawY() - halfHeight);

            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            medalImageViews[medalIndex].setX(x);
            medalImageViews[medalIndex].setY(y);

            hoverIndex = -1;

            // hoverIndex ends as the last item that passes the hit test, and every other item
            // loses its focus.
            for (int i = 0; i < imageCount; i++) {
                if (hitTest(x, y, itemBounds[i])) {
                    itemViews[i].showFocus();
                    hoverIndex = i;
                } else {
                    itemViews[i].hideFocus();
                }
            }
        }

        private void dropMedal(MotionEvent event) {
            if (hoverIndex >= 0 && hoverIndex < maxImageCount) {
                //设置图片上的图章
                if (itemViews[hoverIndex].selectMedal(medalIndex, false)) {
                    medalImageViews[medalIndex].setVisibility(View.INVISIBLE);
                    placedMedalCount++;
                }
            }
            medalImageViews[medalIndex].setX(startX[medalIndex]);
            medalImageViews[medalIndex].setY(startY[medalIndex]);
            if (placedMedalCount >= 3) {
                exitEditMode();
            }
        }
    }
}

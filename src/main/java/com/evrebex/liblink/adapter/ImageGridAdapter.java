/*
 * Grid adapter that shows image thumbnails with a checkbox for picking files to upload. Each
 * getView binds a recycled holder, sets its checkbox from uploadedPaths and starts an asynchronous
 * thumbnail load that ImageLoadListener completes. A tap on the checkbox area toggles the path in
 * uploadedPaths, enforcing the maximum upload count. After each toggle the shared SelectionManager
 * is updated and posted on the EventBus. A separate "uploaded" mark comes from TimestampCache and
 * is independent of the selection.
 */
package com.evrebex.liblink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.manager.TimestampCache;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageGridAdapter extends SelectableListAdapter {
    /**
     * Shared by every instance and by ImageLoadListener's fallback loads. Empty, failed and
     * in-progress loads all show link_file_image.
     */
    public static DisplayImageOptions displayOptions;
    private final int thumbSize = 150;
    private ArrayList<String> uploadedPaths;
    /**
     * Placeholder that ImageLoadListener draws while a thumbnail is loading.
     */
    Drawable defaultDrawable;

    /**
     * Created anew for every bind, so it always refers to the position the holder currently shows.
     */
    private class ItemCheckListener implements View.OnClickListener {
        private CheckBox checkBox;
        private int position;

        public ItemCheckListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            toggleSelection();
        }

        /**
         * The checkbox state is read before it is changed, so an unchecked box means "select" and
         * a checked box means "deselect".
         */
        private void toggleSelection() {
            boolean isChecked = this.checkBox.isChecked();
            String path = ((FileItem) ImageGridAdapter.this.items.get(this.position)).getPath();
            int maxCount = ActivityUtils.getMaxUploadCount();
            if (!isChecked) {
                // When the limit is already reached, a toast shows the limit, the box stays
                // unchecked and nothing is published. For example, with a limit of 9 and 9 paths
                // held, a tenth tap is refused.
                if (ImageGridAdapter.this.uploadedPaths.size() >= maxCount) {
                    ToastHelper.showToast(ImageGridAdapter.this.context,
                            String.format(ImageGridAdapter.this.context.getString(R.string.link_file_picture_upload_limit), new Object[]{Integer.valueOf(maxCount)}));
                    this.checkBox.setChecked(false);
                    return;
                }
                // The contains check keeps duplicates out of the list, so the limit counts
                // distinct paths.
                if (!ImageGridAdapter.this.uploadedPaths.contains(path)) {
                    ImageGridAdapter.this.uploadedPaths.add(path);
                }
                this.checkBox.setChecked(true);
                // The same list object is handed to SelectionManager, which is then posted so
                // subscribers can read the new selection.
                SelectionManager.getInstance().setSelectedPaths(ImageGridAdapter.this.uploadedPaths);
                EventBus.getDefault().post(SelectionManager.getInstance());
                return;
            }
            // Deselecting removes the path and posts in the same way. No limit check is needed
            // when the list shrinks.
            ImageGridAdapter.this.uploadedPaths.remove(path);
            this.checkBox.setChecked(false);
            SelectionManager.getInstance().setSelectedPaths(ImageGridAdapter.this.uploadedPaths);
            EventBus.getDefault().post(SelectionManager.getInstance());
        }
    }

    /**
     * Cached in the item view's tag, so recycled rows skip findViewById. path records which file
     * the row currently shows.
     */
    class GridViewHolder {
        private CheckBox checkBox;
        private FrameLayout checkboxLayout;
        String path;
        ImageView thumbView;
        private View uploadedMark;
    }

    static {
        // RGB_565 and IN_SAMPLE_INT keep thumbnail bitmaps small, and caching in memory and on
        // disk avoids decoding the same file twice.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.link_file_image).showImageOnFail(R.drawable.link_file_image).showImageOnLoading(R.drawable.link_file_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public ImageGridAdapter(Context context, ArrayList<FileItem> items) {
        super(context, items);
        // This is always null at this point in the constructor, so the placeholder is loaded from
        // resources once for each adapter.
        if (this.defaultDrawable == null) {
            this.defaultDrawable = this.context.getResources().getDrawable(R.drawable.link_file_image);
        }
        this.uploadedPaths = new ArrayList();
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = this.inflater.inflate(R.layout.link_gallary_grid_item, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.link_filetransfer_grid_icon_imageView);
            holder.checkboxLayout = (FrameLayout) convertView.findViewById(R.id.link_filetransfer_grid_checkboxLayout);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.link_filetransfer_grid_checkbox);
            holder.uploadedMark = convertView.findViewById(R.id.link_filetransfer_grid_uploaded_mark);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind because the view may be recycled from another
        // position.
        holder.checkboxLayout.setOnClickListener(new ItemCheckListener(position, holder.checkBox));
        holder.path = ((FileItem) this.items.get(position)).getPath();
        // The checkbox is set on every bind, in both directions, so a recycled view never keeps
        // another row's check.
        if (this.uploadedPaths.contains(holder.path)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // thumbnails take a sixth of the screen width, capped at thumbSize
        int size = DisplayHelper.screenWidth / 6;
        // The screen width may not be known yet (0), so the fallback is thumbSize. For example,
        // 720 / 6 = 120 is used as is, while 1080 / 6 = 180 is capped to 150.
        if (size == 0) {
            size = thumbSize;
        }
        if (size > thumbSize) {
            size = thumbSize;
        }
        // loadImage does not attach the bitmap to a view itself. ImageLoadListener sets it on
        // holder.thumbView, checking that the row still shows the same URI.
        ImageLoader.getInstance().loadImage("file://" + holder.path, new ImageSize(size, size), displayOptions, new ImageLoadListener(this, position, holder));
        // The mark is set both ways, for the same reason as the checkbox.
        if (TimestampCache.getInstance().isMarked(holder.path)) {
            holder.uploadedMark.setVisibility(View.VISIBLE);
        } else {
            holder.uploadedMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A non-null list is kept as is, not copied, so later toggles change the caller's list too.
     * Null empties the current list instead.
     */
    public void setUploadedPaths(ArrayList<String> selectedItems) {
        if (selectedItems == null) {
            this.uploadedPaths.clear();
        } else {
            this.uploadedPaths = selectedItems;
        }
        notifyDataSetChanged();
    }
}

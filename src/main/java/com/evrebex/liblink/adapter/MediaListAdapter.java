/*
 * List adapter for media files in which each row is an AbstractUploadView built from a FileItem
 * and an upload path. The mediaType value "video" selects FileVideoItemView; any other value
 * selects FileCategoryItemView. Views are recycled normally, but after setItems the first ten
 * getView calls build new views. Every view gets a SortOnUploadFinish listener that re-sorts the
 * items when its upload finishes.
 */
package com.evrebex.liblink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.view.AbstractUploadView;
import com.evrebex.liblink.view.file.FileCategoryItemView;
import com.evrebex.liblink.view.file.FileVideoItemView;

import java.util.List;

public class MediaListAdapter extends SelectableListAdapter {
    private String mediaType;
    /**
     * Holds the view last returned for each position, and is sized to the item count whenever the
     * items change.
     */
    private AbstractUploadView[] itemViews;
    private String uploadPath;

    public MediaListAdapter(Context context, List<FileItem> items, String mediaType, String uploadPath) {
        super(context, items);
        this.mediaType = mediaType;
        this.itemViews = new AbstractUploadView[this.items.size()];
        this.uploadPath = uploadPath;
    }

    /**
     * Returns the row view, not the FileItem, and null for a position that getView has not reached
     * yet.
     */
    @Override
    public Object getItem(int position) {
        return this.itemViews[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractUploadView view = createItemView(convertView, position);
        this.itemViews[position] = view;
        return view;
    }

    @Override
    public void setItems(List<FileItem> models) {
        // The array is resized before super.setItems triggers a redraw, so getView can store into
        // the new size.
        this.itemViews = new AbstractUploadView[models.size()];
        super.setItems(models);
    }

    private AbstractUploadView createItemView(View convertView, int position) {
        AbstractUploadView view;
        // after a reload the first ten views are built fresh instead of recycled
        if (convertView == null || this.dataLoaded) {
            if ("video".equals(this.mediaType)) {
                view = new FileVideoItemView(this.context, position, items.get(position), uploadPath);
            } else {
                view = new FileCategoryItemView(this.context, position, items.get(position), uploadPath);
            }
            this.loadCount++;
            // Counts fresh builds since the last setItems. For example, the 10th build clears
            // dataLoaded, and from the 11th call convertView is reused again.
            if (this.loadCount >= 10) {
                this.dataLoaded = false;
            }
        } else {
            // A recycled view is rebound to the new position and item instead of being rebuilt.
            view = (AbstractUploadView) convertView;
            AbstractUploadView item = view;
            item.bind(position, items.get(position));
        }
        // Set on both new and recycled views, so each current row reports its upload finish.
        view.setOnUploadFinishListener(new SortOnUploadFinish(this));
        if (this.selectedPosition == position) {
            view.setSelected(true);
        }
        return view;
    }
}

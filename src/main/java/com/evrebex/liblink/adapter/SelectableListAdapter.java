/*
 * Base for the file list adapters: it holds the FileItem list, the inflater, the selected position
 * and the reload counters. MediaListAdapter reads dataLoaded and loadCount to decide when to build
 * fresh views; selectedPosition marks one row as selected.
 */
package com.evrebex.liblink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.evrebex.liblink.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableListAdapter extends BaseAdapter {
    /**
     * Set true by setItems; subclasses clear it after they build enough fresh views.
     */
    protected boolean           dataLoaded;
    protected LayoutInflater    inflater;
    protected List<FileItem>    items;
    protected int               loadCount;
    /**
     * -1 means no row is selected.
     */
    protected int               selectedPosition   = -1;
    protected Context           context;

    public SelectableListAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getApplicationContext().getSystemService("layout_inflater");
        // The constructor takes a copy of the list, so later changes to the caller's list do not
        // affect the adapter.
        this.items = new ArrayList(items);
    }

    public void setItems(List<FileItem> models) {
        // Unlike the constructor, this keeps the given list itself, and resets the reload counters
        // before redrawing.
        this.items = models;
        this.dataLoaded = true;
        this.loadCount = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }
}

/*
 * Adapter for a settings list in which each row shows a title, an icon resource id and a chevron
 * indicator. Edit mode (mode 1) shows the chevrons and skips the selection highlight. Outside edit
 * mode the selected row gets the selector colour and every other row the default background.
 * Changing the mode or the selection invalidates the whole list.
 */
package com.evrebex.liblink.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.drawable.ChevronDrawable;
import com.evrebex.liblink.model.IntStringPair;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter {
    private Context                     context;
    private LayoutInflater              inflater;
    private ArrayList<IntStringPair>    items;
    /**
     * True only when setEditMode received 1.
     */
    private boolean                     indicatorVisible;
    private int                         selectedPosition = -1;

    public SettingsListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getApplicationContext().getSystemService("layout_inflater");
    }

    /**
     * The items list stays null until this is called, and the given list is kept as is.
     */
    public void setItems(ArrayList<IntStringPair> nameList) {
        this.items = nameList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // notifyDataSetInvalidated is used rather than notifyDataSetChanged, so the list treats
        // its data as invalid and rebuilds its rows.
        notifyDataSetInvalidated();
    }

    public void setEditMode(int mode) {
        // Any mode other than 1, for example 0 or 2, hides the chevrons.
        this.indicatorVisible = mode == 1;
        notifyDataSetInvalidated();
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

    @Override
    @TargetApi(16)
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.link_settings_list_item, null);
        }
        TextView mTextView = (TextView) convertView.findViewById(R.id.link_settings_list_item_textView);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.link_settings_list_item_imageView);
        View indicator = convertView.findViewById(R.id.link_setting_list_item_indicator);
        // setBackground exists from API 16; setBackgroundDrawable covers older devices. A new
        // ChevronDrawable is created on every bind.
        if (Build.VERSION.SDK_INT >= 16) {
            indicator.setBackground(new ChevronDrawable());
        } else {
            indicator.setBackgroundDrawable(new ChevronDrawable());
        }
        String title = ((IntStringPair) this.items.get(position)).getTitle();
        // The pair's id is used directly as the icon's drawable resource.
        int id = ((IntStringPair) this.items.get(position)).getId();
        mTextView.setText(title);
        mImageView.setImageResource(id);
        // In edit mode the row background is not set, so a recycled row keeps the background it
        // last had.
        if (this.indicatorVisible) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
            // For example, with selectedPosition 2, row 2 gets app_list_selector and every other
            // row link_setting_item_bg.
            if (this.selectedPosition == position) {
                convertView.setBackgroundResource(R.color.app_list_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.link_setting_item_bg);
            }
        }
        return convertView;
    }
}

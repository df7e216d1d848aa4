/*
 * Hosts a ListView whose adapter and item click listener are supplied by the caller. Each setter
 * stores its value and applies it straight away if the list already exists, and onCreateView
 * applies the stored values. Because of this, either setter may be called before or after the view
 * is created.
 */
package com.evrebex.liblink.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrebex.liblink.R;

public class SettingsListFragment extends Fragment {
    private ListView listView;
    private android.widget.ListAdapter adapter;
    private android.widget.AdapterView.OnItemClickListener itemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the inflated layout must itself be a ListView for this cast to succeed.
        listView = (ListView) inflater.inflate(R.layout.settings_list_layout, null);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * 设置列表项点击监听
     *
     * @param itemClickListener 监听
     */
    public void setItemClickListener(android.widget.AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * 设置Settings列表
     *
     * @param adapter 列表适配器
     */
    public void setAdapter(android.widget.ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}

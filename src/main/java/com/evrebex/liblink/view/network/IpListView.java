package com.evrebex.liblink.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrebex.liblink.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of the PC's addresses to ping; row 0 is a title, the addresses follow.
 */
public class IpListView extends ListView {

    public IpListView(Context context) {
        this(context, null);
    }

    public IpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIps(String[] ips) {
        List<String> rows = new ArrayList<String>();
        rows.add(getContext().getString(R.string.ip_list_title));
        rows.addAll(Arrays.asList(ips));
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}

/*
 * Shows the list of found remote devices inside a pull-to-refresh container, switching between the
 * content layout and NoDeviceView depending on whether the list is empty. addDevice keeps the list
 * free of duplicates by equals() and sorted by the devices' natural order. Separately, reset,
 * clearDevices and resetDevices empty both the list and the adapter. Only resetDevices notifies
 * eventListener of the clear. Touch, click, item-click and refresh events are passed to
 * package-level listener classes that receive this view.
 */
package com.evrebex.liblink.view.server;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.adapter.ServerListAdapter;
import com.evrebex.liblink.model.RemoteDevice;

import java.util.ArrayList;
import java.util.Collections;

public class ServerDeviceView extends FrameLayout {

    /**
     * This list is handed to the adapter at construction, and each clearing method also clears the
     * adapter explicitly.
     */
    ArrayList<RemoteDevice> devices;
    private ServerListAdapter adapter;
    private RelativeLayout contentLayout;
    private LinearLayout scanLayout;
    private ServerPullToRefreshView refreshView;
    private NoDeviceView noDeviceView;
    ServerDeviceEventListener eventListener;

    public interface ServerDeviceEventListener {
        void onDeviceAdded(RemoteDevice device);
        void onCleared();
    }

    public ServerDeviceView(Context context) {
        this(context, null, 0);
    }

    public ServerDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServerDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.link_device, this);

        contentLayout = (RelativeLayout) findViewById(R.id.link_server_deviceLayout);
        refreshView = (ServerPullToRefreshView) findViewById(R.id.link_server_pulltorefreshview);
        noDeviceView = (NoDeviceView) findViewById(R.id.link_server_nodevice);
        noDeviceView.setOnTouchListener(new ServerDeviceTouchListener(this));
        scanLayout = (LinearLayout) findViewById(R.id.link_server_device_scanLayout);

        ListView lvDevices = (ListView) findViewById(R.id.link_server_listView);

        refreshView.setOnHeaderRefreshListener(new ServerRefreshListener(this));

        devices = new ArrayList<RemoteDevice>();
        adapter = new ServerListAdapter(getContext(), devices);
        lvDevices.setAdapter(adapter);
        refreshView.setTarget(lvDevices);
        lvDevices.setOnItemClickListener(new ServerDeviceItemClickListener(this));
        scanLayout.setOnClickListener(new ServerQrClickListener(this));
    }

    final void resetDevices() {
        // The empty state is updated before the clear, so visibility follows the count before
        // clearing: with 3 devices, the content layout stays visible.
        updateEmptyState();
        devices.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        if (eventListener != null) {
            eventListener.onCleared();
        }
    }

    /**
     * 根据列表是否为空切换界面：有数据对应Content界面，无数据对应Empty界面
     */
    final void updateEmptyState() {
        if (devices.size() > 0) {
            contentLayout.setVisibility(VISIBLE);
            noDeviceView.hide();
        } else {
            noDeviceView.show();
            contentLayout.setVisibility(GONE);
        }
    }

    public void reset() {
        noDeviceView.hide();
        // Starting a refresh shows the header spinner and calls the refresh listener before the
        // list is emptied; contentLayout visibility is left as it is.
        refreshView.refresh();
        devices.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    public void clearDevices() {
        devices.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        // Here the empty state is updated after clearing, so the empty view is always shown.
        updateEmptyState();
    }

    /* 设置扫描按钮布局位置：2靠右，1水平居中 */
    @TargetApi(17)
    public void setScanLayoutPosition(int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout
                .getLayoutParams();
        // A value of 2 aligns the layout right and 1 centers it horizontally; any other value
        // leaves the params unchanged. removeRule exists only from API 17, so below that the old
        // rule is not removed.
        if (position == 2) {
            if(Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if(position == 1){
            if(Build.VERSION.SDK_INT >= 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        scanLayout.setLayoutParams(params);

    }

    /**
     * 设置对外事件接口监听器
     */
    public void setOnServerDeviceViewEventListener(ServerDeviceEventListener listener) {
        this.eventListener = listener;
    }

    public void addDevice(RemoteDevice device) {
        // The contains check runs outside the lock and again inside it. The lock is on the class
        // object, so it is shared by every instance.
        if (!devices.contains(device)) {
            synchronized (ServerDeviceView.class) {
                // double check
                if (!devices.contains(device)) {
                    // The sorted copy then replaces the list contents in place, which keeps the
                    // same list instance. Collections.sort needs RemoteDevice to be Comparable.
                    ArrayList<RemoteDevice> copy = (ArrayList<RemoteDevice>) devices
                            .clone();
                    copy.add(device);
                    Collections.sort(copy);
                    devices.clear();
                    devices.addAll(copy);
                    updateEmptyState();
                }
            }
        }
        // The adapter is notified even when the device was already present.
        adapter.notifyDataSetChanged();
    }
}

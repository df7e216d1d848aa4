/*
 * Binds RemoteDevice items to list rows that show the device's user name, a relative last-seen
 * label and an online indicator. Rows are reused through convertView. The label picks its format
 * from the number of whole seconds elapsed since lastSeen.
 */
package com.evrebex.liblink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.RemoteDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 主界面中，搜索到的服务器列表的适配器
 */
public class ServerListAdapter extends ArrayAdapter<RemoteDevice> {
	/**
	 * Thresholds in seconds, compared against the elapsed time in getView.
	 */
	private final long minuteSeconds = 60L;
	private final long hourSeconds = 60L * 60L;
	private final long daySeconds = 60L * 60L * 24L;
	private final long weekSeconds = 60L * 60L * 24L * 7L;

	/** 上下文环境 */
	private final Context context;
	/** 布局加载器 */
	private final LayoutInflater inflater;
	/** 设备列表 */
	private final ArrayList<RemoteDevice> items;

	/**
	 * 构造一个服务器列表适配器
	 * 
	 * @param context
	 *            上下文环境
	 * @param objects
	 *            设备列表
	 */
	public ServerListAdapter(Context context, ArrayList<RemoteDevice> objects) {
		super(context, R.layout.link_main_server_list_item, objects);

		this.context = context;
		inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The same list is passed to super, so changes made through the adapter are also seen
		// here.
		items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every view in it is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.link_main_server_list_item,
					parent, false);
		}

		RemoteDevice item = items.get(position);

		// 显示设备名字
		TextView name = (TextView) convertView
				.findViewById(R.id.link_main_server_item_name_textView);
		name.setText(item.getUserName());

		// 显示上一次连接时间
		TextView ip = (TextView) convertView
				.findViewById(R.id.link_main_server_item_ip_textView);
		Date lastSeen = item.lastSeen;
		String formattedTime;
		if (lastSeen != null) {
			Date currenttime = new Date();
			// Elapsed whole seconds. For example, 90 s gives a time of day as HH:mm, 3 days
			// (259200 s) gives the weekday name, and anything under 60 s, including a lastSeen in
			// the future, gives the just-now text.
			long timeDifference = (currenttime.getTime() - lastSeen.getTime()) / 1000L;
			if (timeDifference < minuteSeconds)
				formattedTime = context.getString(
						R.string.link_main_server_lasttime, "",
						context.getString(R.string.link_main_server_lasttime_justnow));
			else if (timeDifference < daySeconds) {
				// The format uses the default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				formattedTime = context.getString(
						R.string.link_main_server_lasttime,
						sdf.format(lastSeen), "");
			} else if (timeDifference < weekSeconds) {
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				formattedTime = context.getString(
						R.string.link_main_server_lasttime,
						sdf.format(lastSeen), "");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				formattedTime = context.getString(
						R.string.link_main_server_lasttime,
						sdf.format(lastSeen), "");
			}
		} else {
			formattedTime = context
					.getString(R.string.link_main_server_lasttime_never);
		}
		ip.setText(formattedTime);

		// 显示上锁状态
		ImageView lockState = (ImageView) convertView
				.findViewById(R.id.link_main_server_item_lock_state_imageView);
		// INVISIBLE rather than GONE keeps the row layout the same width whether or not the device
		// is online.
		if (item.isOnline())
			lockState.setVisibility(View.VISIBLE);
		else
			lockState.setVisibility(View.INVISIBLE);

		return convertView;
	}

}

/*
 * Inflates a notification button layout into this frame and shows or hides its count badge. The
 * first state comes from the cached exist_unread_info flag. While the view is attached to a
 * window, a MessageReceiver registered on the stored context updates the badge on new and read
 * message broadcasts. setHintCount only toggles visibility and never writes a number into the
 * text.
 */
package com.evrebex.liblink.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.CacheStore;

public class NotificationHintView extends FrameLayout {
	private Context context;
	private BroadcastReceiver receiver;
	private TextView countText;
	public NotificationHintView(Context context) {
		this(context, null, 0);
	}

	public NotificationHintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationHintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * A new receiver is registered on each attach and removed in onDetachedFromWindow with the
	 * same context, so registrations stay paired with the window lifetime.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		receiver = new MessageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrebex.link.ACTION_READ_MESSAGE");
		filter.addAction("com.evrebex.link.ACTION_NEW_MESSAGE");
		this.context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.context.unregisterReceiver(receiver);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.link_notification_button, this);
		countText = (TextView)findViewById(R.id.link_notification_count);
		refreshUnreadHint();
	}
	
	/**
	 * Only a true flag changes anything. A false flag leaves the badge at the visibility set in
	 * the inflated layout.
	 */
	private void refreshUnreadHint() {
		boolean existUnread = CacheStore.getBoolean("exist_unread_info", false);
		if (existUnread) {
			setHintCount(1);
		}
	}
	
	/**
	 * Any positive count shows the badge; zero or a negative count removes it from layout with
	 * GONE.
	 */
	public void setHintCount(int count) {
		if (count > 0) {
			countText.setVisibility(VISIBLE);
		} else {
			countText.setVisibility(GONE);
		}
	}
}

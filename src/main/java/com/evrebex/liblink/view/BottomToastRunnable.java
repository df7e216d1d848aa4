/*
 * Shows a message near the bottom center, 60 pixels above the edge, using one toast shared in
 * ToastHelper and guarded by ToastHelper.lock. The first run creates it with makeText. Later runs
 * reuse the same object.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

final class BottomToastRunnable implements Runnable{
	final Context context;
	final String message;
	final int duration;
	
	BottomToastRunnable(Context context, String message, int duration){
		this.context = context;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		synchronized (ToastHelper.lock) {  
            if (ToastHelper.toast == null) {  
                ToastHelper.toast = Toast.makeText(this.context, this.message, this.duration);
                ToastHelper.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
                ToastHelper.toast.show();  
            } else {
                // Reuse depends on ToastHelper.messageView being set once a toast exists. Gravity
                // is set again because CenterToastRunnable moves the same shared toast to the
                // center.
                ToastHelper.messageView.setText(this.message);
                ToastHelper.toast.setDuration(this.duration);
                ToastHelper.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
                ToastHelper.toast.show();
            }
        }
	}
}

/*
 * Shows a message centered on screen, using the same shared toast and the same lock as
 * BottomToastRunnable. The first run creates it. Later runs update its text and duration.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

final class CenterToastRunnable implements Runnable{
	final Context context;
	final String message;
	final int duration;
	
	CenterToastRunnable(Context context, String message, int duration){
		this.context = context;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		synchronized (ToastHelper.lock) {  
            if (ToastHelper.toast == null) {  
                ToastHelper.toast = Toast.makeText(this.context, this.message, this.duration);
                ToastHelper.toast.setGravity(Gravity.CENTER, 0, 0);
                ToastHelper.toast.show();  
            } else {
                // Gravity is reset on every run because BottomToastRunnable may have moved the
                // shared toast to the bottom.
                ToastHelper.messageView.setText(this.message);
                ToastHelper.toast.setDuration(this.duration);
                ToastHelper.toast.setGravity(Gravity.CENTER, 0, 0);
                ToastHelper.toast.show();
            }
        }
	}
}

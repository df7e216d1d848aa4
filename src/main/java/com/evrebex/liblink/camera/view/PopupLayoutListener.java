/*
 * Waits for the popup container's first real layout, then moves and resizes the window to its
 * final spot left of the anchor. It then stops listening and posts the delayed auto-dismiss check.
 */
package com.evrebex.liblink.camera.view;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evrebex.liblink.DisplayHelper;

class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final int[] location;
	final NetConditionPopup host;
	final View anchor;
	
	PopupLayoutListener(NetConditionPopup host, int[] location, View anchor){
		this.host = host;
		this.location = location;
		this.anchor = anchor;
	}

	@Override
	public void onGlobalLayout() {
		// Width 0 means the container is not laid out yet; the listener stays registered until a
		// nonzero width arrives.
		if (host.container.getWidth() != 0) {
			// 下面这行更新popupWindow的位置和大小
			host.popupWindow.update(location[0] - host.container.getWidth(), 
					DisplayHelper.screenHeight / 2 - host.container.getHeight() /2, 
					host.container.getWidth(), host.container.getHeight());
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}else{
				host.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			
			// The dismiss check runs 2500 ms after the final placement.
			anchor.postDelayed(new DismissRunnable(this), 2500);
		}
	}	

}

/*
 * A click handler for a MultiImageItemView that posts a RequestEvent carrying the item's image
 * path on the default EventBus. It acts only when a bitmap is loaded and the ready flag is set.
 */
package com.evrebex.liblink.view;

import android.view.View;

import com.evrebex.liblink.event.RequestEvent;

import de.greenrobot.event.EventBus;

class ImageItemClickListener implements View.OnClickListener {
	final MultiImageItemView imageView;
	ImageItemClickListener(MultiImageItemView view) {
		this.imageView = view;
	}
	@Override
	public void onClick(View view) {
		if (imageView.imageView.getImageBitmap() != null && imageView.ready) {
			// A paused item posts RETRY and clears both paused and ready, so later clicks are
			// ignored until ready is set again. Otherwise a SINGLE request is posted and the flags
			// stay unchanged.
			if(imageView.paused){
				imageView.paused = false;
				imageView.ready = false;
				RequestEvent event = new RequestEvent(
						RequestEvent.RequestType.RETRY);
				event.content = imageView.imagePath;
				EventBus.getDefault().post(event);
			}else{
				RequestEvent event = new RequestEvent(
						RequestEvent.RequestType.SINGLE);
				event.content = imageView.imagePath;
				EventBus.getDefault().post(event);
			}
		}
	}
	
}

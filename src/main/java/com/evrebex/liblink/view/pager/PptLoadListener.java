/*
 * Reacts to PptView image-load results by adjusting whichever page view is currently active,
 * ignoring the callback's position, and does nothing when the owner is detached or has no active
 * view.
 */
package com.evrebex.liblink.view.pager;

import android.graphics.RectF;

import com.evrebex.liblink.data.NamedBitmap;
import com.evrebex.liblink.input.ImageLoadPresenter;
import com.evrebex.liblink.util.BitmapUtils;

class PptLoadListener implements ImageLoadPresenter.ImageCallback
{
	final PptView owner;

	PptLoadListener(PptView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onImageReady(NamedBitmap result, int position)
	{
		if(!owner.detached && owner.activeView != null)
		{
			owner.activeView.setTransformEnabled(true);
		}
	}

	@Override
	public void onImageCancelled(String uri)
	{
		if(!owner.detached && owner.activeView != null)
		{
			owner.activeView.setTransferInitRect(new RectF(0, 0, owner.getWidth(), owner.getHeight()));
			owner.activeView.setCurrentPaintRect(BitmapUtils.getImageBounds(uri.substring("file://".length())));
		}
	}
}

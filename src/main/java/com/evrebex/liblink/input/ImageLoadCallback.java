package com.evrebex.liblink.input;

import android.graphics.Bitmap;
import android.view.View;

import com.evrebex.liblink.data.NamedBitmap;
import com.evrebex.liblink.slide.TaskManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

class ImageLoadCallback implements ImageLoadingListener {

    /**
     * startLoad makes a fresh callback for every load, so this starts false each time and is set
     * only when this load produced the slide's thumbnail.
     */
    private boolean usingCache;

    final ImageLoadPresenter presenter;

    ImageLoadCallback(ImageLoadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
        // While this is true, presenter.deliver only queues paths instead of starting a load.
        this.presenter.loading = true;
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason reason) {
        // Clearing this lets startLoad accept the same path again.
        this.presenter.loadingPath = null;
        // Out of memory: free the cache, show the thumbnail for a positive index, and post message
        // 291. LoadHandler turns that message into a retry of the full image 300 ms later.
        if (FailReason.FailType.OUT_OF_MEMORY == reason.getType()) {
            ImageLoader.getInstance().clearMemoryCache();
            if (!this.usingCache && this.presenter.index > 0) {
                this.presenter.deliver(this.presenter.manager.getThumbnailPath(this.presenter.index));
            }
            this.presenter.handler.sendEmptyMessageDelayed(291, 300L);
        } else if (!this.presenter.failed
                && !TaskManager.getInstance().getThumbnailPath(this.presenter.index).equals(uri.substring("file://".length()))) {
            // A broken full image is deleted and requested again.
            File bad = new File(uri.substring("file://".length()));
            // Only a regular file is deleted and re-requested, and the failed flag limits this to
            // one attempt until reset.
            if (bad.exists() && !bad.isDirectory()) {
                bad.delete();
                this.presenter.manager.requestImage(this.presenter.index);
            }
            if (!this.usingCache && this.presenter.index > 0) {
                this.presenter.deliver(this.presenter.manager.getThumbnailPath(this.presenter.index));
            }
            this.presenter.failed = true;
        }
        this.presenter.loadPending();
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
        // A result for a path other than the one being loaded is stale, so it is not shown and the
        // queued path is dropped.
        if (!uri.substring("file://".length()).equals(this.presenter.loadingPath)) {
            this.presenter.pendingPath = null;
        } else {
            if (uri.substring("file://".length()).equals(
                    this.presenter.manager.getThumbnailPath(this.presenter.index))) {
                this.usingCache = true;
            }
            this.presenter.loadingPath = null;
            if (this.presenter.callback != null) {
                // The bitmap keeps the full URI, including the prefix.
                this.presenter.callback.onImageReady(new NamedBitmap(bitmap, uri),
                        this.presenter.index);
            }
            this.presenter.loadPending();
        }
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
        // Loading state is left as it is; only the callback is told.
        if (this.presenter.callback != null) {
            this.presenter.callback.onImageCancelled(uri);
        }
    }
}

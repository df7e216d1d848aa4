/*
 * Shows the image for the current slide index through the shared ImageLoader, one load at a time.
 * deliver starts a load when idle and otherwise keeps the latest path in pendingPath, which
 * ImageLoadCallback later starts through loadPending. When the full image is missing, the
 * thumbnail is shown and the full image is requested from TaskManager. A later task change for
 * that slide reloads after 300 ms. Fields are package-private because ImageLoadCallback,
 * LoadHandler and ReloadRunnable read and write them.
 */
package com.evrebex.liblink.input;

import android.os.Handler;

import com.evrebex.liblink.data.NamedBitmap;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadPresenter implements TaskManager.SlideListener {

    public interface ImageCallback {

        void onImageReady(NamedBitmap bitmap, int position);

        void onImageCancelled(String uri);
    }

    /**
     * Delay before reloading after a task change.
     */
    private final int delayMs = 300;

    /**
     * The retry message; ImageLoadCallback and LoadHandler use the same literal.
     */
    private final int loadMessage = 291;

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the presenter must be
     * built on a thread that has one.
     */
    Handler handler;

    ImageCallback callback;

    /**
     * Set to -1 by reset; startLoad ignores any index of 0 or below.
     */
    int index;

    TaskManager manager;

    boolean loading;

    boolean failed;

    String loadingPath;

    String pendingPath;

    public ImageLoadPresenter(ImageCallback callback) {
        this.handler = new LoadHandler(this);
        this.manager = TaskManager.getInstance();
        this.callback = callback;
    }

    public void setIndex(int index) {
        this.index = index;
        loadCurrent();
    }

    public void reset() {
        // Drops a queued out-of-memory retry before clearing state.
        handler.removeMessages(loadMessage);
        index = -1;
        loading = false;
        pendingPath = null;
        loadingPath = null;
        failed = false;
    }

    // Uses the full image when present, else shows the thumbnail and requests the full image.
    private void loadCurrent() {
        String local = this.manager.getImagePath(this.index);
        if (ActivityUtils.fileExists(local)) {
            deliver(local);
        } else {
            deliver(this.manager.getThumbnailPath(this.index));
            this.manager.requestImage(this.index);
        }
    }

    void deliver(String uri) {
        // While a load runs, later calls overwrite this, so only the newest path waits.
        this.pendingPath = uri;
        if (!this.loading) {
            startLoad(this.pendingPath);
            this.pendingPath = null;
        }
    }

    private void startLoad(String uri) {
        synchronized (this) {
            // A path that is already loading is not started twice.
            if (this.loadingPath != null && this.loadingPath.equals(uri)) {
                return;
            }
            if (this.index <= 0) {
                return;
            }
            this.loadingPath = uri;
        }
        // ImageLoadCallback strips the prefix again before comparing paths.
        ImageLoader.getInstance().loadImage("file://" + uri, new ImageLoadCallback(this));
    }

    final void loadPending() {
        if (this.pendingPath != null) {
            String next = this.pendingPath;
            // Cleared before startLoad, so this entry is not started a second time from here.
            this.pendingPath = null;
            startLoad(next);
        }
        this.loading = false;
    }

    @Override
    public void onProgress(int value) {
    }

    @Override
    public void onTaskChanged(FileRecord task) {
        // ReloadRunnable reruns setIndex, which checks again whether the full image exists.
        if (this.manager.isSlideFile(this.index, task.path)) {
            this.handler.postDelayed(new ReloadRunnable(this), this.delayMs);
        }
    }
}

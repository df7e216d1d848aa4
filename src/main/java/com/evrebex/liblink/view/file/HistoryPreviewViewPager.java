/*
 * ViewPager that pages through a list of file paths, showing each path as a preview frame.
 * setFilesList installs a PreviewAdapter, which builds PreviewFrame pages, reuses at most one
 * removed frame, resets each page to a placeholder and calls loadPreview. loadPreview chooses the
 * route from MediaScanner.getFileCategory: images are decoded on the calling thread and shown
 * straight away, and every other category gets its thumbnail from a VideoThumbnailTask on the
 * thread pool. showPreview sets the bitmap and shows a play button for anything that is not an
 * image. Page changes go to a HistoryPageChangeListener, touches on the play button go to a
 * VideoPlayTouchListener, and an IllegalArgumentException from touch interception is swallowed.
 */
package com.evrebex.liblink.view.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.util.MediaScanner;

import java.util.LinkedList;
import java.util.List;

public class HistoryPreviewViewPager extends ViewPager {
    private final int cacheSize = 100;

    public enum TouchAction {TAP, SCROLL, VIDEO_PLAY_ACTION}
    public HistoryPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners(context);
    }

    public HistoryPreviewViewPager(Context context) {
        this(context, null);
    }

    public void setFilesList(List<String> history) {
        setAdapter(new PreviewAdapter(history));
    }

    private void setupListeners(Context context) {
        // The listener gets this pager so it can act on the pager itself when the page changes.
        setOnPageChangeListener(new HistoryPageChangeListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        // An IllegalArgumentException thrown by the base class is swallowed and the event counts
        // as not intercepted, so the child keeps the gesture.
        try{
            handled = super.onInterceptTouchEvent(event);
        }catch (IllegalArgumentException ex){

        }
        return handled;
    }

    private class PreviewAdapter extends PagerAdapter {
        /**
         * Holds at most one frame, because destroyItem only adds a frame when the list is empty.
         */
        private LinkedList<PreviewFrame> recycled;
        private List<String> files;

        public PreviewAdapter(List<String> files) {
            this.files = files;
            recycled = new LinkedList<PreviewFrame>();
        }

        @Override
        public int getCount() {
            // The list is read live, so files must not be null and the count follows the list's
            // current size.
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PreviewFrame itemView;

            if (!recycled.isEmpty()) {
                itemView = recycled.pollFirst();
            } else {
                itemView = new PreviewFrame(getContext());
            }

            // Resets a reused frame to the placeholder so the previous file's picture does not
            // show while the new preview loads.
            itemView.setPreviewResource(R.drawable.link_file_image);
            itemView.loadPreview(files.get(position));
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Only the first removed frame is kept; later ones are dropped and recreated when
            // needed.
            if (recycled.isEmpty()) {
                recycled.add((PreviewFrame) object);
            }
        }
    }

    /**
     * The view representing an item in the preview adapter.
     * <p/>
     * The view shows the preview image and, for videos, a play button.
     */
    class PreviewFrame extends FrameLayout {
        private b.a.a.a.d imageView;
        ImageView playButton;
        /**
         * Kept so that loading a new path into a reused frame can cancel a thumbnail load that is
         * still running for the old one.
         */
        private AsyncTask<?, ?, ?> thumbnailTask;

        public PreviewFrame(Context context) {
            super(context);
            imageView = new b.a.a.a.d(context);
            addView(imageView);

            FrameLayout.LayoutParams params;

            params = new FrameLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.link_uploaded_video_preview_play_button_size),
                    getResources().getDimensionPixelSize(R.dimen.link_uploaded_video_preview_play_button_size));
            params.gravity = Gravity.CENTER;

            playButton = new ImageView(context);
            playButton.setLayoutParams(params);
            playButton.setImageResource(R.drawable.link_uploaded_video_thumbnail_play_normal);
            // The listener gets both the frame and the owning pager.
            playButton.setOnTouchListener(new VideoPlayTouchListener(this, HistoryPreviewViewPager.this));
            addView(playButton);
        }

        public void setPreviewResource(int resId) {
            imageView.setImageResource(resId);
        }

        /**
         * Load the data necessary to display on this preview item.
         *
         * @param path the path of file to be previewed
         */
        public void loadPreview(String path) {
            if (thumbnailTask != null) {
                // With false the worker is not interrupted, but as a cancelled AsyncTask it
                // delivers onCancelled instead of onPostExecute, so the old result is not handed
                // on.
                thumbnailTask.cancel(false);
                thumbnailTask = null;
            }
            // Any category other than IMAGE, unknown ones included, goes down the thumbnail route.
            FileItem.FileCategory category = MediaScanner.getFileCategory(path);
            if (category == FileItem.FileCategory.IMAGE) {
                // Requests half the frame's size, for example 540x960 for a 1080x1920 frame; a
                // freshly created frame that has not been laid out yet reports 0 for both.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, getWidth() / 2, getHeight() / 2);
                showPreview(category, bitmap);
            }
            else {
                // The thread pool lets several thumbnails load in parallel instead of queuing on
                // AsyncTask's default serial executor.
                thumbnailTask = new VideoThumbnailTask(this, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Show the previewed file if loaded successfully
         *
         * @param category the category of the file, i.e. image or video
         * @param bitmap   the bitmap to show
         */
        final void showPreview(FileItem.FileCategory category, Bitmap bitmap) {
            // The play button is hidden only for images and shown for every other category.
            if (category == FileItem.FileCategory.IMAGE) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }

            imageView.setImageBitmap(bitmap);
        }

    }
}

package com.evrebex.liblink.view.file;

import android.view.MotionEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Play button of a video page: dims while pressed; a release on the button asks the screen to
 * play the video on the PC.
 */
class VideoPlayTouchListener implements View.OnTouchListener {
    final HistoryPreviewViewPager.PreviewFrame frame;
    final HistoryPreviewViewPager pager;

    VideoPlayTouchListener(HistoryPreviewViewPager.PreviewFrame frame, HistoryPreviewViewPager pager) {
        this.frame = frame;
        this.pager = pager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
                v.setAlpha(1f);
                if (event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                    EventBus.getDefault().post(HistoryPreviewViewPager.TouchAction.VIDEO_PLAY_ACTION);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return true;
    }
}

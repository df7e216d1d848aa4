/*
 * Maps a fling on the crop view to one of four rotation events, chosen by which axis dominates the
 * fling velocity, and posts it on the default EventBus.
 */
package com.evrebex.liblink.view.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrebex.liblink.event.CameraEvent;

import de.greenrobot.event.EventBus;

/**
 * 裁剪手势监听器
 * 处理快速滑动手势事件
 */
class CropGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final CropImageView cropView;

    CropGestureListener(CropImageView view) {
        this.cropView = view;
    }

    /**
     * A direction wins only when its speed is more than 1.5 times the other axis's, tested in the
     * order up, left, right, down. For velocityX -100 and velocityY -300 the ratio is 3, so the
     * zero-rotation event is posted. A purely vertical fling divides by zero, which for floats
     * gives an infinite ratio, so it still counts. Near-diagonal flings post nothing.
     */
    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // 检测不同方向的滑动手势
        if (velocityY < 0 && Math.abs(velocityY / velocityX) > 1.5) {
            // 向上滑动
            EventBus.getDefault().post(CameraEvent.CameraZeroRotationEvent);
        } else if (velocityX < 0 && Math.abs(velocityX / velocityY) > 1.5) {
            // 向左滑动
            EventBus.getDefault().post(CameraEvent.CameraOnceRotationEvent);
        } else if (velocityX > 0 && Math.abs(velocityX / velocityY) > 1.5) {
            // 向右滑动
            EventBus.getDefault().post(CameraEvent.CameraTriRotationEvent);
        } else if (velocityY > 0 && Math.abs(velocityY / velocityX) > 1.5) {
            // 向下滑动
            EventBus.getDefault().post(CameraEvent.CameraTwiceRotationEvent);
        }
        return super.onFling(start, end, velocityX, velocityY);
    }
}

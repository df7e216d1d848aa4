/*
 * Forwards touches from a whiteboard view to a pager, rewriting coordinates into the pager's frame
 * and turning the first forwarded event of each gesture into a DOWN. A TouchHandler on the
 * whiteboard is switched by configure between its default state and one that targets a given view.
 * needsDown is the shared state: release and pointer events set it, and onEvent and
 * handlePointerDown clear it. setTouchListener must be called before onEvent, handleRelease or
 * setTouchTarget, which use the handler without a null check.
 */
package com.evrebex.liblink.view.touch;

import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.callback.TouchHandler;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;
import com.evrebex.liblink.view.pager.BaseEditPager;

/**
 * 触摸事件调度器
 * 管理白板视图的触摸事件传递和处理
 */
public class TouchDispatcher {
    
    private PlainWhiteboardView touchView;
    private TouchHandler touchListener;
    private BaseEditPager hostView;
    /**
     * Stays true until a DOWN has been injected for the current gesture; it starts true, so the
     * first forwarded event becomes a DOWN.
     */
    private boolean needsDown = true;
    /**
     * Reused buffer for the pager's screen position, filled on each onEvent call.
     */
    private int[] location;
    
    public TouchDispatcher(BaseEditPager host) {
        hostView = host;
        location = new int[2];
    }
    
    /**
     * 设置触摸视图
     */
    public void setTouchView(PlainWhiteboardView view) {
        touchView = view;
        // The handler is attached only when both the view and the handler exist, so the two
        // setters can be called in either order.
        if (touchView != null && touchListener != null) {
            touchView.setOnTouchListener(touchListener);
            touchListener.configure(true, null);
        }
    }
    
    /**
     * 设置触摸监听器
     */
    public void setTouchListener(TouchHandler listener) {
        touchListener = listener;
        // Resets the handler to its default configuration; a null listener throws here.
        touchListener.configure(true, null);
        
        if (touchView != null) {
            touchView.setOnTouchListener(touchListener);
        }
    }
    
    /**
     * 设置是否需要捕获触摸
     */
    public void setCapturing(boolean capture) {
        if (touchListener != null) {
            // Capturing turns the handler's consume flag off. Releasing capture turns the flag on
            // and points the handler at the pager.
            touchListener.setConsumeTouch(!capture);
            if (!capture) {
                touchListener.configure(false, hostView);
            }
        }
    }
    
    /**
     * 处理触摸事件
     */
    public void onEvent(MotionEvent event) {
        // 如果触摸视图处于撤销状态，不处理
        if (touchView != null && touchView.canUndo()) {
            return;
        }
        
        // 获取宿主视图位置
        hostView.getLocationOnScreen(location);
        
        // 创建新的触摸事件
        MotionEvent newEvent = MotionEvent.obtain(event);
        // Raw screen coordinates minus the pager's screen origin give pager-local ones: a touch at
        // raw (300, 500) over a pager at (0, 200) arrives as (300, 300). Only the copy is changed,
        // so the caller's event keeps its coordinates.
        newEvent.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
        
        // 检查是否是释放事件
        if (newEvent.getAction() == MotionEvent.ACTION_UP ||
            newEvent.getAction() == MotionEvent.ACTION_CANCEL ||
            newEvent.getAction() == MotionEvent.ACTION_POINTER_UP ||
            newEvent.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
            // An end or pointer-up means the next forwarded event must start a new gesture as a
            // DOWN; the event itself is still forwarded. Actions are compared unmasked, so only
            // pointer indexes 0 and 1 match the pointer cases.
            needsDown = true;
        }
        // 检查是否是多指触摸
        else if (newEvent.getAction() == MotionEvent.ACTION_POINTER_2_DOWN ||
                 newEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            // newEvent is passed on, so the injected UP carries the host-local coordinates.
            handlePointerDown(newEvent);
            // A second finger ends the forwarded gesture with an injected UP, and the return keeps
            // the pointer event itself away from the pager.
            return;
        }
        // 处理普通事件
        else if (needsDown) {
            // The first event after a release is rewritten to DOWN whatever its action, and the
            // handler is pointed at the pager; a MOVE that arrives first therefore starts the
            // pager's gesture at that point.
            touchListener.configure(false, hostView);
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            needsDown = false;
        }
        
        // 分发事件
        hostView.onTouchEvent(newEvent);
    }
    
    /**
     * 处理触摸释放事件
     */
    public void handleRelease(MotionEvent event) {
        // The event is changed in place to raw screen coordinates and is not forwarded. On UP or
        // CANCEL, the next forwarded event becomes a DOWN and the handler returns to its default
        // configuration.
        event.setLocation(event.getRawX(), event.getRawY());
        
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
            event.getAction() == MotionEvent.ACTION_UP) {
            needsDown = true;
            touchListener.configure(true, null);
        }
    }
    
    /**
     * 设置触摸目标
     */
    public void setTouchTarget(View target) {
        // A null target returns the handler to its default configuration; otherwise the handler is
        // pointed at the given view.
        if (target == null) {
            touchListener.configure(true, null);
        } else {
            touchListener.configure(false, target);
        }
    }
    
    /**
     * 处理多指触摸按下
     */
    public void handlePointerDown(MotionEvent event) {
        MotionEvent upEvent = MotionEvent.obtain(event);
        upEvent.setAction(MotionEvent.ACTION_UP);
        hostView.onTouchEvent(upEvent);
        
        // needsDown stays false after the injected UP, so later events are forwarded unchanged
        // until a release event sets it again.
        needsDown = false;
        touchListener.configure(true, null);
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // Only the view references are dropped. onEvent and handlePointerDown need hostView, so
        // they must not be called after this.
        touchView = null;
        hostView = null;
    }
}

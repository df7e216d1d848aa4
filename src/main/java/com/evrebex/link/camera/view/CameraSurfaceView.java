/*
 * A SurfaceView that draws through a CameraPreviewManager. setCameraManager registers the manager
 * for surface callbacks and installs a touch listener, and each onDraw hands the canvas to the
 * manager and then schedules the next draw.
 */
package com.evrebex.link.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrebex.link.camera.CameraPreviewManager;

public class CameraSurfaceView extends SurfaceView{

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        enableDrawing();
        
        this.context = context;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSurfaceView(Context context) {
		this(context, null, 0);
	}
	/**
     * 不调用这个方法将会导致 onDraw() 不被调用
     */
	private void enableDrawing(){
		setWillNotDraw(false);
	}

	public void setCameraManager(CameraPreviewManager manager) {
		this.cameraManager = manager;
		SurfaceHolder surfaceHolder = this.getHolder();
		// The manager itself receives the surface's created, changed and destroyed events.
		surfaceHolder.addCallback(cameraManager);
		
		this.setOnTouchListener(new CameraSurfaceTouchListener(this));
		
	}
	
	CameraPreviewManager cameraManager;
	Context context;
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // cameraManager is null until setCameraManager runs, so it must be set before the first
        // draw. The following invalidate() requests another draw, which keeps redrawing
        // continuous.
        cameraManager.draw(canvas);
        
        invalidate();
    }
}

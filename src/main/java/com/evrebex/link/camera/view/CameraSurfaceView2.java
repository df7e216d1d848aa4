/*
 * A SurfaceView that hands its surface lifecycle and drawing to a CameraManager. setCameraManager
 * registers the manager as the holder callback, switches it to preview mode and installs a
 * CameraTouchListener. onDraw then delegates each frame to the manager.
 */
package com.evrebex.link.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.evrebex.link.camera.CameraManager;

/**
 * <p>Description: 摄像头SurfaceView</p>
 */
public class CameraSurfaceView2 extends SurfaceView {
	Context context ;
	public CameraSurfaceView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
		this.context = context ;
	}

	public CameraSurfaceView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSurfaceView2(Context context) {
		this(context, null, 0);
	}
	CameraManager cameraManager ;

	private void setupView() {
		setWillNotDraw(false); // 设置为false才会执行onDraw(Canvas c)绘制
		
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		getHolder().addCallback(this.cameraManager) ; //添加surface回调
		this.cameraManager.setPreviewMode(true);

		this.setOnTouchListener(new CameraTouchListener(this));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Invalidating inside onDraw schedules another draw, so drawFrame runs on every frame.
		// setCameraManager must be called before the first draw, because cameraManager starts
		// null.
		cameraManager.drawFrame(canvas);
		invalidate();
	}
}

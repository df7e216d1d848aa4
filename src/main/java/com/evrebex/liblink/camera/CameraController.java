/*
 * Drives the older android.hardware.Camera API for CameraControl through one shared instance, and
 * makes every camera call on a single HandlerThread. Most public methods only post a numbered
 * message; CameraHandler sends each one to a do* method, so commands run in the order they were
 * posted and off the caller's thread. A session needs openCamera and then startPreview, which
 * builds the parameters once; release ends the session and tears the thread down. Zoom, focus,
 * exposure and flash edit the shared parameters field under the instance lock and post it back to
 * the camera.
 */
package com.evrebex.liblink.camera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ProgressCallback;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.camera.FlashMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机控制器 4.x系统使用的
 */
@SuppressWarnings("deprecation")
public class CameraController implements CameraControl {

	private static CameraControl instance;
	private Camera camera;//相机实例
	private ProgressCallback listener;//回调接口
	private SurfaceHolder holder;//表面视图控制器
	private Parameters parameters = null;//系统参数
	private final int maxPreviewSize = 1440;//最大预览尺寸
	/**
	 * openCamera creates both of these and releaseCamera clears them. While handler is null, the
	 * posting methods do nothing.
	 */
	private CameraHandler handler;//通信消息处理实例
	private HandlerThread handlerThread;//消息线程
	private int exposureIndex;//曝光指数
	private int zoomIndex;//缩放指数
	private List<String> supportedFlashModes = null;//支持的闪光模式
	private boolean focusSupported = false;//自动对焦
	private boolean focusing = false;
	private boolean capturing = false;//拍照进行中
	private Parameters pendingParameters = null;//待定参数
	private boolean parametersLocked;
	/**
	 * previewReady is set after a successful start and cleared on release. previewFailed is set by
	 * notifyError or by a failed start, and openCamera clears it. getSizes waits until one of the
	 * two is true.
	 */
	private boolean previewReady;//预览就绪
	private boolean previewFailed;//预览失败
	private final Object previewLock = new Object();
	private FlashMode flashMode = FlashMode.OFF;
	private int displayOrientation;
	/**
	 * Holds one YCbCr 4:2:0 frame of width * height * 3 / 2 bytes; for example, 1280x720 gives
	 * 1,382,400 bytes.
	 */
	private byte[] previewBuffer;


	private CameraController() {
	}

	public static CameraControl getInstance() {
		if (instance == null) {
			synchronized (CameraController.class) {//同步
				if (instance == null) {
					instance = new CameraController();
				}
			}
		}

		return instance;
	}

	//开启相机
	@SuppressLint("NewApi")
	@Override
	public void openCamera(final int id, final int rotation) {
		// Acts only when no camera is held: it starts a new looper thread and posts the open
		// command, with id in arg1 and rotation in arg2.
		if (camera == null) {
			handlerThread = new HandlerThread("CameraBeforeLolipop");
			handlerThread.start();
			// Cleared first, so that a following getSizes waits for this attempt instead of
			// returning on an earlier failure.
			synchronized (previewLock) {
				previewFailed = false;
			}
			synchronized (this) {
				handler = new CameraHandler(handlerThread.getLooper());//消息线程
				handler.sendCommand(291, null, id, rotation);//打开相机
			}
		}
	}

	//执行打开相机
	@SuppressLint("NewApi")
	private void doOpenCamera(int id, int rotation) {
		int cameraCount;
			if((cameraCount = Camera.getNumberOfCameras())> 0) {//存在相机
				try {
					camera = Camera.open(id);//开启相机
					configureOrientation(id, rotation);
				} catch (RuntimeException e) {
					e.printStackTrace();
					notifyError(1);
					return;
				}
				if (camera == null) {
					notifyError(0);
				}
			}
			else
			{
				notifyError(0);
			}
	}

	//开启预览
	@Override
	public void startPreview(SurfaceHolder sh) {
		synchronized (this) {
			if (handler != null) {
				handler.sendCommand(296, sh);//开始预览
			}
		}
	}

	//执行开启预览
	private void doStartPreview(SurfaceHolder sh) {
		if (camera != null && handler != null) {//相机就绪
			try {
				holder = sh;
				parameters = initParameters();//初始化系统参数

				parameters = applyFlashMode(parameters, FlashMode.OFF);//关闭闪光
				applyParameters(parameters);//应用系统参数


				camera.setPreviewDisplay(holder);//设置预览视图
				camera.startPreview();//开启预览
				previewReady = true;
				synchronized (previewLock) {
					previewLock.notifyAll();
				}
			} catch (Exception e) {//特殊情况释放相机
				e.printStackTrace();
				if (camera != null) {
					stopPreviewSafely();
					releaseCamera();
				}
				synchronized (previewLock) {
					previewFailed = true;
					previewLock.notifyAll();
				}
			}
		}
	}


	@SuppressWarnings("deprecation")
    //数字放大
	@Override
	public void zoomIn(float value) {
		int zoomInd=0;
		int maxzoom;
		if(camera != null)
		{
			try {
				parameters = camera.getParameters();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}

			maxzoom = parameters.getMaxZoom();
			synchronized(this)
			{
				if(zoomIndex < maxzoom && handler != null)//没有达到最大缩放
				{
					zoomInd = ++zoomIndex;
					parameters.setZoom(zoomInd);
					handler.sendCommand(297, parameters);//设置参数
				}
			}
		}
	}

	//数字缩小
	@SuppressWarnings("deprecation")
	@Override
	public void zoomOut() {
		synchronized(this)
		{
			if(zoomIndex > 0 && camera != null && handler != null)//还可缩小
			{
				try {
					parameters = camera.getParameters();
				} catch (RuntimeException e) {
					e.printStackTrace();
					return;
				}

				parameters.setZoom(--zoomIndex);

				handler.sendCommand(297, parameters);//设置参数
			}
		}
	}

	//实时获取尺寸
	@Override
	public CameraDimensions getSizes() {
		// Blocks the caller until the preview has started or opening or starting has failed.
		synchronized (previewLock) {
			while (!previewReady && !previewFailed) {
				try {
					previewLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		CameraDimensions rs = new CameraDimensions();
		if (camera == null) {
			rs.pictureHeight = 0;
			rs.pictureWidth = 0;
			rs.previewWidth = 0;
			rs.previewHeight = 0;
		} else {
			try {
				rs.pictureHeight = camera.getParameters().getPictureSize().height;
				rs.pictureWidth = camera.getParameters().getPictureSize().width;

				//获取预览宽高
				rs.previewWidth = camera.getParameters().getPreviewSize().width;
				rs.previewHeight = camera.getParameters().getPreviewSize().height;
			} catch (RuntimeException e) {
				rs.pictureHeight = 0;
				rs.pictureWidth = 0;
				rs.previewWidth = 0;
				rs.previewHeight = 0;
			}

		}

		return rs;
	}

	//聚焦
	@SuppressWarnings("deprecation")
    @Override
	public void focusAt(float x, float y) {
		// Ignored while a capture is running, or when continuous-picture focus was not offered.
		// Switches to one-shot auto focus, which on this API focuses only when autoFocus is
		// called. Where the device supports areas, it sets a 300-unit focus square and a 450-unit
		// metering square at the touch point, each with the top weight of 1000.
		if (camera != null && capturing == false && focusSupported) {
			Rect rect = computeFocusRect(x, y, 1f);
			Rect meteringRect = computeFocusRect(x, y, 1.5f);
            synchronized(this)
            {
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);//自动对焦

            	if(parameters.getMaxNumFocusAreas() > 0)//自动对焦区域
            	{
            		List<Area> focusAreas = new ArrayList<Area>();
            		focusAreas.add(new Area(rect, 1000));

            		parameters.setFocusAreas(focusAreas);
            	}

            	if(parameters.getMaxNumMeteringAreas() > 0)//自动测光点
            	{
            		List<Area> areas = new ArrayList<Area>();
            		areas.add(new Area(meteringRect, 1000));

            		parameters.setMeteringAreas(areas);
            	}

				if (handler != null)
					handler.sendCommand(297, parameters);//设置参数
            }
		}
	}

	//自动对焦
	@SuppressWarnings("deprecation")
	@Override
	public void autoFocus(final AutoFocusCallback callback) {
		// A RuntimeException from camera.autoFocus on the handler thread is only logged as an
		// event.
		if (handler != null && !capturing && handler != null) {
			handler.sendCommand(298, callback);//聚焦
		}
	}


	//执行抓拍
	@SuppressWarnings("deprecation")
	@Override
	public void takePicture(int orientation, final PictureCallback cb) {
		// Runs doTakePicture on the handler thread, which ignores the request while a capture is
		// in progress.
		synchronized(this)
		{
			if (handler != null) {
				handler.sendCommand(292, cb, orientation);//拍照
			}
		}
	}

	//重启预览
	@Override
	public void restartPreview() {
		synchronized(this)
		{
			if (camera != null && handler != null) {
				handler.sendCommand(301, null);//重新应用系统参数
			}
		}
		capturing = false;
	}

	//重设系统参数
	private void reapplyParameters(){
		camera.stopPreview();
		synchronized (this) {
			try {
				camera.setParameters(parameters);
				camera.setDisplayOrientation(displayOrientation);
				camera.startPreview();
                 setExposure(0.0f);
			} catch (RuntimeException e) {
				EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(),
						"CameraActivity", "设置参数错误");
				e.printStackTrace();
			}
		}
	}

	//停止预览
	@SuppressWarnings("deprecation")
	@Override
	public void stopPreview() {
		capturing = false;
		synchronized (this) {
			if (camera != null && handler != null) {
				handler.sendCommand(294, null);//关闭预览
			}
		}
	}

	private void stopPreviewSafely() {
		try {
			camera.stopPreview();
		} catch (RuntimeException e) {
			EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(), "ERROR", "Camera release error");
			e.printStackTrace();
		}
	}

	//关闭相机
	@Override
	public void release() {
		pendingParameters = null;

		synchronized (this) {
			if (handler != null) {
				handler.sendCommand(295, null);//关闭相机
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			previewReady = false;
		}
		synchronized (this) {
			if (handlerThread != null) {
				handlerThread.quit();
				handlerThread = null;
				handler = null;
			}
			camera = null;
			previewBuffer = null;
			parameters = null;
			holder = null;
		}
	}

	/** 设置对焦区域和测光区域 **/
	@SuppressWarnings("deprecation")
	private Rect computeFocusRect(float xHit, float yHit, float multiply) {

		int pad = (int) (300 * multiply);

		int x = (int) (xHit / DisplayHelper.screenWidth * 2000 - 1000);// x and y
																// will be from
																// -1000 to 1000
		int y = (int) (yHit / DisplayHelper.screenHeight * 2000 - 1000);

		int left = clamp(x - pad / 2, -1000, 1000);
		int right = clamp(left + pad, -1000, 1000);
		int top = clamp(y - pad / 2, -1000, 1000);
		int bottom = clamp(top + pad, -1000, 1000);

		return new Rect(left, top, right, bottom);
	}

	private int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	/** 设置闪光模式 **/
	@Override
	public void setFlashMode(FlashMode mode) {
		synchronized(this)
		{
			this.flashMode = mode;
			synchronized(this)
			{
				if (handler != null) {
					handler.sendCommand(297, parameters);//设置参数
				}
			}
		}
	}

	/** 应用系统参数，首先要清空待设置参数 **/
	@SuppressWarnings("deprecation")
	private void applyParameters(Parameters params) {
		if (pendingParameters == null && !parametersLocked) {
			pendingParameters = params;
			try {
				camera.setParameters(pendingParameters);
			} catch (RuntimeException e) {
				EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(),
						"CameraActivity", "设置参数错误");
				e.printStackTrace();
			}
		} else {
			pendingParameters = params;
		}
	}

	/** 打开相机出错 **/
	private void notifyError(int type) {
		synchronized (previewLock) {
			previewFailed = true;
			previewLock.notifyAll();
		}
		if (listener != null)
			listener.onPercent(type);
	}

	/** 设置回调接口 **/
	@Override
	public void setListener(ProgressCallback cb) {
		listener = cb;
	}

	//抓拍动作
	@SuppressWarnings("deprecation")
	private void doTakePicture(int orientation, final PictureCallback pc){
		if (!capturing) {//没有拍照
			parameters = applyFlashMode(parameters, flashMode);//闪光模式
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(),
						"CameraActivity", "设置参数错误");
				e.printStackTrace();
			}
			capturing = true;
			try {//调用抓拍
				camera.takePicture(null, null, pc);
			} catch (Exception e) {
				capturing = false;
			}
		}
	}

	/** 设置曝光补偿 **/
	@SuppressWarnings("deprecation")
	public void setExposure(float value) {
		int ind = 0;
		int maxExposure, minExposure;

		if(camera == null || parameters == null) {
			return;
		}

		maxExposure = parameters.getMaxExposureCompensation();//最大曝光补偿
		minExposure = parameters.getMinExposureCompensation();
		if (value > 0) {
			ind = (int) (value * (minExposure - maxExposure) + 0.5);
		} else if (value < 0) {
			ind = (int) (value * (minExposure - maxExposure) - 0.5);
		}
		if (ind > maxExposure) {
			ind = maxExposure;
		}
		if (ind < minExposure) {
			ind = minExposure;
		}
		synchronized(this)
		{
			if(exposureIndex != ind && handler != null)
			{
				exposureIndex = ind;

				parameters.setExposureCompensation(ind);

				handler.sendCommand(297, parameters);//设置参数
			}
		}
	}

	/** 获取显示方向 **/
	@Override
	public int getDisplayOrientation() {
		return displayOrientation;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setPreviewCallback(PreviewCallback pb) {
		synchronized(this)
        {
        	if(camera != null && handler != null)
        		handler.sendCommand(299, pb);//预览回调
        }
	}

	//添加缓冲数据
	@Override
	public void addCallbackBuffer() {
		synchronized(this)
			{
				if (camera != null && handler != null)
					handler.sendCommand(300, null);//添加缓冲数据
			}
	}

	/** 设置显示的角度 **/
	private void configureOrientation(int camId, int rotation){
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camId, info);
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		// rotation参数为 0、1、2、3 分别表示 0、90、180、270 旋转角度
		int roundedDegrees = (rotation + 45) / 90 * 90;

		int rst;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rst = (info.orientation + degrees) % 360;
			rst = (360 - rst) % 360;  // compensate the mirror
		} else {  // back-facing
			rst = (info.orientation - degrees + 360) % 360;
		}

		displayOrientation = rst;
		if (camera != null)
			camera.setDisplayOrientation(rst);
	}

	/** 设置闪光模式 **/
	@SuppressWarnings("deprecation")
	private Parameters applyFlashMode(Parameters params, FlashMode mode) {
		if (supportedFlashModes != null && params != null) {
			switch (mode) {
			case AUTO: {
				if (supportedFlashModes.contains(Parameters.FLASH_MODE_AUTO))
					params.setFlashMode(Parameters.FLASH_MODE_AUTO);
				break;
			}
			case ON: {
				if (supportedFlashModes.contains(Parameters.FLASH_MODE_ON))
					params.setFlashMode(Parameters.FLASH_MODE_ON);
				break;
			}
			case OFF: {
				if (supportedFlashModes.contains(Parameters.FLASH_MODE_OFF))
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
			}

			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	/** 初始化相机参数 **/
	@SuppressWarnings("deprecation")
	private Parameters initParameters() {
		if (parameters == null) {
			//相机系统参数
			Parameters params = camera.getParameters();
			if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {//对焦模式
				params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//自动对焦
				focusSupported = true;
			} else {
				focusSupported = false;
			}

			Camera.Size size_preview;

			//根据屏幕分辨率来，选定最适合的图片尺寸
			size_preview = chooseSize(params.getSupportedPictureSizes(),
					DisplayHelper.screenWidth, DisplayHelper.screenHeight);
			// With no size at least 1080 high, the camera keeps its own picture size.
			if (size_preview == null) {
				size_preview = params.getPictureSize();
			}
			params.setPictureSize(
					size_preview.width, size_preview.height);


			//根据屏幕分辨率来选高宽比例预览
			size_preview = CameraSizeChooser.chooseSize(params.getSupportedPreviewSizes(),
					size_preview.width, size_preview.height);
			params.setPreviewSize(size_preview.width, size_preview.height);

			double rate = (double) size_preview.height / size_preview.width;//按预览宽高比例换算的视图宽度
			double vheight = DisplayHelper.screenWidth;
			int width = (int) (vheight * rate);

			params.setPreviewFormat(PixelFormat.YCbCr_420_SP);//YCbCr_420_SP格式预览

			previewBuffer = new byte[size_preview.width * size_preview.height * 3 / 2];

			params.setPictureFormat(ImageFormat.JPEG); //设置图片格式


			supportedFlashModes = params.getSupportedFlashModes();//闪光模式

			parameters = params;
		}
		return parameters;
	}

	/** 选取合适的照片大小 **/
	@SuppressLint("NewApi")
	private Size chooseSize(List<Size> sizes, int vWidth, int vHeight) {
		double ratio = (double) vWidth / vHeight;//屏幕宽高比例
		Size chosen = null;
		if (sizes != null) {
			double minHeightDiff = Double.MAX_VALUE;
			for (Size s : sizes) {//遍历图片大小
				if (Math.abs((double) s.width / s.height - ratio) > 0.2) {
					continue;
				}//选取宽高比例相同
				if (1080 <= s.height && Math.abs(s.height - vHeight) < minHeightDiff) {
					minHeightDiff = Math.abs(s.height - vHeight);//长度像素差取最小
					chosen = s;
				}
			}
			if (chosen == null) {//宽高比例不同
				for (Size s : sizes) {
					if (1080 <= s.height && Math.abs(s.height - vHeight) < minHeightDiff) {
						minHeightDiff = Math.abs(s.height - vHeight);//长度像素差取最小
						chosen = s;
					}
				}
			}
		}
		return chosen;
	}

	/**
	 * Bound to the looper of handlerThread, so handleMessage and every do* method run on that
	 * thread, one message at a time.
	 */
	private class CameraHandler extends Handler {

		public CameraHandler(Looper l) {
			super(l);
		}

		/**
		 * The first int goes to arg1 and the second to arg2. With one int, or with more than two,
		 * only arg1 is set. A null obj leaves obj unset.
		 */
		public void sendCommand(int what, Object obj, int... ints) {//消息
			Message m = Message.obtain();
			m.what = what;
			if (obj != null) {
				m.obj = obj;
			}
			if (ints.length == 2)
				m.arg2 = ints[1];
			if (ints.length > 0)
				m.arg1 = ints[0];
			sendMessage(m);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {//处理消息
			switch (msg.what) {
			case 291://打开相机
				doOpenCamera(msg.arg1, msg.arg2);
				break;
			case 296://开始预览
				doStartPreview((SurfaceHolder) msg.obj);
				break;
			case 294://关闭预览
				stopPreviewSafely();
				break;
			case 295://关闭相机
				releaseCamera();
				break;
			case 301://重新应用系统参数
				reapplyParameters();
				break;
			case 298://聚焦
				try {
					camera.autoFocus((AutoFocusCallback) msg.obj);
				} catch (RuntimeException e){
					EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(),
							"CameraActivity", "自动对焦错误");
				}
				break;
			case 292://拍照
				doTakePicture(msg.arg1, (PictureCallback) msg.obj);
				break;
			case 297://设置参数
				try {
					camera.setParameters((Camera.Parameters) msg.obj);
				} catch (RuntimeException e) {
					EventTracker.onEvent(RemoteControlBaseApplication.getApplicationContext(),
							"CameraActivity", "设置参数错误");
					e.printStackTrace();
				}
				break;
			case 299://预览回调
				if(msg.obj != null)
					camera.setPreviewCallbackWithBuffer((PreviewCallback) msg.obj);//预览回调(作为缓冲数据)
				break;
			case 300://添加缓冲数据
				camera.addCallbackBuffer(previewBuffer);
			default://默认
				break;
			}
		}
	}

}

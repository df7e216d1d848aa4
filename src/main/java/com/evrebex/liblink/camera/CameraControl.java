/*
 * Declares the camera operations that the capture modes receive: opening, starting, restarting and
 * stopping preview, touch focus, zoom, flash, taking pictures, buffered preview callbacks and
 * release. CameraController implements it on the older Camera API.
 */
package com.evrebex.liblink.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.evrebex.liblink.callback.ProgressCallback;
import com.evrebex.liblink.view.camera.FlashMode;

public interface CameraControl {
    void zoomIn(float value);
    void focusAt(float x, float y);
    void openCamera(int cameraType, int screenRotation);//采集画面
    void takePicture(int orientation, Camera.PictureCallback cbPicture);//拍照
    void autoFocus(Camera.AutoFocusCallback cb);//自动对焦
    void setPreviewCallback(Camera.PreviewCallback pb);//预览回调
    void startPreview(SurfaceHolder sh);//开始预览
    void setListener(ProgressCallback cb);//进度回调
    void setFlashMode(FlashMode mode);//闪光
    void zoomOut();
    CameraDimensions getSizes();//尺寸
    void restartPreview();//重启预览
    void stopPreview();//预览关闭
    void release();//释放相机
    public int getDisplayOrientation();//显示方向
    /**
     * Takes no argument, because the implementation requeues a buffer that it owns.
     */
    void addCallbackBuffer();
}

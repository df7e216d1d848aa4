package com.evrebex.link.camera;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.camera.CameraPreview;
import com.evrebex.liblink.util.PathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = JpegCameraShadow.class)
public class PhotoModesTest {

    @Test
    public void normalDocumentAndColourModesEachSaveTheirPictureInTheCameraFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayHelper.initScreenMetrics(activity);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        for (int mode = 2; mode <= 4; mode++) {
            final BlockingQueue<String> saved = new LinkedBlockingQueue<String>();
            PreviewCamera camera = new PreviewCamera(activity, 0);
            camera.setCameraCallback(new CameraPreview.CameraCallback() {
                public void onCaptureComplete() {
                    saved.add("");
                }

                public void onImageSaved(String path) {
                    saved.add(path);
                }

                public void onFocusStart() {
                }

                public void onFocusEnd() {
                }

                public void onValidCorner(PathConfig.StabilityLevel level) {
                }

                public void onCameraOpenedCallback() {
                }

                public void onCameraClosedCallback() {
                }
            });
            camera.changeCameraId(mode);
            camera.surfaceCreated(new SurfaceView(activity).getHolder());
            // The shutter, as NewCameraActivity presses it.
            camera.stopCapture();
            camera.onCaptureResult(0);
            String path = saved.poll(10, TimeUnit.SECONDS);
            assertTrue("mode " + mode, path != null && path.startsWith(PathConfig.CAMERA_DIR));
            assertTrue("mode " + mode, new File(path).length() > 0);
            camera.surfaceDestroyed(null);
            // The release runs on the camera thread; the next open must come after it.
            Thread.sleep(500);
        }
    }
}

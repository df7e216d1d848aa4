package com.evrebex.liblink.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;

import com.evrebex.liblink.event.ScanEvent;
import com.evrebex.liblink.util.BitmapCache;
import com.evrebex.liblink.util.FileNameUtils;
import com.evrebex.liblink.util.PathConfig;
import com.norreria.app.paperscan.util.HexinImageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * A photo mode: takes the picture, saves it under the camera folder and lets the subclass
 * enhance it; document and colour modes also detect the paper on preview frames.
 */
public abstract class BaseCameraController implements CaptureModeActions {
    protected Context context;
    protected CameraControl camera;
    protected HexinImageTools imageTools;
    /** Set by CameraPreview; receives the saved path. */
    CameraPreview preview;
    private String photoPath;
    volatile boolean detecting;

    public BaseCameraController(Context context, CameraControl camera) {
        this(context, camera, null);
    }

    public BaseCameraController(Context context, CameraControl camera, HexinImageTools imageTools) {
        this.context = context;
        this.camera = camera;
        this.imageTools = imageTools;
    }

    public void applyPreviewSize(CameraDimensions cd) {
        if (imageTools != null) {
            imageTools.setPriveiwRotation(camera.getDisplayOrientation());
        }
    }

    /** Processes the picture just taken; false means it failed. */
    protected abstract boolean runCapture();

    /** Crops to the given corners (picture pixels); false means it failed. */
    protected abstract boolean runDetect(Point[] ps);

    protected void onBitmapReady(Bitmap bmp) {
    }

    /** Hands the JPEG to the image tools, whose enhance calls read it back. */
    protected void onJpegData(byte[] data) {
        if (imageTools != null) {
            imageTools.detectPaperJpeg(data);
        }
    }

    /** Starts paper detection on preview frames. */
    public void resumeCapture() {
        if (imageTools != null && !detecting) {
            detecting = true;
            camera.addCallbackBuffer();
            camera.setPreviewCallback(new DetectFrameCallback());
        }
    }

    public void stopCapture() {
        detecting = false;
    }

    /** Crops and enhances in the background, then tells the screen to show the result. */
    public void detectPoints(Point[] ps) {
        new DetectThread(ps).start();
    }

    /** Writes the processed picture over the saved photo and keeps it for the editor as "enhance". */
    protected boolean enhanceAndSave(byte[] pic) {
        if (pic != null) {
            BitmapCache.getInstance().put("enhance", BitmapFactory.decodeByteArray(pic, 0, pic.length));
        }
        return pic != null && photoPath != null && writeFile(pic, photoPath);
    }

    /** Keeps the cropped picture for CropManager.enhance. */
    protected boolean enhanceAndCut(byte[] pic) {
        if (pic == null) {
            return false;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        if (bmp == null) {
            return false;
        }
        BitmapCache.getInstance().put("enhance_cut", bmp);
        onBitmapReady(bmp);
        return true;
    }

    @Override
    public void reset() {
        resumeCapture();
    }

    /** Takes a picture; orientation is the device's quarter-turn index. */
    @Override
    public void setStatus(int orientation) {
        stopCapture();
        camera.takePicture(orientation, new JpegCallback());
    }

    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            resumeCapture();
        } else {
            stopCapture();
        }
    }

    final void onPicture(byte[] data) {
        onJpegData(data);
        File dir = new File(PathConfig.CAMERA_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        photoPath = PathConfig.CAMERA_DIR + FileNameUtils.createFileName();
        boolean ok = data != null && writeFile(data, photoPath) && runCapture();
        if (ok) {
            // The editor's loader reads the photo as taken from the cache by its path.
            BitmapCache.getInstance().put(photoPath, BitmapFactory.decodeByteArray(data, 0, data.length));
        }
        if (preview != null) {
            preview.notifyImageSaved(ok ? photoPath : "");
        }
    }

    private static boolean writeFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class JpegCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            onPicture(data);
        }
    }

    private class DetectFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (detecting && data != null) {
                imageTools.detectPaper(data);
                EventBus.getDefault().post(ScanEvent.DETECT_PAPER);
            }
            cam.addCallbackBuffer(data);
        }
    }

    private class DetectThread extends Thread {
        private final Point[] points;

        DetectThread(Point[] points) {
            this.points = points;
        }

        @Override
        public void run() {
            if (runDetect(points)) {
                EventBus.getDefault().post(ScanEvent.NHANCE_XX_FOR_CUT);
            }
        }
    }
}

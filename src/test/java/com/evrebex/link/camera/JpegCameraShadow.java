package com.evrebex.link.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera with the sizes CameraController asks for (a picture size at least 1080
 * high) and a real one-colour JPEG of the picture size as the picture.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    /** The picture sizes the camera offers; Robolectric's own default picture size is 1280x960. */
    static String pictureSizes = "1920x1080";

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("preview-size-values", "1920x1080,640x480");
        parameters.set("focus-mode-values", "continuous-picture,auto");
        parameters.set("flash-mode-values", "off,on,auto");
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2080E0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), null);
    }
}

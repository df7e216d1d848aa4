package com.evrebex.link.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.activities.SingleImageUploadAndViewerActivity;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.link.R;
import com.evrebex.link.activities.NewCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera screen's photo job, driven by its own buttons; the device is JpegCameraShadow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoModesTest {
    public static final int CAMERA_COLOUR = 0xFF2080E0;
    static FakePc pc;

    @Test
    public void shutterShowsThePhotoWhichIsRetakenRotatedCroppedAndUploadedToThePc() throws Exception {
        NewCameraActivity camera = open();
        View taken = camera.findViewById(R.id.link_camera_taken_picture_container);
        View live = camera.findViewById(R.id.link_camera_photograph_view);

        // The shutter: the photo is saved in the camera folder and the taken view shows it.
        shoot(camera);
        assertEquals(View.INVISIBLE, live.getVisibility());
        assertTrue(near(CAMERA_COLOUR, shown(camera)));

        // Retake: back to live capture.
        click(camera, R.id.link_camera_rephotograph_button);
        assertEquals(View.INVISIBLE, taken.getVisibility());
        assertEquals(View.VISIBLE, live.getVisibility());

        // Upload: the viewer sends the photo over act 12, then opens it on the PC (act 11).
        File photo = shoot(camera);
        click(camera, R.id.link_camera_upload_button);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload(camera));

        // Edit: a quarter turn and the crop frame (2/3 of each side) on the 1920x1080 photo, then upload the edited copy.
        click(camera, R.id.link_camera_rephotograph_button);
        shoot(camera);
        click(camera, R.id.link_camera_edit_button);
        click(camera, R.id.link_camera_rotate_button);
        click(camera, R.id.link_camera_cut_button);
        click(camera, R.id.link_camera_multi_used_button);
        click(camera, R.id.link_camera_multi_used_button);
        byte[] edited = upload(camera);
        Bitmap received = BitmapFactory.decodeByteArray(edited, 0, edited.length);
        // Within the rounding of screen to photo pixels.
        assertEquals(1080 * 2 / 3, received.getWidth(), 8);
        assertEquals(1920 * 2 / 3, received.getHeight(), 8);
    }

    /** The camera screen with the device's part set up: permission, free storage, a back camera, a surface. */
    public static NewCameraActivity open() throws Exception {
        pc = new FakePc();
        // Logged in to a 3.1 PC: uploads go over act 12.
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
        SurfaceView surface = camera.findViewById(R.id.link_camera_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        return camera;
    }

    /** Presses the shutter and waits for the taken view; returns the new photo in the camera folder. */
    public static File shoot(Activity camera) throws Exception {
        File folder = new File(PathConfig.CAMERA_DIR);
        List<String> before = folder.list() == null ? new ArrayList<String>() : Arrays.asList(folder.list());
        camera.findViewById(R.id.link_camera_take_picture_button).performClick();
        View taken = camera.findViewById(R.id.link_camera_taken_picture_container);
        for (int i = 0; i < 100 && taken.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, taken.getVisibility());
        for (String name : folder.list()) {
            if (!before.contains(name)) {
                return new File(folder, name);
            }
        }
        throw new AssertionError("no photo saved");
    }

    /** Opens the viewer the camera started and takes its upload as the PC; returns the bytes received. */
    public static byte[] upload(Activity camera) throws Exception {
        Intent viewer = null;
        for (int i = 0; i < 100 && viewer == null; i++) {
            idle();
            viewer = shadowOf(camera).getNextStartedActivity();
        }
        assertEquals(SingleImageUploadAndViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Robolectric.buildActivity(SingleImageUploadAndViewerActivity.class, viewer).setup();
        byte[] received = FakePc.receiveUpload(pc.next(12, 1).getString("transmitID"));
        idle();
        assertNotNull(pc.next(11, 0));
        return received;
    }

    public static void click(Activity camera, int id) throws Exception {
        camera.findViewById(id).performClick();
        idle();
    }

    /** The colour at the centre of the screen, two frames after the last change (the photo view draws from its second frame). */
    public static int shown(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(frame));
        screen.draw(new Canvas(frame));
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /** Equal within JPEG's error. */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    public static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch going down at the first point and through the others. */
    public static void tap(View view, int... xy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }
}

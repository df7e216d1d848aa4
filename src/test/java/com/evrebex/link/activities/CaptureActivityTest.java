package com.evrebex.link.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.evrebex.liblink.model.LinkConfig;
import com.evrebex.liblink.util.ConfigParser;
import com.evrebex.link.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void previewFrameWithQrCodeReturnsItsTextForTheConnectScreen() throws Exception {
        String pc = InetAddress.getLoopbackAddress().getHostAddress();
        String qr = "{\"serial\":\"SN-7\",\"ips\":[\"" + pc + "\"],\"networkSsid\":\"Office\"}";
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.capture_preview)).getHolder());

        // One NV21 preview frame showing the code.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        activity.onPreviewFrame(frameWithQr(qr, size.width, size.height), camera);

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String text = shadowOf(activity).getResultIntent().getExtras().getString("result");
        assertEquals(qr, text);

        // The connect screen parses the text into the PC addresses it asks with cmd 4.
        LinkConfig config = ConfigParser.parseConfig(text);
        assertArrayEquals(new String[]{pc}, config.ips);
        assertEquals("SN-7", config.serial);
        assertEquals("Office", config.networkSsid);
    }

    private static byte[] frameWithQr(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}

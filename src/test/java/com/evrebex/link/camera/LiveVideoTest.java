package com.evrebex.link.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.link.R;
import com.evrebex.link.activities.NewCameraActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveVideoTest.FrameCamera.class)
public class LiveVideoTest {

    /** The camera keeps the preview callback the stream installs, so the test can hand it frames. */
    @Implements(Camera.class)
    public static class FrameCamera extends JpegCameraShadow {
        static volatile FrameCamera streaming;

        @Implementation
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
            super.setPreviewCallbackWithBuffer(callback);
            streaming = callback == null ? null : this;
        }
    }

    @Test
    public void videoModeAsksThePcThenStreamsLengthPrefixedH264To7994AndStops() throws Exception {
        ServerSocket pcStream = new ServerSocket(7994, 1, InetAddress.getByName("127.0.0.1"));
        pcStream.setSoTimeout(5000);
        // Robolectric has no H.264 encoder: an AVC encoder entry, and a codec that passes frames through.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setIsEncoder(true).setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 22, 1 << 22, (in, out) -> out.put(in)));

        NewCameraActivity activity = PhotoModesTest.open();
        FakePc pc = PhotoModesTest.pc;
        // A tap on the video label moves the mode bar to mode 1.
        PhotoModesTest.tap(activity.findViewById(R.id.link_camera_video_mode), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A server older than 3.0 gets the upgrade dialog instead of a stream.
        RemoteControlBaseApplication.sIsLowServerVersion = true;
        activity.findViewById(R.id.link_camera_take_picture_button).performClick();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.link_camera_serverversion_low), shadowOf(upgrade).getTitle());
        upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RemoteControlBaseApplication.sIsLowServerVersion = false;

        // The shutter asks the PC with act 7 cmd 1 {width, height, rotation}.
        activity.findViewById(R.id.link_camera_take_picture_button).performClick();
        JSONObject start = pc.next(7, 1);
        assertNotNull(start);
        int width = start.getInt("width"), height = start.getInt("height");
        assertTrue(width > 0 && height > 0);
        assertEquals(0, start.getInt("rotation"));

        // The PC's echo: the phone connects to 7994 and sends each H.264 unit as [length:4 LE][data].
        FakePc.reply("{\"act\":7,\"cmd\":1}");
        Socket socket = pcStream.accept();
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // A preview frame that the pass-through codec hands back as SPS + PPS.
        byte[] frame = new byte[width * height * 3 / 2];
        System.arraycopy(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68}, 0, frame, 0, 11);
        for (int i = 0; i < 100 && in.available() == 0; i++) {
            if (FrameCamera.streaming != null) {
                for (int n = 0; n < 3; n++) {
                    FrameCamera.streaming.invokePreviewCallback(frame);
                }
            }
            Thread.sleep(50);
        }
        byte[] length = new byte[4];
        in.readFully(length);
        assertEquals(6, (length[0] & 0xff) | (length[1] & 0xff) << 8 | (length[2] & 0xff) << 16 | length[3] << 24);
        in.readFully(length); // the SPS: start code, then its NAL header
        assertEquals(0x67, in.read());

        // Under 20 frames in the first 4 s: the "network unstable" prompt.
        TextView prompt = activity.findViewById(R.id.link_camera_network_prompt);
        for (long end = System.currentTimeMillis() + 8000; prompt.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.link_camera_stream_network_unstable), prompt.getText().toString());

        // The stop button sends act 7 cmd 2; the PC's cmd 2 closes the stream.
        activity.findViewById(R.id.link_camera_stop_button).performClick();
        assertNotNull(pc.next(7, 2));
        assertEquals(View.GONE, prompt.getVisibility());
        FakePc.reply("{\"act\":7,\"cmd\":2}");
        while (in.read(frame) != -1) {
        }
        pcStream.close();
    }
}

package com.evrebex.liblink.screen;

import static org.junit.Assert.assertTrue;

import com.evrebex.liblink.callback.StepListener;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.link.FakePc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

    @Test
    public void lengthPrefixedNalUnitsOn7993ReachTheDecoder() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
        H264JNI.getInstance("remote_screen").init(1920, 1080);
        final CountDownLatch firstFrame = new CountDownLatch(1);
        ScreenManager manager = ScreenManager.getInstance();
        manager.setStatsListener(new StepListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onStep(int step) {
            }

            @Override
            public void onFinish() {
                firstFrame.countDown();
            }
        });
        manager.startStreaming();

        // The PC connects to the phone's 7993 and sends [length incl. header:4 low byte first][NAL].
        Socket pc = FakePc.retry(() -> new Socket(loopback, 7993));
        OutputStream out = pc.getOutputStream();
        out.write(new byte[]{12, 0, 0, 0, 0, 0, 0, 1, 0x65, 1, 2, 3});
        out.flush();
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        pc.close();
        manager.release();
    }
}

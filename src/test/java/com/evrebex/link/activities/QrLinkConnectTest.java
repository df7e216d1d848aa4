package com.evrebex.link.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evrebex.liblink.activities.HomeActivity;
import com.evrebex.liblink.link.FakePc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A https://oss1.vendor.example/link/qrscan?qr=... link opens the connect screen, which asks the
 * PC named in the QR content (cmd 4), takes the PC whose qrcodeid is the code's serial, and logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLinkConnectTest {

    @Test
    public void qrLinkConnectsToThePcItNames() throws Exception {
        FakePc pc = new FakePc();
        try {
            String qr = "{\"serial\":\"SN-7\",\"ips\":[\"127.0.0.1\"]}";
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://oss1.vendor.example/link/qrscan?qr="
                    + Uri.encode(qr))).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(RemoteControlActivity.class.getName(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(link, 0).activityInfo.name);
            RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class, link).setup().get();

            assertNotNull("no cmd 4 to the QR code's address", pc.next(1, 4));
            FakePc.reply("{\"act\":1,\"cmd\":24,\"uid\":\"pc-1\",\"qrcodeid\":\"SN-7\",\"name\":\"StandInPC\","
                    + "\"ver\":\"3.2\",\"need_password\":0}");
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject login = pc.next(1, 1);
            assertNotNull("no login", login);
            FakePc.reply("{\"act\":1,\"cmd\":22,\"result\":1,\"uid\":\"pc-1\",\"session\":\"s1\",\"ver\":\"3.2\","
                    + "\"width\":1920,\"height\":1080}");
            final Intent[] home = new Intent[1];
            FakePc.runUntil(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        } finally {
            pc.close();
        }
    }
}

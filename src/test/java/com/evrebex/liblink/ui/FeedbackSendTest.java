package com.evrebex.liblink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrebex.liblink.link.FakePc;
import com.evrebex.link.activities.PreferenceSettingsActivity;
import com.renvivex.log.loglib.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Feedback: the zipped log and then the report are posted to feedback.example (HTTP stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {

    private static File received(String suffix) {
        File[] files = new File("target/stand-in/data/received").listFiles();
        File found = null;
        for (int i = 0; files != null && i < files.length; i++) {
            // Newest wins: names start with the time they arrived.
            if (files[i].getName().contains(suffix) && (found == null || files[i].getName().compareTo(found.getName()) > 0)) {
                found = files[i];
            }
        }
        return found;
    }

    @Test
    public void feedbackWithTextArrivesWithZippedLog() throws Exception {
        LogUtil.error("FeedbackSendTest", "a log line for today's archive");
        Thread.sleep(300);
        long start = System.currentTimeMillis();
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        // Item 3 of the common channel's list is feedback.
        activity.onItemClick(null, null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackFragment feedback = (FeedbackFragment) activity.mainFragment;
        // No text: the send button stays off.
        assertFalse(feedback.commitButton.isEnabled());
        feedback.contentEdit.setText("The touch pad lags");
        feedback.phoneEdit.setText("13800138000");
        assertTrue(feedback.commitButton.isEnabled());
        feedback.commitButton.performClick();

        File[] report = new File[1];
        FakePc.runUntil(() -> {
            File last = received("feedback.example_api_feedback");
            report[0] = last != null && Long.parseLong(last.getName().split("-")[0]) >= start ? last : null;
            return report[0] != null;
        });
        String body = new String(Files.readAllBytes(report[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("content=The+touch+pad+lags"));
        assertTrue(body, body.contains("phone=13800138000"));
        // The report names the log archive uploaded just before it.
        File log = received("feedback.example_api_log_");
        String logName = log.getName().substring(log.getName().indexOf("_api_log_") + "_api_log_".length());
        assertTrue(body, body.contains("log=" + logName));
        byte[] zip = Files.readAllBytes(log.toPath());
        assertEquals('P', zip[0]);
        assertEquals('K', zip[1]);
    }
}

package com.evrebex.liblink.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.liblink.util.PathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The legacy update check against the version file the HTTP stand-in serves for updates.example.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final String VERSION_FILE = "target/stand-in/data/updates.example/app/version.html";

    private static class Outcome implements UpdateChecker.UpdateCallback {
        String result;
        ServerInfo info;

        public void onUpdateAvailable(ServerInfo serverInfo) {
            result = "update";
            info = serverInfo;
        }

        public void onUpToDate() {
            result = "latest";
        }

        public void onCheckFailed() {
            result = "failed";
        }

        public void onNoNetwork() {
            result = "offline";
        }
    }

    private static Outcome check(String versionFile) throws Exception {
        Files.write(Paths.get(VERSION_FILE), versionFile.getBytes(StandardCharsets.UTF_8));
        Outcome outcome = new Outcome();
        UpdateChecker.getInstance(RuntimeEnvironment.getApplication()).check(outcome);
        for (int i = 0; i < 100 && outcome.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return outcome;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get(VERSION_FILE));
        try {
            offerAndDownload();
        } finally {
            Files.write(Paths.get(VERSION_FILE), served);
        }
    }

    private void offerAndDownload() throws Exception {
        // The app is versionCode 1: the same version is not offered.
        String url = "http://updates.example/app/link.apk";
        assertEquals("latest", check("{\"versionCode\":\"1\",\"versionName\":\"1.0\",\"url\":\"" + url
                + "\",\"md5\":\"0\"}").result);

        Outcome newer = check("{\"versionCode\":\"2\",\"versionName\":\"1.1(beta)\",\"url\":\"" + url
                + "\",\"md5\":\"0\"}");
        assertEquals("update", newer.result);
        assertEquals(2, newer.info.versionCode);
        assertEquals("1.1(beta)", newer.info.version);

        // The update dialog's install button starts the download service with the apk's address.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UpdateApplicationService.class).putExtra("key_appname", newer.info.url);
        UpdateApplicationService service = Robolectric.buildService(UpdateApplicationService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        File apk = new File(PathConfig.DOWNLOAD_DIR, "link.apk");
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/http-server/data/updates.example/app/link.apk")),
                Files.readAllBytes(apk.toPath()));
    }
}

package com.evrebex.liblink.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrebex.liblink.callback.LoadCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.JsonCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the manager's System.currentTimeMillis follows the shadow clock.
@Config(instrumentedPackages = {"com.evrebex.liblink.manager"})
public class HeartBeatTimeoutTest {

    @Test
    public void sixtySecondsOfSilenceFirstLogsInSilentlyToTheSavedHostThenRetriesVisibly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerListManager servers = ServerListManager.getInstance(app);
        ConnectManager.getInstance().init(app);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        ConnectManager.getInstance().saveHost(host, "secret");
        // The saved host is this phone, so its own receiver sees the login request.
        final BlockingQueue<JsonCommand> requests = new LinkedBlockingQueue<JsonCommand>();
        CommandManager.getInstance().setLoadCallback(new LoadCallback() {
            @Override
            public void onLoaded(JsonCommand command) {
                requests.add(command);
            }
        });
        // No default host, so the heartbeats the task sends don't come back as PC traffic.
        CommandManager.getInstance().setDefaultHost(null);
        HeartBeatManager heartBeat = HeartBeatManager.getInstance();
        try {
            HeartBeatManager.HeartBeatTask task = heartBeat.new HeartBeatTask();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
            task.run();
            // Anything from the PC within the minute keeps the link.
            task.onTrigger();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
            task.run();
            assertFalse(heartBeat.isSilent());

            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            task.run();
            assertTrue(heartBeat.isSilent());
            JsonCommand login = requests.poll(5, TimeUnit.SECONDS);
            assertNotNull(login);
            assertTrue(login.getCmd() == 1 && "secret".equals(login.getParams().get("password")));
            // The next beat leaves the silent attempt to finish.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            task.run();
            assertTrue(heartBeat.isSilent());

            // Still silent a minute later: the visible reconnect takes over.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            task.run();
            assertFalse(heartBeat.isSilent());
            assertTrue(heartBeat.isReconnecting());
        } finally {
            CommandManager.getInstance().setLoadCallback(servers);
            heartBeat.release();
        }
    }
}

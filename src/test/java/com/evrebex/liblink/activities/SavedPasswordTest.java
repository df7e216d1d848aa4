package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrebex.liblink.callback.LoadCallback;
import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SavedPasswordTest {

    @Test
    public void savedPasswordLogsInAndLoginWithoutRememberingForgetsIt() throws Exception {
        LinkDatabase.getInstance().saveServer("pc-1", "secret", true);
        RemoteControlActivity2 activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.userInfoMap == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The "PC" is this phone, so its own receiver sees the login request.
        final BlockingQueue<JsonCommand> requests = new LinkedBlockingQueue<JsonCommand>();
        CommandManager.getInstance().setLoadCallback(new LoadCallback() {
            @Override
            public void onLoaded(JsonCommand command) {
                requests.add(command);
            }
        });
        String pc = InetAddress.getLoopbackAddress().getHostAddress();
        RemoteDevice device = new RemoteDevice("Desk", pc, "pc-1", "3.1.0", "");
        try {
            // Tapping a known PC without typing a password sends the saved one (cmd 1).
            activity.onPropertyChanged(device, null);
            JsonCommand login = requests.poll(5, TimeUnit.SECONDS);
            while (login != null && login.getCmd() != 1) {
                login = requests.poll(5, TimeUnit.SECONDS);
            }
            assertNotNull(login);
            assertEquals("secret", login.getParams().get("password"));

            // Logged in with "remember password" off: the saved password is dropped.
            activity.rememberPassword = false;
            activity.onDeviceInfo("pc", pc, "secret", "3.1.0", "");
            assertNull(LinkDatabase.getInstance().loadServers().get("pc-1").ipAddress);
        } finally {
            CommandManager.getInstance().setLoadCallback(ServerListManager.getInstance(activity));
        }
    }
}

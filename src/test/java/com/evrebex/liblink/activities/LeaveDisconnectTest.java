package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.LoadCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.link.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeaveDisconnectTest {

    @Test
    public void backOnTheConnectScreenAfterExitSendsTheLeavingMessageAndDropsThePc() throws Exception {
        ActivityController<RemoteControlActivity> connect = Robolectric.buildActivity(RemoteControlActivity.class).setup();
        // Logged in: Home covers the connect screen.
        String pc = InetAddress.getLoopbackAddress().getHostAddress();
        RemoteControlBaseApplication.getApp().setUserInfo(new RemoteDevice("Desk", pc, "pc-1", "3.1.0", ""));
        connect.pause().stop();
        // The "PC" is this phone, so its own receiver sees the leaving message.
        final BlockingQueue<JsonCommand> sent = new LinkedBlockingQueue<JsonCommand>();
        CommandManager.getInstance().setLoadCallback(new LoadCallback() {
            @Override
            public void onLoaded(JsonCommand command) {
                sent.add(command);
            }
        });
        try {
            // Home exited: the connect screen comes back.
            connect.restart().start().resume();
            // Discovery broadcasts may come in too; the leaving message is act 1 cmd 3.
            JsonCommand leave = sent.poll(5, TimeUnit.SECONDS);
            while (leave != null && leave.getCmd() != 3) {
                leave = sent.poll(5, TimeUnit.SECONDS);
            }
            assertNotNull(leave);
            assertEquals(1, leave.getAct());
            assertNotNull(leave.getParams().get("uid"));
            assertNull(RemoteControlBaseApplication.getApp().getUserInfo());
        } finally {
            CommandManager.getInstance().setLoadCallback(ServerListManager.getInstance(connect.get()));
        }
    }
}

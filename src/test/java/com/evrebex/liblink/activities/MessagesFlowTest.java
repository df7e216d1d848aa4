package com.evrebex.liblink.activities;

import static com.evrebex.liblink.link.FakePc.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.model.ChatMessage;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.link.activities.MessageDetailActivity;
import com.evrebex.link.activities.MessagesActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Messages: a push notification pulls from the HTTP stand-in (msgserver.example), the list pages
 * and deletes, and a fully loaded detail page marks its message read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesFlowTest {

    private static ArrayList<ChatMessage> stored() {
        return LinkDatabase.getInstance().loadMessages(-1, 100);
    }

    @Before
    public void clearMessages() {
        LinkDatabase.getInstance().deleteAllMessages();
    }

    @Test
    public void pushNotificationPullsMessagesAndShowsBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheStore.remove("messages_local_version");

        UMessage msg = new UMessage();
        msg.title = "News";
        msg.text = "A new PC receiver version is out";
        msg.extra = new HashMap<String, String>();
        msg.extra.put("ts", "1765100000000");
        msg.extra.put("msgId", "1002");
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);

        runUntil(() -> announced(app));
        List<ChatMessage> messages = stored();
        assertEquals(2, messages.size());
        assertEquals(1002, messages.get(0).getMsgId());
        assertEquals("A new PC receiver version is out", messages.get(0).getMsgContent());
        assertEquals("https://docs.example/news/receiver", messages.get(0).getLinkUrl());
        assertFalse(messages.get(0).isRead());
        // The notification id shown for msgId 1002 is kept on that message.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyId = messages.get(0).getNotifyId();
        assertNotNull(shadowOf(nm).getNotification(notifyId));
        assertEquals(1001, messages.get(1).getMsgId());
        assertEquals(1765100000000L, CacheStore.getLong("messages_local_version", -1));
        // The badge flag is set and the new-message broadcast went out.
        assertTrue(CacheStore.getBoolean("exist_unread_info", false));
        assertTrue(announced(app));
    }

    private static boolean announced(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.evrebex.link.ACTION_NEW_MESSAGE".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listPagesByTenAndDeletes() throws Exception {
        ArrayList<ChatMessage> saved = new ArrayList<ChatMessage>();
        for (int i = 1; i <= 12; i++) {
            ChatMessage m = new ChatMessage();
            m.setMsgId(i);
            m.setMsgTime(1765000000000L + i);
            m.setMsgContent("message " + i);
            m.setLinkUrl("https://docs.example/news/welcome");
            saved.add(m);
        }
        LinkDatabase.getInstance().saveMessages(saved);

        final AbstractMessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        runUntil(() -> activity.adapter.getItemCount() == 10);
        assertEquals(10, activity.adapter.getItemCount());
        assertEquals(12, activity.adapter.getItem(0).getMsgId());
        assertFalse(activity.adapter.getItem(0).isRead());
        // Scrolling to the end loads the rest.
        activity.scrollListener.onLoadMore();
        runUntil(() -> activity.adapter.getItemCount() == 12);
        assertEquals(1, activity.adapter.getItem(11).getMsgId());

        // Long press, then "delete": gone from the list and from the database.
        activity.onItemLongClick(null, 0);
        new DeleteItemClickListener(activity, 0).onClick(null);
        assertEquals(11, activity.adapter.getItemCount());
        runUntil(() -> stored().size() == 11);
        assertEquals(11, stored().get(0).getMsgId());
    }

    @Test
    public void fullyLoadedDetailMarksMessageRead() throws Exception {
        ArrayList<ChatMessage> saved = new ArrayList<ChatMessage>();
        ChatMessage m = new ChatMessage();
        m.setMsgId(1001);
        m.setMsgContent("Welcome to the remote control");
        m.setLinkUrl("https://docs.example/news/welcome");
        saved.add(m);
        LinkDatabase.getInstance().saveMessages(saved);
        final AbstractMessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        runUntil(() -> list.adapter.getItemCount() == 1);

        list.onItemClick(null, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        WebView web = (WebView) detail.findViewById(com.evrebex.liblink.R.id.link_load_notification_webview);
        assertEquals("https://docs.example/news/welcome", shadowOf(web).getLastLoadedUrl());
        // The page reports 100 %, then the user goes back.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.adapter.getItem(0).isRead());
        runUntil(() -> stored().get(0).isRead());
        assertTrue(stored().get(0).isRead());
    }
}

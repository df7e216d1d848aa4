/*
 * Keeps the local message store and a remote pull of new messages behind one lazily created
 * instance. Each store operation wraps its arguments in a small Runnable and hands it to
 * BackgroundExecutor, so the call returns before the database work is done. pullMessages compares
 * a server version with the local version kept in CacheStore. When the server version is newer and
 * a device token exists, it fetches JSON over HTTP in an AsyncTask, parses and saves the messages,
 * stores the new local version and broadcasts an intent. The static pulling flag and
 * pendingVersion allow one pull at a time and replay the latest version requested in the meantime,
 * while statusById carries status updates into messages parsed by a later pull.
 */
package com.evrebex.liblink.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.database.LinkDatabase;
import com.evrebex.liblink.model.ChatMessage;
import com.evrebex.liblink.util.BackgroundExecutor;
import com.evrebex.liblink.util.CacheStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesManager {
    private final String tag = "MessagesManager";
    private static MessagesManager instance;
    /**
     * Set just before a pull starts and cleared in onPullComplete, which runs on the main thread
     * after the pull ends.
     */
    private static boolean pulling = false;
    private PullMessagesTask pullTask;
    /**
     * Latest version requested while a pull was running, or -1 when none is waiting; each new
     * request overwrites the previous one.
     */
    private long pendingVersion = -1;
    private HashMap<Long, Integer> statusById = new HashMap<>();

    private MessagesManager() {

    }

    public static MessagesManager getInstance() {

        if(instance == null) {
            synchronized(MessagesManager.class) {
                if(instance == null) {
                    instance = new MessagesManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns at once; the listener is called from the thread BackgroundExecutor runs the task on,
     * not from the caller's thread.
     */
    public void loadMessages(long cursor, MessagesLoadedListener listener) {
        BackgroundExecutor.execute(new LoadMessagesTask(this, cursor, listener));
    }

    public void markMessageRead(long msgId) {
        BackgroundExecutor.execute(new MarkMessageReadTask(this, msgId));
    }

    public void markAllRead() {
        BackgroundExecutor.execute(new MarkAllReadTask(this));
    }

    public void deleteMessage(long msgId) {
        BackgroundExecutor.execute(new DeleteMessageTask(this, msgId));
    }

    /**
     * 拉取消息
     *
     * @param serverVersion 服务器版本
     */
    public void pullMessages(long serverVersion) {
        // A call made during a pull is not lost: its version is kept and replayed by
        // onPullComplete.
        if(pulling) {
            pendingVersion = serverVersion;
            return;
        }

        // This is -1 when nothing has been stored yet, so any non-negative server version counts
        // as newer on the first pull.
        long localVersion = CacheStore.getLong("messages_local_version", -1);
        Log.e(tag,
                "pullMessages.serverVersion:" + serverVersion + ",pullMessages.localVersion:" + localVersion);

        // With a local version of 120, server version 150 pulls and 100 does nothing, while 0
        // always pulls.
        if(serverVersion == 0 || serverVersion > localVersion) {
            String deviceToken = CacheStore.getString("UPush_id", null);

            // Without a stored UPush_id no request is made and pulling stays false.
            if(deviceToken != null) {
                pulling = true;
                // The local version goes out as the ts query parameter of the request.
                pullTask = new PullMessagesTask(localVersion, deviceToken);
                pullTask.execute();
            }
        }
    }

    /**
     * parseMessages picks up the map entry if a later pull brings a message with this id; the
     * queued task writes the status to the stored row.
     */
    public void updateMessageStatus(long messageId, int readFlag) {
        synchronized(this.statusById) {
            this.statusById.put(messageId, readFlag);
        }
        BackgroundExecutor.execute(new UpdateMessageStatusTask(this, messageId, readFlag));
    }

    /**
     * doInBackground runs on a worker thread, so parseMessages touches statusById off the main
     * thread while updateMessageStatus writes it; both lock on the map.
     */
    class PullMessagesTask extends AsyncTask<String, Void, String> {
        private long timestamp;
        private String deviceToken;

        public PullMessagesTask(long timestamp, String deviceToken) {
            this.timestamp = timestamp;
            this.deviceToken = deviceToken;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "https://msgserver.example/api/v1/msg/pull?ts=" + timestamp +
                         "&deviceToken=" + deviceToken;

            // fetchUrl returns null on any failure or non-200 reply; nothing is parsed then, but
            // onPostExecute still clears the pulling flag.
            String result = fetchUrl(url);
            Log.e(tag, "pullMessages.result:" + result);
            if(result != null) {
                //解析
                parseMessages(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the main thread after doInBackground returns.
            onPullComplete();
            super.onPostExecute(result);
        }

        @Nullable
        private String fetchUrl(String urlPath) {
            try {
                URL url = new URL(urlPath.trim());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only connecting has a 5 second limit; no timeout is set here for reading the
                // response.
                conn.setConnectTimeout(5000);
                int code = conn.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    // 将输入流转化成字符串
                    //字节数组输出流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Reads 1024-byte chunks until read returns -1, then decodes the whole body as
                    // UTF-8.
                    while((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                        baos.flush();
                    }
                    return baos.toString("utf-8");
                }
            }
            catch(MalformedURLException e) {
                e.printStackTrace();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void parseMessages(String json) {
        try {
            JSONObject resultJson = new JSONObject(json);
            // The body's own statusCode field must be 200, separate from the HTTP code checked in
            // fetchUrl; a missing field reads as 0, and then the reply is ignored.
            int statusCode = resultJson.optInt("statusCode");
            if(statusCode == HttpURLConnection.HTTP_OK) {
                JSONObject dataJson = resultJson.optJSONObject("data");
                if(dataJson != null) {
                    // A value of -1 means the reply had no ts, and then the local version is left
                    // as it was.
                    long ts = dataJson.optLong("ts", -1);
                    JSONArray messageArray = dataJson.optJSONArray("msg");

                    if(messageArray != null && messageArray.length() != 0) {
                        ArrayList<ChatMessage> messages = new ArrayList<>();
                        int count = messageArray.length();
                        for(int i = 0; i < count; i++) {
                            ChatMessage message = new ChatMessage();
                            JSONObject messageJson = messageArray.optJSONObject(i);
                            message.setMsgId(messageJson.optLong("msgId"));
                            message.setMsgTime(messageJson.optLong("msgTime"));
                            message.setImgUrl(messageJson.optString("imgUrl"));
                            message.setMsgContent(messageJson.optString("msgContent"));
                            message.setLinkUrl(messageJson.optString("linkUrl"));
                            message.setLinkContent(messageJson.optString("linkContent"));
                            message.setRead(false);
                            //读取更新状态
                            Integer newStatus;
                            synchronized(this.statusById) {
                                newStatus = this.statusById.remove(message.getMsgId());
                            }
                            // Entries are removed as they are used, so each recorded status is
                            // applied to one parsed message; a message without one gets notify id
                            // 0.
                            message.setNotifyId(newStatus == null ? 0 : newStatus);
                            messages.add(message);
                        }

                        // Messages are saved before the local version moves forward and before the
                        // broadcast.
                        LinkDatabase.getInstance().saveMessages(messages);

                        if(ts != -1) {
                            CacheStore.putValue("messages_local_version", ts);
                        }

                        notifyNewMessages();
                    }
                    else {
                        if(ts != -1) {
                            CacheStore.putValue("messages_local_version", ts);
                        }
                    }
                }
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queued version goes through the normal check again, so it pulls only if it is 0 or still
     * newer than the local version just stored.
     */
    private void onPullComplete() {
        pulling = false;
        if(pendingVersion != -1) {
            pullMessages(pendingVersion);
            pendingVersion = -1;
        }
    }

    private void notifyNewMessages() {
        // Sets exist_unread_info before sending the intent, which receivers get by registering for
        // its action.
        CacheStore.putValue("exist_unread_info", true);
        Intent intent = new Intent("com.evrebex.link.ACTION_NEW_MESSAGE");
        RemoteControlBaseApplication.getApplicationContext().sendBroadcast(intent);
    }

    public interface MessagesLoadedListener {
        /**
         * cursor is the msgId of the last loaded message, or the requested cursor when none came
         * back; hasMore is true when a full page of ten came back.
         */
        void onMessagesLoaded(ArrayList<ChatMessage> messages, long cursor, boolean hasMore);
    }
}

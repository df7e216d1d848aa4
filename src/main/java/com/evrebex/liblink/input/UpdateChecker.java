/*
 * Checks a fixed endpoint for a newer app version. check stores the callback and starts an
 * UpdateCheckTask thread, which calls fetchVersion and posts a code to the handler. UpdateHandler
 * then calls the stored callback on the handler's thread. fetchVersion downloads the body with
 * downloadText and turns a JSON object into ServerInfo, returning null on any failure. The ignored
 * version code is kept in CacheStore.
 */
package com.evrebex.liblink.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.util.CacheStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UpdateChecker {

    public interface UpdateCallback {

        void onUpdateAvailable(ServerInfo serverInfo);

        void onUpToDate();

        void onCheckFailed();

        void onNoNetwork();
    }

    /**
     * Only the latest callback passed to check receives results, including results of earlier
     * checks still running.
     */
    UpdateCallback listener;

    private static UpdateChecker instance;

    private final int connectTimeoutMs = 3000;

    private final int readTimeoutMs = 5000;

    /**
     * The body is expected to be a JSON object holding the four keys below.
     */
    private final String versionUrl = "http://updates.example/app/version.html";

    private final String urlKey = "url";

    private final String versionNameKey = "versionName";

    private final String versionCodeKey = "versionCode";

    private final String md5Key = "md5";

    /**
     * UpdateCheckTask and UpdateHandler use the literals 0 to 3 with these meanings.
     */
    private final int msgUpdate = 0;

    private final int msgLatest = 1;

    private final int msgError = 2;

    private final int msgNoNetwork = 3;

    @SuppressLint({"HandlerLeak"})
    Handler handler;

    Context context;

    /**
     * The application context is kept, so the singleton does not hold an activity; later calls
     * ignore ctx.
     */
    public static UpdateChecker getInstance(Context ctx) {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private UpdateChecker(Context ctx) {
        this.handler = new UpdateHandler(this);
        this.context = ctx;
    }

    /**
     * Returns at once; the result arrives later through the handler.
     */
    public void check(UpdateCallback callback) {
        this.listener = callback;
        new Thread(new UpdateCheckTask(this)).start();
    }

    final ServerInfo fetchVersion() {
        try {
            String result = downloadText(versionUrl);
            // An empty body counts as a failure.
            if (result == null || result.equals("")) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            if (json == null) {
                return null;
            }
            ServerInfo info = null;
            try {
                // The version code must be a numeric string; a missing key or an unparsable number
                // leaves info null.
                int code = Integer.parseInt(json.getString(versionCodeKey));
                String name = json.getString(versionNameKey);
                String url = json.getString(urlKey);
                String md5 = json.getString(md5Key);
                info = new ServerInfo(code, name, url, md5);
            } catch (Exception err) {
                // leave info as null
            }
            return info;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    private String downloadText(String urlString) throws IOException {
        StringBuilder builder = new StringBuilder();
        HttpParams params = new BasicHttpParams();
        // Waits up to 3 s to connect and 5 s between reads.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeoutMs);
        HttpConnectionParams.setSoTimeout(params, readTimeoutMs);
        HttpClient client = new DefaultHttpClient(params);
        HttpResponse response = client.execute(new HttpGet(urlString));
        HttpEntity entity = response.getEntity();
        // Without an entity the result is an empty string, which fetchVersion treats as a failure.
        if (entity != null) {
            InputStream stream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Every line, including the last, gets a trailing newline.
                builder.append(line + "\n");
            }
            reader.close();
        }
        return builder.toString();
    }

    public void setIgnoredVersion(int versionCode) {
        CacheStore.putValue("ingore_version", Integer.valueOf(versionCode));
    }

    public int getIgnoredVersion() {
        // Returns -1 when nothing has been stored.
        return CacheStore.getInt("ingore_version", -1);
    }
}

package com.evrebex.link;

import android.os.AsyncTask;

import com.evrebex.liblink.link.FeedbackUploader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the advertise version reply and hands it to GetNotificationService.
 */
class AdvertiseFetchTask extends AsyncTask<String, Void, String> {
    final GetNotificationService service;

    AdvertiseFetchTask(GetNotificationService service) {
        this.service = service;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FeedbackUploader.readText(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            service.handleResponse(result);
        }
    }
}

/*
 * A WebView with JavaScript and the app cache turned on. It forwards each page-progress update to
 * a SizeCallback and keeps a loading status: 0 at first or after an error, 1 while loading, and 2
 * once progress reaches 100. Status 2 is sticky: later progress below 100 and later errors do not
 * change it.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrebex.liblink.callback.SizeCallback;

public class ProgressWebView extends WebView {
    private SizeCallback progressListener;
    private int loadingStatus;

    public ProgressWebView(Context context) {
        // Chains to the two-argument constructor so initSettings runs on every construction path.
        this(context, null);
    }

    public void setProgressListener(SizeCallback progressListener) {
        this.progressListener = progressListener;
    }

    public int getLoadingStatus() {
        return loadingStatus;
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }


    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAppCacheEnabled(true);
        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new ProgressViewClient());
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // For example, progress 40 gives 1 and progress 100 gives 2; after that, progress 30
            // keeps the status at 2, because the first branch requires a status other than 2.
            if (newProgress < 100 && 2 != loadingStatus) {
                loadingStatus = 1;
            } else {
                loadingStatus = 2;
            }
            if (progressListener != null) {
                // The raw progress value from 0 to 100 is passed through onSize.
                progressListener.onSize(newProgress);
            }
        }
    }

    private class ProgressViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressListener != null) {
                // A load error is reported to the listener through onDone; the status drops to 0
                // only if the page never reached 100.
                progressListener.onDone();
            }
            if (2 != loadingStatus) {
                loadingStatus = 0;
            }
        }
    }
}

/*
 * Loads a decoded code's text into the browser's WebView, reaching the view through the long-click
 * listener's activity; it is posted with a 50 ms delay after a scan.
 */
package com.evrebex.liblink.activities;

import com.google.zxing.Result;

class BrowserLoadUrlRunnable implements Runnable {

    final BrowserLongClickListener listener;

    final Result result;

    BrowserLoadUrlRunnable(BrowserLongClickListener listener, Result result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.activity.webView.loadUrl(result.toString());
    }
}

/*
 * Turns a long press on an image into navigation. It snapshots the whole WebView, not just the
 * image, and decodes a QR code from that bitmap. For an http result it vibrates, schedules
 * BrowserLoadUrlRunnable and signals the activity that the page is ready.
 */
package com.evrebex.liblink.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.renvivex.qrscanlib.decode.QrCodeDecoder;

class BrowserLongClickListener implements View.OnLongClickListener {

    final BrowserActivity activity;

    BrowserLongClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // Only image hits are processed; any other long press returns false, so the WebView's
        // default handling continues.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            activity.webView.buildDrawingCache();
            Bitmap bitmap = activity.webView.getDrawingCache();
            try {
                Result rawResult = QrCodeDecoder.decode(bitmap);
                // Text not starting with "http" returns false at once, and the long press stays
                // unhandled.
                if (!rawResult.toString().startsWith("http")) {
                    return handled;
                }
                // vibrate
                Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService
                        (Context
                                .VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                // The load runs 50 ms later, matching the 50 ms vibration, while onPageReady below
                // is called at once.
                activity.webView.postDelayed(new BrowserLoadUrlRunnable(this, rawResult), 50);
                activity.onPageReady();
            } catch (NotFoundException e) {
            }
            // When no code is found, the exception is dropped and the press still counts as
            // handled.
            activity.webView.destroyDrawingCache();
            handled = true;
        }
        return handled;
    }
}

package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserQrCodeTest {

    // BrowserActivity.onDestroy calls System.exit(0), so the activity is never destroyed here.
    @Test
    public void longPressOnImageOpensTheQrCodeLink() throws Exception {
        String link = "http://msgserver.example/qr";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("WEB_LOAD_URL", "http://msgserver.example/page");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        // The page shows a QR code image under the pressed point.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        BitmapDrawable image = new BitmapDrawable(activity.getResources(), code);
        image.setGravity(Gravity.CENTER);
        WebView webView = activity.webView;
        webView.setBackground(image);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "img.png"));

        // The WebView shadow keeps its size at 0 (its setFrame is not run): give it one to draw.
        ReflectionHelpers.setField(webView, "mRight", 300);
        ReflectionHelpers.setField(webView, "mBottom", 300);
        // WebView's own performLongClick is shadowed: run the long-click listener the page set.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }
}

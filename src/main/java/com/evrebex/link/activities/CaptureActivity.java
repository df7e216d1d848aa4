package com.evrebex.link.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrebex.liblink.Zxing.camera.CameraManager;
import com.evrebex.link.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: decodes camera preview frames until a QR code is read, then returns its text as
 * extra "result" (request 290 of the connect screen).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final String resultKey = "result";
    private boolean hasSurface;
    private boolean previewing;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_capture);
        CameraManager.init(getApplication());
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        previewing = false;
        CameraManager.get().closeDriver();
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().startPreview();
        } catch (Exception e) {
            // No usable camera: back to the caller without a result.
            e.printStackTrace();
            finish();
            return;
        }
        previewing = true;
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LuminanceSource source = CameraManager.get().buildLuminanceSource(data, camera);
        new Thread(new DecodeTask(source)).start();
    }

    final void onDecoded(String text) {
        if (text == null) {
            // Nothing readable in this frame: try the next one.
            if (previewing) {
                CameraManager.get().requestPreviewFrame(this);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(resultKey, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Decodes one frame off the UI thread and reports back on it. */
    private class DecodeTask implements Runnable {
        private final LuminanceSource source;

        DecodeTask(LuminanceSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            String text = null;
            try {
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                text = result.getText();
            } catch (Exception e) {
                // NotFound/Checksum/Format: no code in this frame.
            }
            handler.post(new DecodedRunnable(text));
        }
    }

    private class DecodedRunnable implements Runnable {
        private final String decoded;

        DecodedRunnable(String decoded) {
            this.decoded = decoded;
        }

        @Override
        public void run() {
            onDecoded(decoded);
        }
    }
}

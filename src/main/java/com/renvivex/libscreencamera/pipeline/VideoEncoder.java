/*
 * Wraps an asynchronous H.264 MediaCodec that takes frames through an input Surface and copies its
 * output into byte arrays for an EncoderListener. Builder sets sizes, limits and the listener,
 * then build() configures the codec by posting to the encoder's own handler thread and waiting.
 * The public start, flush, restart and stop methods only post messages, which EncoderHandler
 * carries out on that thread. Configuration tries up to three candidate sizes, and codec output
 * comes back through EncoderCallback as drain messages.
 */
package com.renvivex.libscreencamera.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.renvivex.libscreencamera.log.LogDispatcher;
import com.renvivex.libscreencamera.model.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes frames drawn on its input surface to H.264
 */
public class VideoEncoder {

    static final String logTag = "com.renvivex.libscreencamera." + VideoEncoder.class.getSimpleName();

    /**
     * Message codes for EncoderHandler; ENCODER_START shares 291 with TextureRenderer.VIDEO_FRAME,
     * but the two go to different handlers.
     */
    static final int ENCODER_CONFIGURE = 290;
    static final int ENCODER_START = 291;
    static final int ENCODER_DRAIN_OUTPUT = 292;
    static final int ENCODER_STOP = 295;
    static final int ENCODER_FLUSH = 296;
    static final int ENCODER_RESTART = 297;
    static final int ENCODER_SETPARAMS = 304;

    /**
     * Error codes passed to EncoderListener.onEncoderError.
     */
    static final int ERROR_ENCODER_RUNNING = 1;
    static final int ERROR_ENCODE_FLUSH = 2;
    static final int ERROR_ENCODER_CREATE = 3;
    static final int ERROR_ENCODE = 4;
    static final int ERROR_ENCODER_STOP = 5;
    static final int ERROR_ENCODER_CONFIGURE = 6;

    /**
     * Passed as KEY_I_FRAME_INTERVAL, so the codec is asked for one key frame every 10 seconds.
     */
    private static final int KEY_FRAME_INTERVAL_IN_SEC = 10;

    private MediaFormat format;
    private Size inputSize;
    private Size sourceSize;
    private int encodedWidth;
    private int encodedHeight;
    /**
     * Upper bound on the shorter side of the encoded size, applied in clampToMaxDimension.
     */
    private float maxDimension;

    MediaCodec codec;
    private Surface inputSurface;

    private MediaCodec.Callback codecCallback = new EncoderCallback(this);
    private EncoderListener listener;
    /**
     * Latest codec-config bytes, handed to the listener with every key frame.
     */
    private byte[] spsPps;
    /**
     * Scratch buffer for output, sized in configureCodec to 1.5 bytes per pixel of the encoded
     * size and reused for every encoded buffer.
     */
    private byte[] frameBuffer;
    private HashMap<String, Integer> extraParams;
    private HandlerThread handlerThread;

    Handler handler;
    /**
     * stopped is set once by notifyStopped and never cleared, which blocks later resets, flushes
     * and drains. running is true between ENCODER_START and a flush or reset, and it gates
     * draining and parameter updates.
     */
    boolean stopped;
    boolean running;

    private VideoEncoder() {
        // The thread starts here, so the handler exists before build() posts to it; the thread
        // name carries a timestamp.
        handlerThread = new HandlerThread(this.logTag + System.currentTimeMillis());
        handlerThread.start();
        handler = new EncoderHandler(this, handlerThread.getLooper());
    }

    /**
     * Set extra parameters
     */
    public void setExtraParams(HashMap<String, Integer> parameters) {
        extraParams = parameters;
    }

    /**
     * set the input size
     */
    public void setInputSize(int width, int height) {
        // Only stores the size; it is used by the next resetCodec and is not applied to a running
        // codec.
        storeInputSize(new Size(width, height));
    }

    /**
     * Reset the codec and start it again, unless the encoder has been stopped
     */
    public void restart() {
        // Waits once for 100 ms when the handler thread is missing or dead, then posts the restart
        // anyway.
        waitForHandlerThread();
        handler.sendEmptyMessage(ENCODER_RESTART);
    }

    private void waitForHandlerThread() {
        // Returns at once when the thread is alive.
        if (handlerThread == null || !handlerThread.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    /**
     * Request the encoder to flush its buffers and start again
     *
     */
    public void requestFlush() {
        // Handled by flushEncoder, which does nothing unless the encoder is running and not
        // stopped.
        handler.sendEmptyMessage(ENCODER_FLUSH);
    }

    /**
     * Request the encoder to start
     */
    public void startEncoding() {
        // Posted with no listener attached, so this start does not call onEncoderStarted.
        LogDispatcher.dispatch(logTag, "encoder start: " + this.hashCode())  ;
        handler.sendEmptyMessage(ENCODER_START);
    }

    public Size getEncodedSize() {
        // Reflects the size of the last successful prepareEncoder, not the requested input size.
        return new Size(encodedWidth, encodedHeight);
    }

    /**
     * Get the surface which encoder will consume
     */
    public synchronized Surface getInputSurface() {
        return inputSurface;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    /**
     * Request the encoder to stop
     */
    public void requestStop() {
        // Pending drain, restart and start messages are removed first, so none of them runs after
        // the stop.
        handler.removeMessages(ENCODER_DRAIN_OUTPUT);
        handler.removeMessages(ENCODER_RESTART);
        handler.removeMessages(ENCODER_START);
        handler.sendEmptyMessage(ENCODER_STOP);
    }

    /**
     * Report error details to client
     */
    public void reportError(int code, String message) {
        if (listener != null) {
            listener.onEncoderError(code, message);
        }
    }

    /**
     * Set the source size
     */
    public void setSourceSize(Size sourceSize) {
        this.sourceSize = sourceSize;
    }

    final void resetCodec() {
        // Ignored after a stop. Otherwise the codec is reset and reconfigured for inputSize on the
        // handler thread, and the start follows 100 ms later.
        if (!stopped) {
            running = false;
            codec.reset();
            configureCodec(inputSize.width, inputSize.height);
            Message message = handler.obtainMessage(ENCODER_START);
            // The start handler only calls onEncoderStarted when the message carries a listener, so a
            // restart reports the start again.
            message.obj = listener;
            handler.sendMessageDelayed(message, 100);
        }
    }

    private void applyExtraParams() {
        // Extra entries are applied after bitrate, frame rate and key-frame interval, so they can
        // override those three. MIME, color format, width and height are written afterwards and
        // always win.
        if (extraParams != null && extraParams.size() > 0) {
            for (Map.Entry<String, Integer> entry : extraParams.entrySet()) {
                format.setInteger(entry.getKey(), entry.getValue());
            }
        }
    }

    final void releaseEncoder() {
        // Stops and releases the codec, drops queued drains and quits the handler thread; messages
        // posted after this are not handled because the looper has quit.
        stopCodecIfNeeded();
        handler.removeMessages(ENCODER_DRAIN_OUTPUT);
        handlerThread.quit();
        notifyStopped();

        LogDispatcher.dispatch(logTag, "encoder stop: " + this.hashCode())  ;
    }

    final void flushEncoder() {
        // running is cleared first, so drain messages are skipped until the delayed ENCODER_START.
        // A sync frame is requested before the flush, and an asynchronous MediaCodec must be
        // started again after flush.
        if (running && !stopped) {
            try {
                running = false;
                Bundle parameterBundle = new Bundle();
                parameterBundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(parameterBundle);

                codec.flush();
                handler.sendEmptyMessageDelayed(ENCODER_START, 100);
            } catch (Exception e) {
                // Any exception from setParameters or flush is reported as ERROR_ENCODE_FLUSH, and
                // no restart is posted.
                reportError(ERROR_ENCODE_FLUSH, "flush error: " + e);
            }
        }
    }

    private void storeInputSize(Size size) {
        inputSize = size;
    }

    private void configureInput() {
        // Called by Builder.build(); inputSize must be set through withInputSize or setInputSize
        // first.
        initEncodeAndWait(inputSize.width, inputSize.height);
    }

    private void initEncodeAndWait(int width, int height) {
        LogDispatcher.dispatch(logTag, "initEncode: " + width + ", " + height);

        // Width and height travel in arg1 and arg2 to configureCodec on the handler thread.
        Message message = handler.obtainMessage(ENCODER_CONFIGURE);
        message.arg1 = width;
        message.arg2 = height;

        handler.sendMessage(message);
        // Blocks until EncoderHandler's notifyAll or notifyStopped wakes it, or 200 ms pass; a
        // timeout returns without any error.
        synchronized (this) {
            try {
                this.wait(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries encoding sizes in order and keeps the first one the codec accepts. When the input is
     * smaller than the source, it tries the source scaled to fit the input, then the source
     * divided by 1, 2 or 4. If the input is not smaller, or both tries fail, it uses the source
     * aligned down to 16. Each candidate is clamped by maxDimension first.
     */
    final void configureCodec(int inputWidth, int inputHeight) {
        Size writeSize = null;

        if (needsDownscale(inputWidth, inputHeight)) {
            // try a size scaled to fit the input
            writeSize = tryPrepare(computeScaledSize(inputWidth, inputHeight));

            if (writeSize == null) {
                // if config failed, downscale entire resolution
                writeSize = tryPrepare(
                        computeDownscaledSize(inputWidth, inputHeight));
            }
        }

        // we still fail to configure the codec, try aligned-size in the last shot
        if (writeSize == null) {
            writeSize = getAlignedSourceSize();
            writeSize = tryPrepare(writeSize);
        }

        // All tries failed: the error is reported and frameBuffer keeps its old value.
        if (writeSize == null) {
            reportError(ERROR_ENCODER_CONFIGURE, "mediaCodec configure error");
            return;
        }

        // 1.5 bytes per pixel; for example, 1280x720 gives 1382400 bytes.
        frameBuffer = new byte[(int) (encodedWidth * encodedHeight * 1.5)];
    }

    private boolean needsDownscale(int inputWidth, int inputHeight) {
        // Zero input sizes never trigger downscaling, while either input side being smaller than
        // the source's does. sourceSize must be set.
        return inputWidth != 0 && inputHeight != 0
                && (inputWidth < sourceSize.width || inputHeight < sourceSize.height);
    }

    private Size tryPrepare(Size element) {
        // clampToMaxDimension edits the Size passed in rather than a copy.
        element = clampToMaxDimension(element);

        Size writeSize = element;
        try {
            prepareEncoder(writeSize.width, writeSize.height);
        } catch (Exception e) {
            // An exception from configure or createInputSurface becomes null, which lets
            // configureCodec move on to its next candidate.
            writeSize = null;
        }

        return writeSize;
    }

    private void prepareEncoder(int width, int height) {
        LogDispatcher.dispatch(logTag, "prepareEncoder: " + width + ", " + height);

        // The same MediaFormat is reused across tries and restarts; each key set below is
        // overwritten every time.
        if (format == null) {
            format = new MediaFormat();
        }

        // Bitrate in bits per second is three times the pixel count; for example, 1280x720 gives
        // 2764800.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 3 * width * height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, KEY_FRAME_INTERVAL_IN_SEC);
        applyExtraParams();

        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);

        // The codec is created only once and kept across tries; a creation failure is reported and
        // a stop is posted.
        if (codec == null) {
            try {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (Exception e) {
                reportError(ERROR_ENCODER_CREATE, "create mediaCodec fail: " + e);
                handler.sendEmptyMessage(ENCODER_STOP);
                return;
            }
        }
        // MediaCodec needs the callback set before configure for asynchronous mode, and the input
        // surface must be created after configure and before start.
        codec.setCallback(codecCallback);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        encodedWidth = width;
        encodedHeight = height;
    }

    private Size computeScaledSize(int inputWidth, int inputHeight) {
        // Divides the source by the larger of the two ratios so the result fits inside the input,
        // then rounds each side down to a multiple of 16. Example: source 1920x1080 and input
        // 1000x1000 give ratios 1.92 and 1.08, so 1000x562, aligned to 992x560.
        float widthDivisor = (float) sourceSize.width / inputWidth;
        float heightDivisor = (float) sourceSize.height / inputHeight;
        float bestDivisor = Math.max(widthDivisor, heightDivisor);

        int scaledWidth = (int) (sourceSize.width / bestDivisor);
        int scaledHeight = (int) (sourceSize.height / bestDivisor);

        return new Size((scaledWidth / 16) * 16, (scaledHeight / 16) * 16);
    }

    private Size clampToMaxDimension(Size size) {
        // Landscape sizes are limited on height and portrait sizes on width, keeping the aspect
        // ratio; squares are left alone. Example: maxDimension 720 turns 1920x1080 into 1280x720.
        if (size.width > size.height && size.height > maxDimension) {
            size.width = (int) ((maxDimension / size.height) * size.width);
            size.height = (int) maxDimension;
        } else if (size.height > size.width && size.width > maxDimension) {
            size.height = (int) ((maxDimension / size.width) * size.height);
            size.width = (int) maxDimension;
        }
        return size;
    }

    private Size computeDownscaledSize(int inputWidth, int inputHeight) {
        // Integer ratios, at least one of them 1 or more because this is only reached when
        // needsDownscale holds. A divisor of 3 becomes 2 and anything from 4 up becomes 4, so the
        // result is the source at full, half or quarter size. Example: source 1920x1080 and input
        // 600x400 give ratios 3 and 2, divisor 2, so 960x540.
        int widthDivisor = sourceSize.width / inputWidth;
        int heightDivisor = sourceSize.height / inputHeight;
        int bestDivisor = Math.max(widthDivisor, heightDivisor);

        if (bestDivisor == 3) {
            bestDivisor = 2;
        }
        if (bestDivisor >= 4) {
            bestDivisor = 4;
        }

        int scaledWidth = sourceSize.width / bestDivisor;
        int scaledHeight = sourceSize.height / bestDivisor;

        return new Size(scaledWidth, scaledHeight);
    }

    /**
     * Get the size after align to 16
     */
    public Size getAlignedSourceSize() {
        // Rounds down; for example, 1080 becomes 1072 and 1920 stays 1920.
        return new Size((sourceSize.width / 16) * 16, (sourceSize.height / 16) * 16);
    }

    void drainOutput(int index, MediaCodec.BufferInfo bufferInfo) {
        // The bytes are copied into frameBuffer before the flags are checked.
        ByteBuffer encodedBuffer = codec.getOutputBuffer(index);
        int nextFrameSize = bufferInfo.size;
        encodedBuffer.get(frameBuffer, 0, bufferInfo.size);


        // Codec-config output (SPS and PPS) is kept for later key frames and not delivered as a
        // frame; nulling encodedBuffer skips delivery below.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            spsPps = new byte[nextFrameSize];
            System.arraycopy(frameBuffer, 0, spsPps, 0, nextFrameSize);
            bufferInfo.size = 0;
            LogDispatcher.dispatch(logTag, "get sps & pps success");
            encodedBuffer = null;
        }

        if (encodedBuffer != null) {
            if (listener != null) {
                // Key frames deliver the stored config bytes first, then the frame itself. The
                // listener receives frameBuffer, which the next buffer overwrites.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    listener.onKeyFrame(spsPps, spsPps.length);
                }
                listener.onFrame(frameBuffer, nextFrameSize);
            }
            ((Buffer) encodedBuffer).position(bufferInfo.offset);
            ((Buffer) encodedBuffer).limit(bufferInfo.offset + bufferInfo.size);

        }
    }


    private void notifyStopped() {
        // onEncoderStopped is reported only once, and waiters in initEncodeAndWait are woken as well.
        if (listener != null && !stopped) {
            listener.onEncoderStopped();
        }

        stopped = true;

        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * A null codec means there is nothing to stop, for example after a previous stop.
     */
    private void stopCodecIfNeeded() {
        if (codec != null) {
            stopCodec();
        }
    }

    private void stopCodec() {
        try {
            LogDispatcher.dispatch(logTag, "tryToStopMediaCodeC");
            // An IllegalStateException from stop or release is reported as ERROR_ENCODER_STOP.
            codec.stop();
            codec.release();
            codec = null;
        } catch (IllegalStateException e) {
            reportError(ERROR_ENCODER_STOP, "stop MediaCodec error: " + e);
        }
    }

    /**
     * Encoder listener
     */
    public interface EncoderListener {

        /**
         * Called when the encoder has successfully started
         */
        void onEncoderStarted();

        /**
         * Called when the encoder has been stopped or
         * encountered fatal error during run
         */
        void onEncoderStopped();

        /**
         * Called when the encoder encounters an error
         *
         * @param code error code
         * @param message error details
         */
        void onEncoderError(int code, String message);

        /**
         * Called before a key frame is delivered
         * @param spsPps SPS&PPS
         * @param length SPS&PPS length
         */
        void onKeyFrame(byte[] spsPps, int length);

        /**
         * Called when a frame is generated
         * @param frame frame data
         * @param length frame length
         */
        void onFrame(byte[] frame, int length);
    }

    /**
     * Builder for other components to config VideoEncoder
     */
    public static class Builder {
        private VideoEncoder encoder;

        public Builder() {
            // Creating the encoder starts its handler thread immediately.
            encoder = new VideoEncoder();
        }

        public Builder withSourceSize(Size size) {
            encoder.setSourceSize(size);
            return this;
        }

        public Builder withInputSize(Size size) {
            encoder.storeInputSize(size);
            return this;
        }

        public Builder withMaxDimension(int maxDimension) {
            encoder.setMaxDimension(maxDimension);
            return this;
        }

        public Builder withExtraParams(HashMap<String, Integer> extraParams) {
            encoder.setExtraParams(extraParams);
            return this;
        }

        public Builder withListener(EncoderListener listener) {
            encoder.setListener(listener);
            return this;
        }

        /**
         * Build the encoder
         *
         * @return VideoEncoder
         */
        public VideoEncoder build() {
            // Configures the codec and waits up to 200 ms before returning, so sourceSize and
            // inputSize must be set beforehand. A listener set earlier receives any configure
            // error.
            encoder.configureInput();
            return encoder;
        }
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }
}

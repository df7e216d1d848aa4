/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw YUV frames as byte arrays and hands the
 * encoded output to a listener. Codec setup, release and bitrate changes run as messages on a
 * dedicated HandlerThread, while encodeFrame runs on the caller's thread and uses the same codec
 * field. During setup, selectColorFormat picks the encoder's input color format and a converter
 * that rewrites each frame into yuvBuffer. Output is split into SPS and PPS for onConfig until sps
 * is set, and each later buffer goes out through onFrame. Call start before feeding frames and
 * stop to release the codec.
 */
package com.evrebex.liblink.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.input.ThrottledRunner;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class AvcEncoder {

    /**
     * Message codes for EncoderHandler; they are final ints with constant initializers, so the
     * switch cases can use them as constants.
     */
    private final int msgConfigure = 0;
    private final int msgRelease = 1;
    private final int msgUpdateBitrate = 2;

    private final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final String tag = "AvcEncoder";
    /**
     * Length of the 00 00 00 01 start code put in front of sps and pps.
     */
    private final int startCodeLength = 4;

    public interface EncoderListener {
        void onFrame(byte[] frame);

        void onConfig(byte[] sps, byte[] pps);
    }

    private FrameConverter converter;


    /**
     * Copies the input unchanged, so buffer must be at least as long as image.
     */
    private class IdentityConverter implements FrameConverter {
        @Override
        public byte[] convert(byte[] image, byte[] buffer, int w, int h) {
            System.arraycopy(image, 0, buffer, 0, image.length);
            return buffer;
        }
    }

    /**
     * Keeps the luma plane and splits the interleaved chroma pairs into two planes: the second
     * byte of each pair fills the first plane and the first byte fills the second. E.g. a 4x2
     * frame has 8 luma bytes and 2 pairs, and chroma a b c d becomes b d a c.
     */
    private class SemiPlanarConverter implements FrameConverter {
        @Override
        public byte[] convert(byte[] image, byte[] buffer, int w, int h) {
            final int pixelCount = w * h;
            final int U = pixelCount / 4;
            System.arraycopy(image, 0, buffer, 0, pixelCount);
            for (int i = 0; i < U; i++) {
                buffer[pixelCount + i] = image[2 * i + pixelCount + 1];
                buffer[pixelCount + U + i] = image[2 * i + pixelCount];
            }
            return buffer;
        }
    }

    /**
     * Keeps luma and the interleaved layout but swaps the two bytes of each chroma pair, e.g. a b
     * c d becomes b a d c.
     */
    private class SemiPlanarSwapConverter implements FrameConverter {
        @Override
        public byte[] convert(byte[] image, byte[] buffer, int w, int h) {
            final int pixelCount = w * h;
            final int U = pixelCount / 4;
            System.arraycopy(image, 0, buffer, 0, pixelCount);
            for (int i = 0; i < U; i++) {
                buffer[2 * i + pixelCount] = image[2 * i + pixelCount + 1];
                buffer[2 * i + pixelCount + 1] = image[2 * i + pixelCount];
            }
            return buffer;
        }
    }

    private int width;
    private int height;
    /**
     * Frame rate and key-frame interval in seconds, passed to the codec at configure time.
     */
    private final int frameRate = 15;
    private final int iFrameInterval = 5;
    private final int pixelCount;
    private int frameBufferSize;
    private int lumaSize;
    private int chromaSize;
    private EncoderListener listener;

    @SuppressLint("NewApi")
    MediaCodec codec;

    boolean bitrateUpdating;

    private boolean running = false;

    private byte[] yuvBuffer;

    int currentBitrate;
    int targetBitrate;

    private byte[] sps;
    private byte[] pps;

    private final byte[] startCode = new byte[]{0, 0, 0, 1};

    private EncoderHandler handler;

    @SuppressLint("NewApi")
    public AvcEncoder(int width, int height) {
        this.width = width;
        this.height = height;
        pixelCount = width * height;
        frameBufferSize = width * height * 5 / 4;
        lumaSize = width * height;
        chromaSize = width * height / 4;
        // Holds one converted 4:2:0 frame: full luma plus two quarter-size chroma planes, 3/2 of
        // the pixel count; e.g. 640x480 gives 460800 bytes. encodeFrame copies the whole array
        // into the codec's input buffer.
        yuvBuffer = new byte[lumaSize * 3 / 2];
        // Each encoder owns its own thread and handles its messages in order, so the configure
        // sent by start finishes before a later release.
        HandlerThread thread = new HandlerThread("avc encoder thread");
        thread.start();
        handler = new EncoderHandler(thread.getLooper());
    }

    /**
     * Runs on the encoder thread. It clears sps and pps so that output from the new codec is
     * parsed again as configuration. running becomes true only once the codec has started.
     */
    private void configureCodec(int bitrate) {
        sps = null;
        pps = null;
        try {
            this.currentBitrate = bitrate;
            codec = MediaCodec.createEncoderByType(mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // Frames always arrive through encodeFrame as byte buffers, so every platform needs a
            // buffer color format and a converter from selectColorFormat.
            if (RemoteControlBaseApplication.getApp().getPlatForm() == 3) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectColorFormat());
            } else {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectColorFormat());
            }
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            // In variable-bitrate mode the given bitrate is a target, which setTargetBitrate can
            // later change.
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            running = true;
        } catch (IOException ioe) {
            // encoder could not be created; it stays stopped
        }
    }

    /**
     * Records the target and queues at most one update message. It queues nothing while not
     * running, while a message is already queued or while an update is in progress. The task reads
     * targetBitrate when it runs, so it picks up the newest value.
     */
    public void setTargetBitrate(int bitrateBits) {
        targetBitrate = bitrateBits;
        if (running && !handler.hasMessages(msgUpdateBitrate) && !bitrateUpdating) {
            handler.sendEmptyMessage(msgUpdateBitrate);
        }
    }

    class EncoderHandler extends Handler {
        // lets BitrateUpdateTask reach the encoder state
        final AvcEncoder outer = AvcEncoder.this;

        EncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgConfigure:
                    configureCodec((int) msg.obj);
                    break;
                case msgRelease:
                    releaseCodec();
                    break;
                case msgUpdateBitrate:
                    // Hands the change to ThrottledRunner under this class's tag instead of
                    // applying it here.
                    ThrottledRunner.getInstance(tag).runThrottled(new BitrateUpdateTask(this), 500, true);
                    break;
            }
        }
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    private void dispatchFrame(byte[] frame) {
        if (listener != null) {
            listener.onFrame(frame);
        }
    }

    private void dispatchSpsPps(byte[] sps, byte[] pps) {
        if (listener != null) {
            listener.onConfig(sps, pps);
        }
    }

    public void start(int initialBitrate) {
        // The initial bitrate travels boxed in msg.obj and is unboxed in handleMessage.
        handler.obtainMessage(msgConfigure, initialBitrate).sendToTarget();
    }

    @SuppressLint("NewApi")
    public void stop() {
        // Cleared on the caller's thread so encodeFrame stops feeding frames at once, before the
        // release message runs on the encoder thread.
        running = false;
        handler.sendEmptyMessage(msgRelease);
    }

    @SuppressLint("NewApi")
    public void encodeFrame(byte[] input) {
        // Drops frames until configureCodec has created and started the codec.
        if (codec == null || !running) {
            return;
        }
        try {
            // A timeout of -1 blocks until an input buffer is free, so this call can stall the
            // caller's thread.
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                // The converter writes into the shared yuvBuffer, which is then copied whole into
                // the codec buffer; the queued size is the input length and the timestamp is the
                // current time in microseconds.
                converter.convert(input, yuvBuffer, width, height);

                inputBuffer.clear();
                inputBuffer.put(yuvBuffer);
                codec.queueInputBuffer(inputBufferIndex, 0, input.length, System.nanoTime() / 1000, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Drains every output that is ready now without waiting (timeout 0), so output for
            // this frame may only come out on a later call.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                byte[] outData = new byte[bufferInfo.size];

                if (outputBuffer != null) {
                    outputBuffer.get(outData);
                }

                // Once sps is set, each output buffer is passed on as one frame.
                if (sps != null) {
                    dispatchFrame(outData);
                } else {
                    // first output holds sps and pps, split at the next start code
                    ByteBuffer bb = ByteBuffer.wrap(outData);
                    // The first four bytes are expected to be the 00 00 00 01 start code, which
                    // reads as the big-endian int 1.
                    int firstInt = bb.getInt();
                    if (firstInt == 1) {
                        System.out.println("parsing sps/pps");
                    } else {
                        System.out.println("something is amiss?");
                    }
                    // Reads bytes until a 00 is followed directly by 01, which leaves the position
                    // just past that 01.
                    while (bb.get() != 0x00 || bb.get() != 0x01) {

                    }
                    // The position is just past the second start code. E.g. a 22-byte buffer with
                    // a 10-byte SPS and a 4-byte PPS gives spsLength 18, a 14-byte sps and an
                    // 8-byte pps, each led by its own start code.
                    int spsLength = bb.position();
                    sps = new byte[spsLength - startCodeLength];
                    System.arraycopy(startCode, 0, sps, 0, startCodeLength);
                    System.arraycopy(outData, startCodeLength, sps, startCodeLength, sps.length - startCodeLength);
                    pps = new byte[outData.length - spsLength + startCodeLength];
                    System.arraycopy(startCode, 0, pps, 0, startCodeLength);
                    System.arraycopy(outData, spsLength, pps, startCodeLength, pps.length - startCodeLength);
                    dispatchSpsPps(sps, pps);
                }

                // Each dequeued output buffer goes back to the codec; otherwise the codec would
                // run out of output buffers.
                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the first encoder in the regular codec list that supports AVC and walks its color
     * formats in order. The first planar or semi-planar 4:2:0 format is returned and sets its
     * converter. If neither appears, the last listed format is returned with the identity
     * converter, or 0 if the list is empty.
     */
    private int selectColorFormat() {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        int codecCount = codecList.getCodecInfos().length;
        MediaCodecInfo selectedCodecInfo = null;
        for (int i = 0; i < codecCount && selectedCodecInfo == null; i++) {
            MediaCodecInfo codecInfo = codecList.getCodecInfos()[i];
            // Skip decoders
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equals(mimeType)) {
                    selectedCodecInfo = codecInfo;
                    break;
                }
            }
        }

        int colorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = selectedCodecInfo.getCapabilitiesForType(mimeType);
        for (int format : capabilities.colorFormats) {
            colorFormat = format;
            switch (colorFormat) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    converter = new SemiPlanarConverter();
                    return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    converter = new SemiPlanarSwapConverter();
                    return colorFormat;
            }
        }
        converter = new IdentityConverter();
        return colorFormat;
    }

    /**
     * Stops and frees the codec on the encoder thread; any exception is printed and swallowed.
     */
    private void releaseCodec() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites one input frame into buffer in the layout the chosen color format expects and
     * returns buffer.
     */
    private interface FrameConverter {
        byte[] convert(byte[] image, byte[] buffer, int w, int h);
    }
}

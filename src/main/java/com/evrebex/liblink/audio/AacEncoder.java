package com.evrebex.liblink.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.evrebex.liblink.callback.DataCallback;
import com.renvivex.log.loglib.LogUtil;

import java.nio.ByteBuffer;

/**
 * Records the microphone and encodes it to AAC-LC (44.1 kHz mono) on its own thread. Each
 * encoded frame goes to the listener with a 7-byte ADTS header, so it can be told apart from
 * the H.264 data sharing the mirroring socket.
 */
public class AacEncoder implements Runnable {
    private static final String TAG = "AacEncoder";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int ADTS_LENGTH = 7;
    private static AacEncoder instance;

    private DataCallback listener;
    private volatile boolean running;
    private volatile Thread thread;

    public static synchronized AacEncoder getInstance() {
        if (instance == null) {
            instance = new AacEncoder();
        }
        return instance;
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        thread = null;
    }

    @Override
    public void run() {
        AudioRecord record = null;
        MediaCodec codec = null;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            byte[] pcm = new byte[bufferSize];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A stop() and start() in quick succession leave the old thread to end here.
            while (running && thread == Thread.currentThread()) {
                int input = codec.dequeueInputBuffer(10000);
                if (input >= 0) {
                    int read = Math.max(record.read(pcm, 0, pcm.length), 0);
                    ByteBuffer buffer = codec.getInputBuffer(input);
                    buffer.clear();
                    buffer.put(pcm, 0, Math.min(read, buffer.remaining()));
                    codec.queueInputBuffer(input, 0, buffer.position(), System.nanoTime() / 1000, 0);
                }
                int output = codec.dequeueOutputBuffer(info, 10000);
                while (output >= 0) {
                    // The codec-config buffer (AudioSpecificConfig) is covered by the ADTS header.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0
                            && listener != null) {
                        byte[] frame = new byte[ADTS_LENGTH + info.size];
                        writeAdtsHeader(frame);
                        ByteBuffer buffer = codec.getOutputBuffer(output);
                        buffer.position(info.offset);
                        buffer.get(frame, ADTS_LENGTH, info.size);
                        listener.onData(frame);
                    }
                    codec.releaseOutputBuffer(output, false);
                    output = codec.dequeueOutputBuffer(info, 0);
                }
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, "audio encoding stopped", e);
        } finally {
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    running = false;
                    thread = null;
                }
            }
            if (record != null) {
                record.release();
            }
            if (codec != null) {
                codec.release();
            }
        }
    }

    // ADTS: AAC-LC, sampling index 4 (44.1 kHz), 1 channel, no CRC.
    private static void writeAdtsHeader(byte[] frame) {
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (((2 - 1) << 6) | (4 << 2));
        frame[3] = (byte) ((1 << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 0x7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }
}

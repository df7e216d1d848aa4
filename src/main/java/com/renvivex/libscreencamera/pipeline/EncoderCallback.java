/*
 * Asynchronous MediaCodec callback for VideoEncoder. It forwards codec events to the encoder's
 * handler thread, so draining and stopping run in sequence with the other encoder commands.
 */
package com.renvivex.libscreencamera.pipeline;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

class EncoderCallback extends MediaCodec.Callback {
    final VideoEncoder encoder;

    EncoderCallback(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Left empty because frames reach the codec through the input surface created in
     * prepareEncoder, not through input buffers.
     */
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(
            MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        // The buffer index travels in arg1 and the BufferInfo in obj; EncoderHandler releases the
        // buffer after drainOutput.
        Message message = Message.obtain();
        message.what = VideoEncoder.ENCODER_DRAIN_OUTPUT;
        message.arg1 = index;
        message.obj = info;
        encoder.handler.sendMessage(message);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        encoder.reportError(VideoEncoder.ERROR_ENCODE, "mediaCodec callback onError: " + e);
        // Pending drains are dropped before the stop, so no buffer of the failed codec is read.
        encoder.handler.removeMessages(VideoEncoder.ENCODER_DRAIN_OUTPUT);
        encoder.handler.sendEmptyMessage(VideoEncoder.ENCODER_STOP);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}

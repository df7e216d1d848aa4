/*
 * Handler on VideoEncoder's own thread that carries out each encoder command message. Because
 * every codec call runs on this one thread, configure, start, drain, flush, reset and stop happen
 * in the order they were posted.
 */
package com.renvivex.libscreencamera.pipeline;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvivex.libscreencamera.log.LogDispatcher;

class EncoderHandler extends Handler {

    final VideoEncoder encoder;

    EncoderHandler(VideoEncoder encoder, Looper looper) {
        super(looper);
        this.encoder = encoder;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // After configuring, wakes the caller blocked in initEncodeAndWait, which waits on the
            // encoder object's monitor.
            case VideoEncoder.ENCODER_CONFIGURE:
                encoder.configureCodec(message.arg1, message.arg2);
                synchronized (encoder) {
                    encoder.notifyAll();
                }
                break;
            case VideoEncoder.ENCODER_START:
                // running is set before start and stays true even when codec is null or start
                // throws.
                encoder.running = true;
                if (encoder.codec != null) {
                    try {
                        encoder.codec.start();
                        LogDispatcher.dispatch(encoder.logTag, "encoder start");
                        // Of the senders shown, only resetCodec attaches a listener; startEncoding
                        // and flushEncoder post this message with obj null.
                        if (message.obj != null) {
                            ((VideoEncoder.EncoderListener)message.obj).onEncoderStarted();
                        }
                    } catch (IllegalStateException e) {
                        encoder.reportError(VideoEncoder.ERROR_ENCODER_RUNNING,
                                 "MediaCodec start failed: " + e);
                    }
                }
                break;
            case VideoEncoder.ENCODER_STOP:
                encoder.releaseEncoder();
                break;
            case VideoEncoder.ENCODER_DRAIN_OUTPUT:
                // Drains only while started and not stopped, so buffers that arrive after a flush,
                // reset or stop are skipped. Index 0 is a valid buffer, hence the >= 0 check.
                if (message.arg1 >= 0 && encoder.running && !encoder.stopped) {
                    encoder.drainOutput(message.arg1, (MediaCodec.BufferInfo) message.obj);
                    if (encoder.codec != null) {
                        // Released with render false because the output is read as bytes, not
                        // shown on a surface. codec is checked because releaseEncoder sets it to
                        // null.
                        encoder.codec.releaseOutputBuffer(message.arg1, false);
                    }
                }
                break;
            case VideoEncoder.ENCODER_FLUSH:
                encoder.flushEncoder();
                break;
            case VideoEncoder.ENCODER_RESTART:
                encoder.resetCodec();
                break;
            case VideoEncoder.ENCODER_SETPARAMS:
                // The Bundle is applied only while the encoder is running.
                if (encoder.running) {
                    encoder.codec.setParameters((Bundle) message.obj);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Applies the latest target bitrate to the running codec of an AvcEncoder through
 * MediaCodec.setParameters, reaching the encoder's state through the handler's outer reference.
 */
package com.evrebex.liblink.encoder;

import android.media.MediaCodec;
import android.os.Bundle;

class BitrateUpdateTask implements Runnable {

    final AvcEncoder.EncoderHandler encoderHandler;

    BitrateUpdateTask(AvcEncoder.EncoderHandler encoderHandler) {
        this.encoderHandler = encoderHandler;
    }

    @Override
    public void run() {
        // Does nothing when the bitrate already matches the target or there is no codec.
        // bitrateUpdating stays true during the call, so setTargetBitrate queues no other update
        // meanwhile.
        if (encoderHandler.outer.currentBitrate != encoderHandler.outer.targetBitrate && encoderHandler.outer.codec != null) {
            encoderHandler.outer.bitrateUpdating = true;
            Bundle param = new Bundle();
            int bitrate = encoderHandler.outer.targetBitrate;
            param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            encoderHandler.outer.codec.setParameters(param);
            encoderHandler.outer.currentBitrate = bitrate;
            encoderHandler.outer.bitrateUpdating = false;
        }
    }
}

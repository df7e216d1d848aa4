package com.renvivex.libscreencamera.pipeline;

/**
 * Runnable that asks the recorder's {@link TextureRenderer} to render.
 */
class EncoderStarter implements Runnable {
    final BaseRecorder recorder;

    EncoderStarter(BaseRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // The renderer may already be gone by the time the delayed task runs, hence the null
        // check.
        if(recorder.encoder != null)
            recorder.encoder.requestRender();
    }
}

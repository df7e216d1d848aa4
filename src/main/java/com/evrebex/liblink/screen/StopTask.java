package com.evrebex.liblink.screen;

class StopTask implements Runnable
{
    final ScreenStreamer.SenderThread owner;

    StopTask(ScreenStreamer.SenderThread owner)
    {
        this.owner = owner;
    }

    public void run() {
        if (owner.streamer.stopListener != null) {
            owner.streamer.stopListener.stopDecoder();
            owner.streamer.stopListener = null;
        }
    }
}

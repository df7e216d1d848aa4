package com.evrebex.liblink.screen;

class StopTask implements Runnable
{
    final ScreenStreamer.SenderThread owner;

    StopTask(ScreenStreamer.SenderThread owner)
    {
        this.owner = owner;
    }

    public void run() {
        owner.streamer.stopListener.stopDecoder();
        owner.streamer.stopListener = null;
    }
}

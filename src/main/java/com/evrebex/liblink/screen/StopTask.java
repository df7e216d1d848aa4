package com.evrebex.liblink.screen;

class StopTask implements Runnable
{
    final ScreenStreamer.SenderThread owner;

    StopTask(ScreenStreamer.SenderThread owner)
    {
        this.owner = owner;
    }

    public void run() {
        owner.streamer.stopListener.onStop();
        owner.streamer.stopListener = null;
    }
}

package com.evrebex.liblink.screen;

public class FrameData {
    public byte[] data;
    public int length;

    public FrameData(byte [] data) {
        this.data = data;
        length = data.length;
    }
}

package com.evrebex.liblink.callback;

public interface TransferListener {
    void onProgress(int progress, int total);

    void onError(String error);

    void onStateChanged(int newState);

    void onFileName(String fileName);
}

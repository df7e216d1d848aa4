package com.evrebex.liblink.view.annotation;

import com.evrebex.liblink.util.BitmapUtils;

class FileBitmapLoadTask implements Runnable {
    final LoadCallbackRelay owner;
    final String path;

    FileBitmapLoadTask(LoadCallbackRelay owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        try {

            owner.owner.view.setBitmapTag(path);
            String file = path.substring("file://".length());
            owner.owner.view.onBitmapLoaded(BitmapUtils.decodeSampledBitmap(file, owner.owner.view.getWidth(), owner.owner.view.getHeight()), owner.owner.view.getWidth(), owner.owner.view.getHeight());
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            if (owner.listener != null) owner.listener.onImageCancelled(path);

        } catch (ArithmeticException err) {
            err.printStackTrace();
        }

    }
}

package com.evrebex.link.camera.view;

import com.evrebex.liblink.camera.view.CameraModeTextView;

/**
 * Forwards a tap on the video mode label to the holder's shutter click, doing nothing when no
 * camera button listener is set.
 */
class HolderTapListener implements CameraModeTextView.OnTapListener {
    final CameraHolderView holder;

    HolderTapListener(CameraHolderView holder) {
        this.holder = holder;
    }

    @Override
    public void onTap() {
        if (holder.cameraButtonListener != null)
            holder.cameraButtonListener.onShutterClick();
    }
}

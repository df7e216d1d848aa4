/*
 * Waits until the owner's video surface has a nonzero size, then calls updateViewSize once and
 * detaches its layout watcher, so later size changes are ignored.
 */
package com.evrebex.liblink.view.control;

import com.evrebex.liblink.input.LayoutWatcher;

class SizeChangeCallback implements LayoutWatcher.SizeCallback {
    final RemoteScreenView owner;

    SizeChangeCallback(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public void bindViews() {
        if (owner.screenView.getWidth() != 0 && owner.screenView.getHeight() != 0) {
            owner.updateViewSize();
            owner.mLayoutWatcher.detach();
        }
    }
}

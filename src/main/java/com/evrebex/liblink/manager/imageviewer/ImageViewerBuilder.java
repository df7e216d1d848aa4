/*
 * Builds an image viewer controller, choosing the legacy or modern implementation from a static
 * server-version flag, then wires views into it through chained calls. create() must run first,
 * because every with... call forwards to the controller field, which is null until create() sets
 * it.
 */
package com.evrebex.liblink.manager.imageviewer;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.image.ImageViewerToolsView;
import com.evrebex.liblink.view.pager.BaseEditPager;

public class ImageViewerBuilder {
    private ImageViewerController controller;
    public final ImageViewerBuilder create() {
        // The flag is read on each create() call, and each call replaces the controller, dropping
        // any views wired into the previous one.
        if(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
            controller = new LegacyImageViewerController();
        } else {
            controller = new ModernImageViewerController();
        }
        return this;
    }

    public ImageViewerBuilder withToolsView(ImageViewerToolsView toolsView) {
        controller.setToolsView(toolsView);
        return this;
    }

    public ImageViewerBuilder withMedalView(ImageViewerMedalView medalView) {
        controller.setMedalView(medalView);
        return this;
    }

    public ImageViewerBuilder withListView(BaseEditPager listView) {
        controller.setListView(listView);
        return this;
    }

    public ImageViewerController getController() {
        return controller;
    }
}

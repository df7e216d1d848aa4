/*
 * Defines the operations a screen uses to drive an image viewer: wiring its tools, medal and list
 * views, updating page info and tool states, showing files, and finding a file's index in a list.
 * ImageViewerBuilder picks which implementation backs it.
 */
package com.evrebex.liblink.manager.imageviewer;

import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.image.ImageViewerToolsView;
import com.evrebex.liblink.view.pager.BaseEditPager;

import java.util.List;

public interface ImageViewerController {
    void setToolsView(ImageViewerToolsView view);

    void setMedalView(ImageViewerMedalView view);

    void setListView(BaseEditPager view);

    void setToolsIndex(int current, int max);

    void showFile(List<String> fileList, String path);

    boolean isSupported() ;

    void setToolEnabled(RemoteKey tool, boolean enabled);

    int findIndex(String source, List<String> items);
}

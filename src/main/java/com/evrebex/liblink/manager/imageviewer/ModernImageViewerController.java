/*
 * Drives the image viewer for current servers by forwarding each call straight to the stored
 * views. It passes on the full file list, the real page total and the caller's enabled flag for
 * every tool. The tools and list views must be set before the calls that use them.
 */
package com.evrebex.liblink.manager.imageviewer;

import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.image.ImageViewerToolsView;
import com.evrebex.liblink.view.pager.BaseEditPager;
import com.evrebex.liblink.view.pager.ImageListView;

import java.util.List;

public class ModernImageViewerController implements ImageViewerController {
    private ImageViewerToolsView toolsView;
    private ImageViewerMedalView medalView;
    private BaseEditPager listView ;

    @Override
    public void setToolsView(ImageViewerToolsView view) {
        this.toolsView = view;
    }

    @Override
    public void setMedalView(ImageViewerMedalView view) {
       this.medalView = view;
    }

    @Override
    public void setListView(BaseEditPager view) {
        this.listView = view;
    }

    @Override
    public void setToolsIndex(int current, int max) {
        toolsView.setPageInfo(current, max);
    }

    @Override
    public void showFile(List<String> fileList, String path) {
        // The list view must be an ImageListView; the path argument is ignored, and the whole
        // fileList is shown.
        ImageListView imageListView = (ImageListView) listView;
        imageListView.setFilesList(fileList);
    }
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setToolEnabled(RemoteKey tool, boolean enabled) {
        toolsView.applyToolState(tool, enabled);
    }

    @Override
    public int findIndex(String source, List<String> items) {
        // Matches with equals and returns -1 when source is absent; for example, "b" in [a, b]
        // gives 1.
        return items.indexOf(source);
    }
}

/*
 * Drives the image viewer in a reduced form when the server version is low. It shows only the
 * single given path, withholds the page total, keeps rotation and insert tools on whatever the
 * caller asks, and reports the viewer as unsupported. The tools and list views must be set before
 * setToolsIndex, showFile or setToolEnabled run, because those calls dereference the stored
 * fields.
 */
package com.evrebex.liblink.manager.imageviewer;

import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.image.ImageViewerToolsView;
import com.evrebex.liblink.view.pager.BaseEditPager;
import com.evrebex.liblink.view.pager.ImageListView;

import java.util.ArrayList;
import java.util.List;

public class LegacyImageViewerController implements ImageViewerController {

    private ImageViewerToolsView toolsView;
    private BaseEditPager listView ;

    @Override
    public void setToolsView(ImageViewerToolsView view) {
        this.toolsView = view;
    }

    @Override
    public void setMedalView(ImageViewerMedalView view) {

    }


    @Override
    public void setListView(BaseEditPager view) {
        this.listView = view;
    }

    @Override
    public void setToolsIndex(int current, int max) {
        // Passes -1 in place of max, so the total the caller gives never reaches the tools view.
        toolsView.setPageInfo(current, -1);
    }

    @Override
    public void showFile(List<String> fileList, String path) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path);
        // The list view must be an ImageListView, or this cast throws ClassCastException; fileList
        // is ignored.
        ImageListView imageListView = (ImageListView) listView;
        imageListView.setFilesList(pathList);
    }
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setToolEnabled(RemoteKey tool, boolean enabled) {
        switch (tool) {
            case ROTATION:
            case INSERT_INTO_EN:
                //低版本旋转一直是可用状态
                toolsView.applyToolState(tool, true);
                break;
            case ANNOTATION:
            case LASER_PEN:
            case SPOT_LIGHT:
            // No break follows, but the default case only breaks, so control ends the same way.
            case SHOW_MEDAL:
                toolsView.applyToolState(tool, enabled);
            default:
                break;
        }
    }

    @Override
    public int findIndex(String source, List<String> items) {
        //低版本固定返回第一项
        return 0;
    }
}

/*
 * Shows one image from the recent-media list in a remote viewer, tells the remote side how to open
 * it, and reacts to the remote side's replies. onCreate reads the "path" and "camera" extras,
 * records the path as recent, sets up the tools, medal view and annotation, and then calls
 * prepareImage. prepareImage either picks an open route in dismissLoadingDialog or moves straight
 * to the image's page. Incoming ModelEvents go to handleModelEvent when act is 11 and to
 * handleCreateResult when act is 9. Once showScreenLockDialog sets finished, later model events
 * are dropped. List indices from findIndex are 0-based, while page numbers sent to the viewer and
 * tools are 1-based.
 */
package com.evrebex.liblink.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.event.ModelEvent;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.RequestEvent;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.manager.annotation.ImageAnnotation;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.transfer.ViewerCommandSender;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.shape.ShapeType;
import com.evrebex.liblink.view.pager.BaseEditPager;
import com.evrebex.liblink.view.pager.ImageListView;
import com.renvivex.commons.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本类负责单张 图片显示的显示控制
 * 
 */
public class SingleImageViewerActivity extends ImageViewerBaseActivity {

    /**
     * Shared recent list; its image list gives the page order that every index and page count in
     * this class is based on.
     */
    protected RecentMediaManager imageManager2 = RecentMediaManager.getInstance();

    protected String imagePath;
    /**
     * Holds the device id, not a file path, and is passed as the target argument of
     * requestFileOperation.
     */
    protected String savePath;
    protected boolean fromCamera;
    /**
     * Set only by showScreenLockDialog; once true, onImageEvent ignores every later model event.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        savePath = DeviceIdUtil.getDeviceId(this);
        imagePath = getIntent().getStringExtra("path");
        fromCamera = getIntent().getBooleanExtra("camera", false);
        viewerView.setZoomMode(1);

        presentationEnded = true;
        // Runs before the list is read for the tool count and for showFile below.
        imageManager2.addRecent(imagePath);
        medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, true);
        medalController.setToolEnabled(RemoteKey.ROTATION, false);
        medalController.setToolsIndex(1, imageManager2.getImageList().size());
        annotationManager = new ImageAnnotation(viewerView);
        medalView.setMedalMoveListener(viewerView);
        medalController.showFile(imageManager2.getImageList(), imagePath);
        prepareImage();
        toolsView.setActive(true);
    }

    protected void prepareImage()
    {
        // An absent or false "EXTRA_TEMPLATE_BUILT" extra takes the open-request route. Otherwise
        // the viewer jumps to the image's page and starts the preview.
        if (!getIntent().getBooleanExtra("EXTRA_TEMPLATE_BUILT", false))
        {
            dismissLoadingDialog();
        }
        else
        {
            // Converts the 0-based index to a page number, so an image third in the list (index 2)
            // becomes page 3.
            int position = medalController.findIndex(imagePath, imageManager2.getImageList());
            viewerView.setCurrentPage(position + 1, false); // 刷新viewerView页码
            toolsView.setPageInfo(position + 1, -1);
            imageManager.startPreview();
        }
        // Runs in both branches, so the upload button state is always refreshed.
        toolsView.refreshUploadState();
    }

    protected void dismissLoadingDialog()
    {

        // There are three routes. The resource flag comes first. If
        // sIsLowServerVersionLowerThan30C is false, the whole list is set with uploadAllImages.
        // Otherwise the remaining version and platform checks decide.
        if (getResources().getBoolean(R.bool.has_opentype_setting))
        {
            String type = ViewerCommandSender.isOpenTypeEnabled() ? "1" : "0";
            imageManager.dispatchOpen(type, false, fromCamera);
        }
        else if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C)
        {
            uploadAllImages();
        }
        else
        {
            // Only when sIsLowServerVersion is set and the platform is not 3 is the file requested
            // into savePath; the activity then closes straight away instead of opening the image.
            if (RemoteControlBaseApplication.sIsLowServerVersion
                    && RemoteControlBaseApplication.getApp().getPlatForm() != 3)
            {
                ToastHelper.showToastRes(this, R.string.link_image_upload_success);
                FileTransferManager2.getInstance().requestFileOperation(imagePath, savePath, null);
                finish();
            }
            else
            {
                String type = ViewerCommandSender.isOpenTypeEnabled() ? "1" : "0";
                imageManager.dispatchOpen(type, false, fromCamera);
            }
        }
    }

    /**
     * Maps every local path to its remote path in the same order, so index i of the remote list
     * matches index i of imageManager2's list. The current item is passed 1-based.
     */
    protected void uploadAllImages()
    {
        List<String> allImages = new ArrayList<String>();
        for (String path : imageManager2.getImageList())
        {

            String remotePath = FileTransferManager2.getInstance().toRemotePath(path);
            allImages.add(remotePath);
        }
        int currentItem = medalController.findIndex(imagePath, imageManager2.getImageList());
        imageManager.setFiles(allImages, currentItem + 1);
        viewerView.setCurrentPage(currentItem + 1, false); // 刷新viewerView页码
        toolsView.setPageInfo(currentItem + 1, -1);
    }

    @Override
    protected BaseEditPager createViewerView()
    {
        return new ImageListView(this);
    }

    /**
     * Posts TOUCH_UP for every event handled while not finished, whatever its act value.
     */
    @Override
    protected void onImageEvent(ModelEvent modelEvent)
    {
        if (!finished)
        {

            JsonCommand result = modelEvent.getModel();
            int act = result.getAct();
            EventBus.getDefault().post(GestureEvent.TOUCH_UP);
            if (act == 11)
            {
                handleModelEvent(result);
            }
            else if (act == 9)
            {
                handleCreateResult(result);
            }
        }

    }

    /**
     * Dispatches on cmd. Values in params are cast and unboxed directly, so a missing key throws
     * NullPointerException and a value of another type throws ClassCastException.
     */
    private void handleModelEvent(JsonCommand result)
    {
        int cmd = result.getCmd();
        HashMap<String, Object> params = result.params;
        switch (cmd)
        {
        case 29:
        {
            EventTracker.onEvent(this, "ImageViewerBaseActivity", "\u65cb\u8f6c\u56fe\u7247");
            // Adds the received angle to the image's initial rotation modulo 360; for example, 270
            // + 180 = 450 becomes 90. The page is passed 1-based.
            int angle = (Integer) params.get("angle");
            int current = ((ImageListView) viewerView).getCurrentInitRotation();
            angle = (current + angle) % 360;
            viewerView.refreshPage(angle, viewerView.getCurrentItem() + 1);
        }
        break;
        case 20:
            // Same handling as a successful act-9 command 20, but without checking "result".
            onOpenTypeResult((Integer) params.get("opentype"));
            break;
        case 24:
            showScreenLockDialog();
            break;
        case 30:
            // 使enhanced notebook 的按钮可用状态
            int state = (Integer) params.get("state");
            // State 1 or 2 disables INSERT_INTO_EN; any other value enables it again.
            if (2 == state || 1 == state)
            {
                medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, false);
            }
            else
            {
                medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, true);
            }
            break;
        case 31:
            // Used unchanged as the page number for both the viewer and the tools, with no +1
            // conversion.
            int scrollCount = (Integer) params.get("position"); // 浏览到那一页
            toolsView.setFileDeleted(false);
            viewerView.setCurrentPage(scrollCount, true);
            toolsView.setPageInfo(scrollCount, -1);
            boolean available = (Boolean) params.get("result");
            // 如果文件被删除，需要让上传文件按钮不可用，提示文件已被删除
            if (!available)
            {
                viewerView.selectTool(R.string.link_uploaded_files_remote_file_deleted);
                toolsView.setFileDeleted(true);
            }
            else
            { // 否则隐藏掉提示文件已被删除语，同时让上传文件按钮可用
                viewerView.selectTool(-1);
                toolsView.setFileDeleted(false);
            }
            resetTools();
            break;
        case 28:
            boolean result2 = (Boolean) params.get("result");
            // "request" selects which earlier operation this result answers; each branch reads
            // "result" the same way.
            int request = (Integer) params.get("request");

            switch (request)
            {
            case 11:
                // A failed upload changes nothing here; only success refreshes the state and logs
                // two events.
                if (result2)
                {
                    toolsView.refreshUploadState();
                    EventTracker.onEvent(this, "ImageUploadSuccess");
                    EventTracker.onEvent(this, "ImageUploadSuccess1");
                }
                break;
            case 10:
                // A successful insert closes the activity; a failure only shows a toast and stays
                // open.
                if (result2)
                {
                    ToastHelper.showToastRes(this, R.string.link_image_viewer_insert_into_en_success);
                    finish();
                }
                else
                {
                    ToastHelper.showToastRes(this, R.string.link_image_viewer_insert_into_en_fail);
                }
                break;
            case 12:
                if (!result2)
                {
                    // 如果文件被删除，需要让上传文件按钮不可用，提示文件已被删除
                    viewerView.selectTool(R.string.link_uploaded_files_remote_file_deleted);
                    toolsView.setFileDeleted(true);
                }
                else
                { // 否则隐藏掉提示文件已被删除语，同时让上传文件按钮可用
                    viewerView.selectTool(-1);
                    toolsView.setFileDeleted(false);
                }
                break;
            default:
                break;
            }

            break;
        case 25:
            medalView.dismiss();
            // With null params or no "enable" key, the only effect is dismissing the medal view.
            if (params != null && params.containsKey("enable"))
            {
                boolean isBoardShow = (Boolean) params.get("enable");
                if (isBoardShow)
                {
                    toolsView.setKeySelected(true, RemoteKey.ANNOTATION);

                    annotationManager.activateBrush(true);
                    annotationManager.updatePage(DisplayHelper.annotationColor);
                    viewerView.setDimmed(true);
                }
                else
                {
                    toolsView.setKeySelected(false, RemoteKey.ANNOTATION);

                    annotationManager.deactivateBrush(true);
                    toolsView.clearSelection();
                    viewerView.setDimmed(false);
                }
            }
            break;
        case 26:
            // When the flag is set, drawing and tool state are cleared first. The zoom is applied
            // in either case, using the ratio from parseRatio and the x and y coordinates.
            if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D)
            {
                viewerView.clearView();
                viewerView.setToolType(ShapeType.SELECTOR);
                annotationManager.resetTool();
                toolsView.resetToolKeys();
            }
            viewerView.applyZoom(parseRatio(params), ((Integer) params.get("x")).intValue(),
                    ((Integer) params.get("y")).intValue());
            break;
        case 33:
            if (((Integer) params.get("step")).intValue() <= -1)
            {
                viewerView.hasAnnotations();
            }
            break;
        case 34:
            viewerView.clearView();
            break;
        case 32:
            int color = (Integer) params.get("color");

            // Compares against three exact opaque RGB values. Any other color selects no pen key
            // but is still applied by setPage.
            if (color == Color.rgb(255, 0, 0))
            {
                toolsView.setKeySelected(true, RemoteKey.PEN_RED);
            }
            else if (color == Color.rgb(255, 237, 0))
            {
                toolsView.setKeySelected(true, RemoteKey.PEN_YELLOW);
            }
            else if (color == Color.rgb(0, 135, 255))
            {
                toolsView.setKeySelected(true, RemoteKey.PEN_BLUE);
            }
            annotationManager.setPage(color, true);
            break;
        default:
            break;
        }
    }

    private void handleCreateResult(JsonCommand result)
    {

        int act = result.getAct();
        int cmd = result.getCmd();

        HashMap<String, Object> params = result.params;
        if (act == 9)
        {
            // Commands 22 and 23 both end the activity through showScreenLockDialog.
            switch (cmd)
            {
            case 20:
                boolean result1 = ((Boolean) params.get("result"));
                if (result1)
                {
                    onOpenTypeResult((Integer) params.get("opentype"));
                }
                else
                {
                    ToastUtil.showText(this, getString(R.string.link_multi_create_model_fail));
                }
                break;
            case 22:
                showScreenLockDialog();
                break;
            case 23:
                showScreenLockDialog();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Sends the remote path of the current image with parameter 1. Only opentype 0 sets
     * presentationEnded, which onCreate has already set to true.
     */
    protected void onOpenTypeResult(int opentype)
    {
        String fileName = FileTransferManager2.getInstance().toRemotePath(imagePath);
        imageManager.setDeviceParam(fileName, 1);
        if (opentype == 0)
        {
            presentationEnded = true;
        }
    }

    public void onEvent(RequestEvent event)
    {
        // Removing the sticky event keeps it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.type == RequestEvent.RequestType.HISTORY_SCROLL_SERVER)
        {
            imageManager.setOrientation(event.count);
            toolsView.setPageInfo(event.count, -1);
            annotationManager.resetTool();
            toolsView.resetToolKeys();
        }
    }

    @Override
    protected void setFullScreen(boolean isFullScreen)
    {
        // Leaving full screen closes the camera first; in either case the activity then finishes.
        if (!isFullScreen)
            prepareViewer();
        showScreenLockDialog();
    }

    @Override
    protected void prepareViewer()
    {
        imageManager.closeCamera();
    }

    @Override
    protected boolean isPresentationRunning()
    {
        return false;
    }

    @Override
    protected void onRotated(int currentItem, int angle)
    {
        // Without the flag, the angle is sent relative to the initial rotation. For example, 90
        // with an initial 270 gives (90+360-270)%360 = 180. The added 360 keeps the result
        // non-negative, since Java's % keeps the sign of the left operand.
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30B)
            imageManager.setSize(currentItem + 1, angle);
        else
            imageManager.setSize(currentItem + 1,
                    ((angle + 360 - ((ImageListView) viewerView).getCurrentInitRotation())) % 360);
    }

    @Override
    protected List<String> getSelectedPaths()
    {
        List<String> selectedPaths = new ArrayList<String>();
        List<String> imageList = imageManager2.getImageList();
        int size = imageList.size();
        for (int i = 0; i < size; i++)
        {
            String uri = Uri.fromFile(new File(imageList.get(i))).toString();
            selectedPaths.add(uri + ":" + i);
        }
        return selectedPaths;
    }

    // 标记已结束，之后的事件不再处理，并关闭页面
    protected void showScreenLockDialog()
    {
        finished = true;
        finish();
    }
}

/*
 * Process-wide singleton that forwards viewer commands to one of two senders. init must run first,
 * because it creates the local sender and makes it the active one. setRemote switches the active
 * sender and creates the remote one on first use. Most methods forward to whichever sender is
 * active, but a group of them always goes to the local sender whatever the switch says.
 */
package com.evrebex.liblink.manager;

import android.content.Context;
import android.graphics.RectF;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.transfer.ViewerCommands;

import java.util.List;

public class CaptureManager {
    private static CaptureManager instance;
    private com.evrebex.liblink.transfer.ViewerCommandSender localBackend;
    private com.evrebex.liblink.transfer.DocViewerCommandSender remoteBackend;
    /**
     * Target of most forwarding methods; it is null until init runs, so init must come before any
     * of them.
     */
    private ViewerCommands activeBackend;
    private Context context;

    private CaptureManager() {

    }

    public static CaptureManager getInstance() {
        if (instance == null) {
            synchronized (CaptureManager.class) {
                if (instance == null) {
                    instance = new CaptureManager();
                }
            }
        }
        return instance;
    }
    public void init(Context context) {
        // The remote sender created later in setRemote gets this application context, while the
        // local sender below receives the context as passed in.
        this.context = context.getApplicationContext();
        localBackend = new com.evrebex.liblink.transfer.ViewerCommandSender(context);
        activeBackend = localBackend;
    }

    /**
     * 根据设备类型切换发送目标。
     *
     * @param isRemoteWhiteboard 是否为远程白板设备
     */
    public void setRemote(boolean isRemoteWhiteboard) {
        if (isRemoteWhiteboard) {
            if (remoteBackend == null) {
                // 延迟初始化
                remoteBackend = new com.evrebex.liblink.transfer.DocViewerCommandSender(context);
            }
            activeBackend = remoteBackend;
        } else {
            // Switching back keeps the remote sender so a later switch reuses it.
            activeBackend = localBackend;
        }
    }

    public void dispatchOpen(String brand, boolean isRemoteWhiteboard, boolean isImage) {
        activeBackend.sendOpenFile(brand, isRemoteWhiteboard, isImage);
    }

    public void setDeviceParam(String devSn, int type) {
        activeBackend.sendFilePosition(devSn, type);
    }

    public void setMode(int mode) {
        activeBackend.sendGoToPage(mode);
    }

    public void startPreview() {
        activeBackend.sendStartPlay();
    }

    public void setFileList(List<String> files) {
        activeBackend.sendFileList(files);
    }

    public void stopPreview() {
        activeBackend.sendStopPlay();
    }

    public void setPreviewSize(int width, int height) {
        // Example: with the flag false, a height of 5 is sent as 8 and -1 is sent unchanged; with
        // the flag true every height is sent as given.
        if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C && height >= 0){
            /* 非低版本服务端时，非负值需偏移3 */
            height = height + 3;
        }
        activeBackend.sendPageMedal(width, height);
    }

    /**
     * Goes to the local sender even while remote mode is active; the five methods that follow do
     * the same.
     */
    public void setFiles(List<String> fileUris, int startIndex) {
        localBackend.sendFileListAt(fileUris, startIndex);
    }

    public void enableFlash() {
        localBackend.sendClearDrawing();
    }

    public void setOrientation(int orientation) {
        localBackend.sendScrollTo(orientation);
    }

    public void setRotation(int rotation) {
        localBackend.sendColor(rotation);
    }

    public void pauseCamera() {
        localBackend.sendUndo();
    }

    public void resumeCamera() {
        localBackend.sendRedo();
    }

    public void setFlashMode(int focusMode) {
        // From here on, calls use the active sender again.
        activeBackend.sendSkipToPage(focusMode);
    }

    public void setFocusRegion(float x, float y, float width, int height, RectF viewRect) {
        activeBackend.sendPointerEvent(x, y, width, height, viewRect);
    }

    public void setSize(int videoWidth, int videoHeight) {
        activeBackend.sendRotate(videoWidth, videoHeight);
    }

    public void closeCamera() {
        activeBackend.sendCloseViewer();
    }

    public void setDisplayOrientation(boolean isLandscape, int orientation) {
        // Adds the shared annotation colour from DisplayHelper to the landscape flag and
        // orientation.
        activeBackend.sendEnableDrawing(isLandscape, orientation, DisplayHelper.annotationColor);
    }

}

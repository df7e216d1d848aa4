/*
 * Remote viewer commands a controller can send. DocViewerCommandSender implements them with act 9
 * messages and ViewerCommandSender with act 11, and both treat page arguments as zero-based.
 */
package com.evrebex.liblink.transfer;

import android.graphics.RectF;

import java.util.List;

public interface ViewerCommands {
    void sendRotate(int pageIndex, int rotationAngle);
    void sendFileList(List<String> fileList);
    void sendEnableDrawing(boolean enable, int penType, int penColor);
    void sendPointerEvent(float x, float y, float width, int pageIndex, RectF viewport);
    void sendPageMedal(int pageIndex, int medal);
    void sendGoToPage(int pageIndex);
    void sendSkipToPage(int pageIndex);
    void sendStartPlay();
    void sendStopPlay();
    void sendFilePosition(String title, int position);
    void sendOpenFile(String path, boolean isT, boolean isInSubDirectory);
    void sendCloseViewer();
}

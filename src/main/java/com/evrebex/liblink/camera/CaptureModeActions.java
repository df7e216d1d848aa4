/*
 * Capture-mode hooks for reset, status and enabling, plus name strings for the mode and its
 * actions.
 */
package com.evrebex.liblink.camera;

public interface CaptureModeActions {
    void reset();
    void setStatus(int status);
    void setEnabled(boolean enable);
    String getModeName();
    String getTakeName();
    String getRetakeName();
    String getUploadName();
}

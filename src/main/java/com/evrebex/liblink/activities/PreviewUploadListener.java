/*
 * Starts an upload from the preview screen, choosing what to send from the current selection.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.model.FileItem;

import java.util.ArrayList;

class PreviewUploadListener implements View.OnClickListener {
    final PreviewActivity activity;

    PreviewUploadListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> pathList = new ArrayList<String>();
        // With nothing selected, only the file currently on screen is uploaded.
        if (activity.selectedPaths.isEmpty()) {
            String path = ((FileItem) activity.previewItems.get(activity.currentIndex)).getPath();
            pathList.add(path);
        } else {
            // Otherwise every selected path is uploaded, whether or not the visible file is among
            // them.
            pathList.addAll(activity.selectedPaths);
        }
        activity.uploadButton.upload(pathList);
    }
}

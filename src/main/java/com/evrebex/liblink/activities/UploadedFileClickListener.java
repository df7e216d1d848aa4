/*
 * Treats a tap on an uploaded-file row as a request to view that file. The row position picks a
 * path from the file manager's list, and only image or video paths are posted on the default
 * EventBus as a TextEvent.
 */
package com.evrebex.liblink.activities;

import android.view.View;
import android.widget.AdapterView;

import com.evrebex.liblink.event.TextEvent;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.MediaScanner;

import de.greenrobot.event.EventBus;

class UploadedFileClickListener implements AdapterView.OnItemClickListener {

    final UploadedFilesActivity activity;

    UploadedFileClickListener(UploadedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the file list directly, so the adapter's rows must be in the same
        // order as that list.
        String filePath = activity.fileManager.getFileList().get(i);
        FileItem.FileCategory category = MediaScanner.getFileCategory(filePath);
        if (category == FileItem.FileCategory.IMAGE || category == FileItem.FileCategory.VIDEO) {
            EventBus.getDefault().post(new TextEvent(filePath));
        }
    }
}

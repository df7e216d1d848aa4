/*
 * Shows a toast naming an image that failed to open in the multi-image viewer. The message's what
 * field is an index into the activity's imagePaths list. The path at that index is cut down to a
 * file name by FileTransferManager2 and put into the failure string.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.renvivex.commons.utils.ToastUtil;

class MultiImageErrorHandler extends Handler
{

    final MultiImageViewerActivity activity;

    MultiImageErrorHandler(MultiImageViewerActivity multiimagevieweractivity)
    {
        super();
        activity = multiimagevieweractivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        String path = (String)activity.imagePaths.get(message.what);
        String fileName = FileTransferManager2.getInstance().getFileName(path);
        String text = activity.getString(R.string.link_multi_open_fail, new Object[] {
            fileName
        });
        ToastUtil.showText(activity, text);
    }
}

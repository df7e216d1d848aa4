/*
 * When run, passes the captured file record and the constant 2 to the viewer layout's applyMedal,
 * so the call can be posted and run later.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.model.FileRecord;

class ImageLoadRunnable
    implements Runnable
{

    final MultiImageViewerActivity activity;
    final FileRecord item;

    ImageLoadRunnable(MultiImageViewerActivity multiimagevieweractivity, FileRecord filerecord)
    {
        activity = multiimagevieweractivity;
        item = filerecord;
    }

    @Override
    public void run()
    {
        activity.imageViewLayout.applyMedal(item, 2);
    }
}

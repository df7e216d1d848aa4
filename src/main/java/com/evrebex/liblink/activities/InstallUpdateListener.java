/*
 * Dialog button handler that installs a server update. It reuses a local package when one matches
 * the update's MD5 and downloads the package otherwise. The dialog is dismissed either way.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.liblink.util.FileHelper;

import java.io.File;

/**
 * 更新 Server
 */
class InstallUpdateListener implements DialogInterface.OnClickListener {
    final RemoteControlActivity2 activity;
    final ServerInfo device;

    InstallUpdateListener(RemoteControlActivity2 activity, ServerInfo info) {
        this.activity = activity;
        device = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String filePath = FileHelper.findFileByMd5(device.md5);
        // No local file matches device.md5, so UpdateApplicationService is started with device.url
        // in the key_appname extra.
        if (filePath == null) {
            Intent intent = new Intent(activity, UpdateApplicationService.class);
            intent.putExtra("key_appname", device.url);
            activity.startService(intent);
        } else {
            // A matching file exists, so it goes to the system installer through an ACTION_VIEW
            // intent with the Android package MIME type. FLAG_ACTIVITY_NEW_TASK starts the
            // installer in a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        dialog.dismiss();
    }
}

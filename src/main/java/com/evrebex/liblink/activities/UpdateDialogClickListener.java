/*
 * Handles confirmation of the update dialog by installing an already downloaded package if one
 * exists, or by starting UpdateApplicationService otherwise.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.services.UpdateApplicationService;
import com.evrebex.liblink.util.FileHelper;

import java.io.File;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final LinkSettingsActivity activity;
    final ServerInfo update;

    UpdateDialogClickListener(LinkSettingsActivity activity, ServerInfo update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package is looked up by the MD5 from the server info.
        String filePath = FileHelper.findFileByMd5(update.md5);
        // Not found: the service receives the update URL under the extra key "key_appname".
        if (filePath == null) {
            Intent intent = new Intent(activity.context, UpdateApplicationService.class);
            intent.putExtra("key_appname", update.url);
            activity.startService(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Found: the file is opened with the Android package archive MIME type so the system
            // installer handles it, and NEW_TASK starts it as its own task.
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // The dialog is dismissed on both branches.
        dialog.dismiss();
    }
}

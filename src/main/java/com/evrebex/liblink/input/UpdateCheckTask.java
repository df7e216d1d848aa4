/*
 * Background body of UpdateChecker.check. It checks connectivity, fetches the server version, and
 * reports the result to the checker's handler as what codes 0 to 3, which UpdateHandler maps to
 * the callback methods.
 */
package com.evrebex.liblink.input;

import android.os.Message;

import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.util.NetworkUtils;

class UpdateCheckTask implements Runnable {

    final UpdateChecker checker;

    UpdateCheckTask(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkConnected(this.checker.context)) {
            ServerInfo serverInfo = this.checker.fetchVersion();
            if (serverInfo != null) {
                int localVersion = PackageInfoHelper.getVersionCode(this.checker.context);
                // Only a strictly greater server code counts as an update. For example, server 12
                // against local 11 sends code 0 with the ServerInfo, while 11 against 11 sends
                // code 1.
                if (serverInfo.versionCode > localVersion) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = serverInfo;
                    this.checker.handler.sendMessage(message);
                } else {
                    this.checker.handler.sendEmptyMessage(1);
                }
            } else {
                // Null means the download or the parse failed.
                this.checker.handler.sendEmptyMessage(2);
            }
        } else {
            this.checker.handler.sendEmptyMessage(3);
        }
    }
}

/*
 * Delivers update-check results on the handler's thread. It maps what codes 0 to 3 to the
 * callback's update-available, up-to-date, failed and no-network methods.
 */
package com.evrebex.liblink.input;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.model.ServerInfo;

class UpdateHandler extends Handler {

    final UpdateChecker checker;

    UpdateHandler(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Results are dropped when no callback has been set.
        if (checker.listener == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // Only code 0 carries a ServerInfo in obj; other codes are ignored.
                checker.listener.onUpdateAvailable((ServerInfo) msg.obj);
                break;
            case 1:
                checker.listener.onUpToDate();
                break;
            case 2:
                checker.listener.onCheckFailed();
                break;
            case 3:
                checker.listener.onNoNetwork();
                break;
        }
    }
}

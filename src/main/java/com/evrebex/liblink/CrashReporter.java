package com.evrebex.liblink;

import com.evrebex.liblink.link.CommandManager;
import com.renvivex.commons.utils.CrashHandler;
import com.renvivex.log.loglib.LogUtil;

/**
 * Crash listener that logs the throwable and then resets the shared command state, so a crash does
 * not leave commands half-done.
 */
class CrashReporter implements CrashHandler.ErrorListener {
    final RemoteControlBaseApplication app;

    CrashReporter(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void onCrash(Throwable ex) {
        LogUtil.error(this.app.TAG, ex.toString());
        // Stop comes after logging, so the error is recorded even if stopping throws.
        CommandManager.getInstance().stop();
    }
}

/*
 * Runnable that deletes expired log files when run on LogUtil's executor.
 */
package com.renvivex.log.loglib;

final class ClearLogTask implements Runnable {

    @Override
    public void run() {
        LogUtil.deleteExpired();
    }
}

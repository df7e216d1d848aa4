/*
 * Accepts log file names whose leading day, as parsed by LogUtil, is strictly before the cutoff
 * given at construction; deleteExpired lists files with it.
 */
package com.renvivex.log.loglib;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

final class ExpiredLogFilter implements FilenameFilter {
    final Date cutoff;

    ExpiredLogFilter(Date oldestDate) {
        cutoff = oldestDate;
    }

    @Override
    public boolean accept(File dir, String name) {
        Date fileDate = LogUtil.parseFileDate(name);
        return fileDate.before(cutoff);
    }
}

/*
 * Accepts names whose parsed day formats to the same day string as the given date; unparsable
 * names count as today.
 */
package com.renvivex.log.loglib;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

final class TodayLogFilter implements FilenameFilter {
    final Date today;

    TodayLogFilter(Date today) {
        this.today = today;
    }

    @Override
    public boolean accept(File dir, String name) {
        return LogUtil.dayFormat.format(today).equals(LogUtil.dayFormat.format(LogUtil.parseFileDate(name)));
    }
}

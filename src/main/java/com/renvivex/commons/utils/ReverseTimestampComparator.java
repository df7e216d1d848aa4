/*
 * Orders Long timestamps newest first by comparing the second to the first: compare(5, 9) returns
 * 9.compareTo(5), which is positive, so 9 sorts ahead of 5.
 */
package com.renvivex.commons.utils;

import java.util.Comparator;

class ReverseTimestampComparator implements Comparator {
    final CrashHandler crashHandler;

    ReverseTimestampComparator(CrashHandler handler) {
        crashHandler = handler;
    }

    public int compare(Object first, Object second) {
        return compareTimestamps((Long) first, (Long) second);
    }

    public int compareTimestamps(Long timestamp1, Long timestamp2) {
        return timestamp2.compareTo(timestamp1);
    }
}

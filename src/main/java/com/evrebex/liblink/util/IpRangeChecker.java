package com.evrebex.liblink.util;

/**
 * Compares IPv4 addresses by their /24 network part.
 */
public class IpRangeChecker {

    public static boolean isSameSubnet(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        int firstEnd = first.lastIndexOf('.');
        int secondEnd = second.lastIndexOf('.');
        return firstEnd > 0 && firstEnd == secondEnd && first.regionMatches(0, second, 0, firstEnd);
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters.
 */
package com.renvivex.commons.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    /**
     * A missing MD5 algorithm is rethrown unchecked; a missing UTF-8 encoding is printed and the
     * empty string is returned.
     */
    public static String md5(String data) {
        String result = "";

        try {
            byte[] bytes = data.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            byte[] md5bytes = digest.digest();
            result = toHex(md5bytes);
        } catch (NoSuchAlgorithmException exception) {
            throw new RuntimeException(exception);
        } catch (UnsupportedEncodingException error) {
            error.printStackTrace();
        }

        return result;
    }

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        byte [] byteArray = buffer;
        int length = buffer.length;

        for(int index = 0; index < length; ++index) {
            byte b = byteArray[index];
            // Masking undoes sign extension: byte -1 becomes 255 and prints "FF", where
            // toHexString(-1) alone would give "ffffffff". A value such as 10 gets a leading "0",
            // giving "0A".
            int value = b & 255;
            if(value < 16) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(value).toUpperCase());
        }

        return sb.toString();
    }
}

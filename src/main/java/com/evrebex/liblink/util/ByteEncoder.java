package com.evrebex.liblink.util;

/**
 * Little-endian byte helpers for the PC link: frame lengths, coordinates and values.
 * MouseCommandSender keeps the first 2 bytes of intToBytes as a 16-bit field, so the low byte
 * comes first everywhere.
 */
public class ByteEncoder {

    /** Low n bytes of value, low byte first. */
    public static byte[] toBytes(int value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /** 4-byte length prefix of a stream frame. */
    public static byte[] toBytes(long value) {
        return toBytes((int) value, 4);
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value, 4);
    }

    public static byte[] toTwoBytes(int value) {
        return toBytes(value, 2);
    }

    /** 2-byte total length of a TCP command frame. */
    public static byte[] encodeLength(int length) {
        return toBytes(length, 2);
    }

    /** 4-byte length prefix of a stream frame. */
    public static byte[] encode(int length) {
        return toBytes(length, 4);
    }

    public static byte[] floatToBytes(float value) {
        return toBytes(Float.floatToIntBits(value), 4);
    }

    /** Length from a 2- or 4-byte header. */
    public static int decodeLength(byte[] header) {
        int value = 0;
        for (int i = header.length - 1; i >= 0; i--) {
            value = (value << 8) | (header[i] & 0xFF);
        }
        return value;
    }

    /** Unsigned 16-bit value of a 2-byte coordinate. */
    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
    }
}

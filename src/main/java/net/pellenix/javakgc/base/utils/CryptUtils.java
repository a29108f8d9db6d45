/*
 * Writes and reads big-endian integers at a position in a byte array, converts bytes to and from
 * lowercase hex, and splits lists into chunks. The write methods fill buf in place and the read
 * methods leave it unchanged; callers must leave room for 2 or 4 bytes from pos.
 */
package net.pellenix.javakgc.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Network byte order (big-endian) conversions and hex helpers.
 */
public class CryptUtils {

    public static void htons(byte[] buf, int pos, short value) {
        // For example, 0x1234 at pos 0 writes 0x12 and then 0x34.
        buf[pos] = (byte) (value >> 8);
        buf[pos + 1] = (byte) value;
    }

    public static void htonl(byte[] buf, int pos, int value) {
        buf[pos] = (byte) (value >> 24);
        buf[pos + 1] = (byte) (value >> 16);
        buf[pos + 2] = (byte) (value >> 8);
        buf[pos + 3] = (byte) value;
    }

    public static int ntohs(byte[] buf, int pos) {
        return ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
    }

    public static long ntohl(byte[] buf, int pos) {
        // Returned as a long with the first byte widened before its shift, so bytes ff ff ff ff
        // read as 4294967295 rather than -1.
        return ((long) (buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16)
                | ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
    }

    public static byte[] longtoBytes(long value) {
        byte[] r = new byte[8];
        // Fills from the last index, so the lowest byte lands at index 7; a value of 1 gives seven
        // zero bytes and then 0x01.
        for (int i = 7; i >= 0; i--) {
            r[i] = (byte) value;
            value >>= 8;
        }
        return r;
    }

    /**
     * The 8 bytes of the double's IEEE 754 bits in network byte order.
     */
    public static byte[] Batchhtonll(double value) {
        return longtoBytes(Double.doubleToLongBits(value));
    }

    public static String byte2hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string drops its last character; a pair that is not hex throws
        // NumberFormatException.
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    /**
     * Splits list, in order, into chunks of at most n items.
     */
    public static <T> List<List<T>> splitList(List<T> list, int n) {
        List<List<T>> r = new ArrayList<>();
        // n must be positive. Each chunk is copied, so later changes to list do not reach it; five
        // items with n = 2 give chunks of 2, 2 and 1.
        for (int i = 0; i < list.size(); i += n) {
            r.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + n))));
        }
        return r;
    }
}

/*
 * Provides thin byte array helpers: clone passes null through, copyOfRange delegates to
 * java.util.Arrays, and concatenate returns a new array holding a and then b.
 */
package net.pellenix.javakgc.base.utils;

/**
 * Byte array helpers used by the packet builders and beans.
 */
public class Arrays {

    public static byte[] clone(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return java.util.Arrays.copyOfRange(data, from, to);
    }

    public static byte[] concatenate(byte[] a, byte[] b) {
        // Both arrays must be non-null; with a of 2 bytes and b of 3, the result has 5 bytes and b
        // starts at index 2.
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

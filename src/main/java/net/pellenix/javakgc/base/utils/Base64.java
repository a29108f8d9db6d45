/*
 * Uses the standard Base64 alphabet with = padding and no line breaks; empty input gives an empty
 * string.
 */
package net.pellenix.javakgc.base.utils;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}

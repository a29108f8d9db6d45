/*
 * Holds one SM9 ciphertext: a type code, three fixed-size buffers x, y and h, an integer L, and a
 * variable-length byte array C.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;

public class SM9Cipher {
    private int enType;
    private byte[] x = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] y = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] h = new byte[XCipherConstant.SM9ref_MAX_LEN];

    /**
     * L is set on its own; setC does not update it, so L and C.length can differ.
     */
    private int L;
    private byte[] C;

    public int getEnType() {
        return enType;
    }

    public void setEnType(int enType) {
        this.enType = enType;
    }

    public byte[] getX() {
        return x;
    }

    /**
     * Copies len bytes to the start of x, and later bytes keep their old values. If len exceeds
     * the buffer or the source range, an IndexOutOfBoundsException is thrown.
     */
    public void setX(byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, this.x, 0, len);
    }

    public byte[] getY() {
        return y;
    }

    public void setY(byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, this.y, 0, len);
    }

    public byte[] getH() {
        return h;
    }

    public void setH(byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, this.h, 0, len);
    }

    public int getL() {
        return L;
    }

    public void setL(int l) {
        L = l;
    }

    public byte[] getC() {
        return C;
    }

    /**
     * Reallocates C to exactly len bytes on each call, so getC().length equals the last len. C is
     * null before the first call.
     */
    public void setC(byte[] src, int srcOffset, int len) {
        this.C = new byte[len];
        System.arraycopy(src, srcOffset, C, 0, len);
    }
}

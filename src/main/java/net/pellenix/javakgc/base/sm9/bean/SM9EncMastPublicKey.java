/*
 * Holds an encryption master public key as a bit size and two fixed coordinate buffers x and y,
 * each SM9ref_MAX_LEN bytes.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;

public class SM9EncMastPublicKey {
    private int bits;
    private byte[] x = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] y = new byte[XCipherConstant.SM9ref_MAX_LEN];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getX() {
        return x;
    }

    /**
     * Takes a destination offset, so with destOffset 4 and len 32 the bytes land at indexes 4 to
     * 35. The buffer must be at least 36 bytes, or an exception is thrown.
     */
    public void setX(byte[] src, int srcOffset, int destOffset, int len) {
        System.arraycopy(src, srcOffset, this.x, destOffset, len);
    }

    public byte[] getY() {
        return y;
    }

    public void setY(byte[] src, int srcOffset, int destOffset, int len) {
        System.arraycopy(src, srcOffset, this.y, destOffset, len);
    }
}

package net.pellenix.javakgc.base.sm9.bean;

/**
 * An ECC public key: its size in bits and X, Y right-aligned in 64-byte fields.
 */
public class ECCrefPublicKey {
    private int bits;
    private byte[] x = new byte[64];
    private byte[] y = new byte[64];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public void setX(byte[] value, int valueOffset, int offset, int len) {
        System.arraycopy(value, valueOffset, x, offset, len);
    }

    public void setY(byte[] value, int valueOffset, int offset, int len) {
        System.arraycopy(value, valueOffset, y, offset, len);
    }
}

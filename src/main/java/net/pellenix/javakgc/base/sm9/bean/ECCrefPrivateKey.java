package net.pellenix.javakgc.base.sm9.bean;

/**
 * An ECC private key: its size in bits and D right-aligned in a 64-byte field.
 */
public class ECCrefPrivateKey {
    private int bits;
    private byte[] D = new byte[64];

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getD() {
        return D;
    }

    /**
     * Copies len bytes from the start of value to D at offset.
     */
    public void setD(byte[] value, int offset, int len) {
        System.arraycopy(value, 0, D, offset, len);
    }
}

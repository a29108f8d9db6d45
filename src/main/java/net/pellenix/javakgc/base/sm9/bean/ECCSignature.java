/*
 * Holds a signature's r and s in fixed 64-byte buffers. ConvertUtils right-aligns shorter values
 * into them and reads them back from the tail, so a 32-byte r occupies offsets 32 to 63.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class ECCSignature {
    private byte[] r = new byte[64];
    private byte[] s = new byte[64];

    public void setR(byte[] value, int valueOffset,int len, int offset) {
        System.arraycopy(value, valueOffset, r, offset, len);
    }

    public void setS(byte[] value, int valueOffset,int len, int offset) {
        System.arraycopy(value, valueOffset, s, offset, len);
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }
}

/*
 * Holds a split ciphertext for ConvertUtils. x and y are 64-byte buffers that setX and setY copy
 * into at a destination offset given last, so 32-byte coordinates sit at 32..63. M and C are
 * reassigned to the range from Arrays.copyOfRange on each set. L is kept apart from C and is the
 * byte count later copied out of C.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.utils.Arrays;

public class ECCCipher {
    private byte[] x = new byte[64];
    private byte[] y = new byte[64];
    private byte[] M;// DIGEST_SIZE
    private int L;
    private byte[] C;

    public void setX(byte[] value, int valueoffset,int len,int offset){
        System.arraycopy(value, valueoffset, x, offset, len);
    }

    public void setY(byte[] value, int valueoffset,int len, int offset) {

        System.arraycopy(value, valueoffset, y, offset, len);
    }

    public void setM(byte[] value, int offset,int len){

        this.M = Arrays.copyOfRange(value, offset, offset + len);
    }

    public void setL(int l) {
        this.L = l;
    }

    public void setC(byte[] value, int offset,int len){

        this.C = Arrays.copyOfRange(value, offset, offset + len);
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getM() {
        return M;
    }

    public int  getL() {
        return L;
    }

    public byte[] getC() {
        return C;
    }
}

/*
 * Holds a signature master public key as a compression type, a bit size and four fixed
 * SM9ref_MAX_LEN coordinate buffers xa, xb, ya and yb. Each setter copies from a source offset
 * into the start of its own buffer.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;

public class SM9SignMastPublicKey {
    /**
     * Stored exactly as given; no method here reads it or changes the buffer layout because of it.
     */
    private int compressType;
    private int bits; /*是密钥长度，不是字节*/
    private byte[] xa = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] xb = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] ya = new byte[XCipherConstant.SM9ref_MAX_LEN];
    private byte[] yb = new byte[XCipherConstant.SM9ref_MAX_LEN];

    public int getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getXa()
    {
        return xa;
    }

    /**
     * Bytes past len keep their earlier content, which is zero unless set before, and a len above
     * SM9ref_MAX_LEN throws.
     */
    public void setXa(byte[] src,  int srcOffset, int len)
    {
        System.arraycopy(src, srcOffset, this.xa, 0, len);
    }

    public byte[] getXb()
    {
        return xb;
    }

    public void setXb(byte[] src,  int srcOffset, int len){
        System.arraycopy(src, srcOffset, this.xb, 0, len);
    }

    public byte[] getYa()
    {
        return ya;
    }

    public void setYa(byte[] src,  int srcOffset, int len)
    {
        System.arraycopy(src, srcOffset, this.ya, 0, len);
    }

    public byte[] getYb()
    {
        return yb;
    }

    public void setYb(byte[] src,  int srcOffset, int len)
    {
        System.arraycopy(src, srcOffset, this.yb, 0, len);
    }

}

/*
 * Carries one TLV entry for ConvertUtils: an int format tag and the message bytes, plus a num
 * range that is set separately. GetTLVList writes only the tag's low byte and ConvertTLVList
 * sign-extends it, so tags outside -128..127 do not survive a round trip.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.utils.Arrays;

public class FpeBean {
    int fpeformat;
    byte[] msg;
    byte[] num;

    public FpeBean(int fpeformat, byte[] msg){
        this.fpeformat = fpeformat;
        this.msg = msg;
    }
    public FpeBean(){
    }

    public int getFpeformat() {
        return fpeformat;
    }

    public void setFpeformat(int fpeformat) {
        this.fpeformat = fpeformat;
    }

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public byte[] getNum() {
        return num;
    }

    public void setNum(byte[] data, int offset,int len) {
        this.num =Arrays.copyOfRange(data, offset, offset + len);
    }
}

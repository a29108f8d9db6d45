/*
 * Holds the result of one engine call: a return code that defaults to 1, a message that defaults
 * to "success", and the returned bytes plus optional extra bytes and text.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.util.Arrays;

public class HsmResponse {
    private int retCode = 1;
    private String retMessage = "success";
    private byte[] retData;
    private byte[] extraData;
    private String retPrint;

    public String getRetPrint() {
        return retPrint;
    }

    public void setRetPrint(String retPrint) {
        this.retPrint = retPrint;
    }

    public int getRetCode() {
        return retCode;
    }

    public byte[] getRetData() {
        return retData;
    }

    public HsmResponse() {
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    /**
     * Copies the slice into a new array, so later changes to the caller's array do not affect
     * retData; getRetData returns that internal array itself.
     */
    public void setRetData(byte[] value, int offSet, int len) {
        retData = new byte[len];

        System.arraycopy(value, offSet, retData, 0, len);
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public void setExtraData(byte[] value, int offSet, int len){
        // Unlike setRetData, a range reaching past the end of value is zero-padded by copyOfRange
        // instead of throwing.
        extraData = Arrays.copyOfRange(value, offSet, offSet + len);
    }

    public byte[] getExtraData() {
        return extraData;
    }
}

/*
 * Carries one result from the engine: return code, message, data, extra data, key handle, print
 * text and a stream, each with a plain getter and setter. XCipherEnginePoolEx2 reads getRetData as
 * a generated key and getPhKeyHandle as the handle it later destroys.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.io.InputStream;

import net.pellenix.javakgc.base.utils.Arrays;

/**
 * XCipherResponse用于封装从xcipher服务端返回的结果
 *
 */
public class XCipherResponse {
    private int retCode;

    private String retMessage;

    private byte[] retData;

    private byte[] extraData;

    private long phKeyHandle;

    private String retPrint;

    private InputStream inputStream;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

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

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetData(byte[] value, int offSet, int len) {
        // The range end is offSet + len, so offSet 2 with len 4 gives an end index of 6;
        // setExtraData below works the same way.
        this.retData = Arrays.copyOfRange(value, offSet, offSet + len);
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public void setExtraData(byte[] value, int offSet, int len) {
        this.extraData = Arrays.copyOfRange(value, offSet, offSet + len);
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public long getPhKeyHandle() {
        return phKeyHandle;
    }

    public void setPhKeyHandle(long phKeyHandle) {
        this.phKeyHandle = phKeyHandle;
    }
}

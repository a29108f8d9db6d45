/*
 * Holds the mutable state of one connection to the cipher service: address, key index, password,
 * session id, counter, status, socket, device and key-session handles, management and SRP values,
 * vendor, config path, iSafeSent and iSafeRecv. XCipherEnginePoolEx2 takes one from SDF_GetSession
 * for each chunk or bean and hands it back with SDF_PutSession.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.net.Socket;

import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.utils.Arrays;

public class XCipherSession {
    protected String ip;
    protected int port;

    /**
     * Starts at XCipherConstant.KEYINDEX until setIndex changes it.
     */
    protected int index = XCipherConstant.KEYINDEX;

    /**
     * Set from ConvertUtils.getCommonPwd() when the object is built; the getter returns the stored
     * array.
     */
    protected byte[] password = ConvertUtils.getCommonPwd();
    /**
     * Sized by CRYPTO_ENGINE_SESSION_ID_LENGTH and zero-filled until setSessionID stores an array
     * whose length follows the argument's.
     */
    protected byte[] sessionID = new byte[XCipherConstant.CRYPTO_ENGINE_SESSION_ID_LENGTH];
    protected int counter = 0;
    /**
     * Starts at SDR_OK until setStatus changes it.
     */
    protected int status = XCipherConstant.SDR_OK;
    protected Socket socket;
    protected long KeySessionHandle;
    protected long DeviceHandle;

    protected long mgmtHandle ;				//授权管理句柄
    protected String srpPwd ;				//srp 口令密文
    protected String srpParam ;				//SRP 参数

    protected String vendor;

    protected String cfgPath;

    protected long iSafeSent = 0;
    protected long iSafeRecv = 0;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        // Reads password.length, so a null argument throws NullPointerException; the stored array
        // takes the argument's length, not a fixed one.
        this.password = Arrays.copyOfRange(password, 0, password.length);
    }

    public byte[] getSessionID() {
        return sessionID;
    }

    public void setSessionID(byte[] sessionID) {
        this.sessionID = Arrays.copyOfRange(sessionID, 0, sessionID.length);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getKeySessionHandle() {
        return KeySessionHandle;
    }

    public void setKeySessionHandle(long keySessionHandle) {
        KeySessionHandle = keySessionHandle;
    }

    public long getDeviceHandle() {
        return DeviceHandle;
    }

    public void setDeviceHandle(long deviceHandle) {
        DeviceHandle = deviceHandle;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getCfgPath() {
        return cfgPath;
    }

    public void setCfgPath(String cfgPath) {
        this.cfgPath = cfgPath;
    }

    public long getiSafeSent() {
        return iSafeSent;
    }

    public void setiSafeSent(long iSafeSent) {
        this.iSafeSent = iSafeSent;
    }

    public long getiSafeRecv() {
        return iSafeRecv;
    }

    public void setiSafeRecv(long iSafeRecv) {
        this.iSafeRecv = iSafeRecv;
    }

    /**
     * Sets only the address, management handle and SRP values; index, password, session id and
     * status keep their field defaults, the socket stays null and the other handles stay 0.
     */
    public XCipherSession(String ip, int port, long mgmtHandle, String srpPwd, String srpParam) {
        this.ip = ip;
        this.port = port;
        this.mgmtHandle = mgmtHandle;
        this.srpPwd=srpPwd;
        this.srpParam=srpParam;
    }

    public XCipherSession() {

    }

    public long getMgmtHandle() {
        return mgmtHandle;
    }

    public void setMgmtHandle(long mgmtHandle) {
        this.mgmtHandle = mgmtHandle;
    }

    public String getSrpPwd() {
        return srpPwd;
    }

    public void setSrpPwd(String srpPwd) {
        this.srpPwd = srpPwd;
    }

    public String getSrpParam() {
        return srpParam;
    }

    public void setSrpParam(String srpParam) {
        this.srpParam = srpParam;
    }
}

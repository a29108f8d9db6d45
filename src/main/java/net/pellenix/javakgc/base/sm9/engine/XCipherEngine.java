package net.pellenix.javakgc.base.sm9.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;

import com.pellenix.xcipher.XCipherEngineEx;

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.CryptoApi;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * The crypto engine over TCP. Every request is an XCipher packet sent as a protected message
 * under the common password; the answer comes back the same way and holds the 16-byte engine
 * header, a 32-bit status, a 32-bit data length and the data. Sessions come from the key-index
 * pools of XCipherSessionUtils, all under one vendor name.
 */
public class XCipherEngine {

    private static final String VENDOR = "xcipher";

    private static final int TRANSPORT_ALG = XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3;

    /**
     * Whether the native library path is used; the system property xcipher.lib or the config
     * file's xcipherLib turns it on.
     */
    private static boolean xcipherLib = Boolean.getBoolean("xcipher.lib");

    private static volatile XCipherEngine instance = null;

    public static XCipherEngine getInstance() {
        if (instance == null) {
            synchronized (XCipherEngine.class) {
                if (instance == null) {
                    instance = new XCipherEngine(null);
                }
            }
        }
        return instance;
    }

    public XCipherEngine(String confFile) {
    }

    public boolean getXCipherLib() {
        return xcipherLib;
    }

    public void SDF_CreateKeyIndexPool(String ip, int port, int keyIndex, String password, int connNum)
            throws CryptoException {
        SDF_CreateKeyIndexPool(ip, port, keyIndex, password.getBytes(), connNum);
    }

    public void SDF_CreateKeyIndexPool(String ip, int port, int keyIndex, byte[] password, int connNum)
            throws CryptoException {
        XCipherSessionUtils.getInstance().SDF_CreateKeyIndexPool(VENDOR, ip, port, keyIndex, password, connNum);
    }

    public XCipherSession SDF_GetSession(int keyIndex) throws CryptoException {
        return XCipherSessionUtils.getInstance().borrowKeyIndexConnection(VENDOR, keyIndex);
    }

    public void SDF_PutSession(XCipherSession session) throws CryptoException {
        XCipherSessionUtils.getInstance().releaseKeyIndexPool(session);
    }

    public boolean checkKeyindexExits(int keyIndex) {
        return XCipherSessionUtils.getInstance().checkKeyIndexPool(VENDOR, keyIndex);
    }

    public void SDF_GetPrivateKeyAccessRight_Ex(XCipherSession session) throws CryptoException {
        try {
            exchange(session, new XCipher(session).getAccessRightInstruction(session.getIndex(),
                    session.getPassword()));
        } catch (IOException e) {
            throw new CryptoException(XCipherConstant.SDR_COMMFAIL, e.getMessage());
        }
    }

    public int SDF_ServiceStatus(XCipherSession session, int keyIndex) throws CryptoException {
        try {
            send(session, new XCipher(session).SDF_ServiceStatus(keyIndex));
            return XCipherConstant.SDR_OK;
        } catch (CryptoException e) {
            return e.getStatus();
        }
    }

    public int XENGINESetSecurityEnv(String ip, int port, int alg, String userId, String devId, String prvKey,
            int prvKeyLen, String pubKey, int pubKeyLen) throws CryptoException {
        return XCipherEngineEx.getInstance().XENGINESetSecurityEnv(ip, port, alg, userId, devId, prvKey,
                prvKeyLen, pubKey, pubKeyLen);
    }

    public int XENGINE_MgmtConnect(String ip, int port, long[] phEngineMgmt) throws CryptoException {
        return XCipherEngineEx.getInstance().XENGINE_MgmtConnect(ip, port, phEngineMgmt);
    }

    /**
     * Sends one XCipher packet and returns the answer; a non-zero status throws.
     */
    protected XCipherResponse send(XCipherSession session, byte[] packet) throws CryptoException {
        try {
            return exchange(session, CryptoApi.encMsg(packet, ConvertUtils.getCommonPwd(), session.getIndex(),
                    TRANSPORT_ALG));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1002, e.getMessage());
        }
    }

    private XCipherResponse exchange(XCipherSession session, byte[] message) throws CryptoException {
        byte[] answer;
        try {
            Socket socket = session.getSocket();
            OutputStream out = socket.getOutputStream();
            out.write(message);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            in.readFully(head);
            answer = new byte[4 + CryptUtils.ntohs(head, 2)];
            System.arraycopy(head, 0, answer, 0, 4);
            in.readFully(answer, 4, answer.length - 4);
        } catch (IOException | RuntimeException e) {
            // The pool parks a session in this state and the reconnect task heals it.
            session.setStatus(XCipherConstant.SDR_COMMFAIL);
            throw new CryptoException(XCipherConstant.SDR_COMMFAIL, e.getMessage());
        }
        byte[] plain;
        try {
            plain = CryptoApi.decMsg(answer, ConvertUtils.getCommonPwd());
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1002, e.getMessage());
        }
        int pos = XCipherConstant.XEnginePktHeadlen;
        XCipherResponse response = new XCipherResponse();
        response.setRetCode((int) CryptUtils.ntohl(plain, pos));
        response.setRetData(plain, pos + XCipherConstant.XEnginePktResponseHeadLen,
                (int) CryptUtils.ntohl(plain, pos + 4));
        if (response.getRetCode() != XCipherConstant.SDR_OK) {
            throw new CryptoException(response.getRetCode());
        }
        return response;
    }
}

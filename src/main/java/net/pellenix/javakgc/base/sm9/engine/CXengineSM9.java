/*
 * Wraps SM9 encryption, decryption, signing, verification, private key generation and parameter
 * retrieval, all served by the XCipherEngine singleton. Connect must run first, because it stores
 * the key index that every later call uses to borrow a session from the pool it creates. Each
 * operation follows the same steps: take a session for that index, make one engine call, and hand
 * the session back in a finally block. Engine CryptoExceptions are rethrown as
 * SecurityEngineException with the same status and message.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.io.IOException;
import java.util.Arrays;

import net.pellenix.javakgc.base.hc.HC128Engine;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import net.pellenix.javakgc.base.utils.exception.SecurityEngineException;

public class CXengineSM9 {
    /**
     * Set only by Connect; until then it keeps the int default of 0, and that index is what every
     * session request uses.
     */
    private int keyIndex;
    private static final int CONNECTNUM = 16;
    /**
     * Read only by GenerateSM9Private, which pushes it into the shared engine singleton before
     * generating a key.
     */
    public boolean chinese_std = true;

    public void Connect(String ipaddr, int port, int keyIndex, char[] password) throws IOException, SecurityEngineException {
        this.keyIndex = keyIndex;
        try {
            // Passes CONNECTNUM (16) as the last pool argument; the password char array is turned
            // into a String for the call.
            XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ipaddr, port, keyIndex, new String(password), CONNECTNUM);
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        }
    }


    /**
     * The key identity string is turned into bytes with the platform default charset, so the same
     * string can give different bytes on another platform.
     */
    public HsmResponse Encrypt(String strSM9PublicKey, byte[] data) throws SecurityEngineException, IOException {

        HsmResponse hsmResponse = new HsmResponse();
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            byte[] enc = XCipherEngine.getInstance().SDF_Encrypt_SM9(
                    pSession, strSM9PublicKey.getBytes(), data);
            hsmResponse.setRetData(enc, 0, enc.length);
            return hsmResponse;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }

    }

    public HsmResponse Decrypt(String strSM9PublicKey, byte[] data) throws SecurityEngineException, IOException {

        HsmResponse hsmResponse = new HsmResponse();
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            byte[] plain = XCipherEngine.getInstance().SDF_Decrypt_SM9(
                    pSession, strSM9PublicKey.getBytes(), data);
            hsmResponse.setRetData(plain, 0, plain.length);
            return hsmResponse;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }

    }

    public HsmResponse Signature(String strSM9PublicKey, byte[] data) throws SecurityEngineException, IOException {
        HsmResponse hsmResponse = new HsmResponse();
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            byte[] signature = XCipherEngine.getInstance().SDF_Sign_SM9(
                    pSession, strSM9PublicKey.getBytes(), data);
            hsmResponse.setRetData(signature, 0, signature.length);
            return hsmResponse;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }
    }

    /**
     * Unlike the other operations, this one puts the engine's integer result into retCode rather
     * than retData, overwriting HsmResponse's default of 1.
     */
    public HsmResponse VerifySignature(byte[] sm9PublicKey, byte[] plain, byte[] signature) throws SecurityEngineException, IOException {
        HsmResponse hsmResponse = new HsmResponse();
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            int ret = XCipherEngine.getInstance().SDF_Verify_SM9(
                    pSession, sm9PublicKey, plain, signature);
            hsmResponse.setRetCode(ret);
            return hsmResponse;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }
    }


    public byte[] GenerateSM9Private(String data, String pass) throws SecurityEngineException, IOException {
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            // Sets the engine's standard flag before the key call below, so the key is generated
            // under this object's current chinese_std value.
            XCipherEngine.getInstance().setChinese_std(chinese_std);

            // The password is zero-padded into a fixed 32-byte buffer: "abc" fills bytes 0 to 2
            // and leaves 29 zeros; more than 32 bytes makes arraycopy throw
            // IndexOutOfBoundsException.
            byte[] tmp_pass = new byte[32];
            byte[] passBytes = pass.getBytes();
            System.arraycopy(passBytes, 0, tmp_pass, 0, passBytes.length);

            // Generation goes through HC128Engine, not XCipherEngine, but it still uses the
            // session borrowed above.
            byte[] priKey = HC128Engine.SDF_GenerateEncHCPrivateKeyExt_IBC(pSession, data.getBytes(), data.getBytes().length, tmp_pass);
            return priKey;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }
    }

    public HsmResponse GetIBCParamData() throws SecurityEngineException, IOException {
        HsmResponse hsmResponse = new HsmResponse();
        XCipherSession pSession = null;

        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            // The 0 argument is passed to the engine unchanged.
            byte[] data = XCipherEngine.getInstance().GetIBCParamData(pSession, 0);
            hsmResponse.setRetData(data, 0, data.length);
            return hsmResponse;
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }
    }


    public byte[] GenerateSM9RawPrivate(String data) throws SecurityEngineException, IOException {
        XCipherSession pSession = null;
        try {
            pSession = XCipherEngine.getInstance().SDF_GetSession(keyIndex);
            byte[] priKey = XCipherEngine.getInstance().GenerateSM9DecPrivateKey(
                    pSession, data.getBytes(), data.getBytes().length);
            // Drops the first two bytes of the engine result, so a 66-byte result returns 64
            // bytes; a result shorter than 2 bytes makes copyOfRange throw.
            return Arrays.copyOfRange(priKey, 2, priKey.length);
        } catch (CryptoException e) {
            throw new SecurityEngineException(e.getStatus(), e.getMessage());
        } finally {
            try {
                XCipherEngine.getInstance().SDF_PutSession(pSession);
            } catch (CryptoException e) {
                throw new SecurityEngineException(e.getStatus(), e.getMessage());
            }
        }
    }

}

package net.pellenix.javakgc.base.hc;

import java.util.Arrays;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import net.pellenix.javakgc.base.sm9.engine.XCipherEngine;
import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * User private keys protected with the HC-128 stream cipher.
 */
public class HC128Engine {

    /**
     * The SM9 encryption private key of id, without its length prefix, encrypted with HC-128
     * under pass: its first 16 bytes are the key, its last 16 bytes the IV.
     */
    public static byte[] SDF_GenerateEncHCPrivateKeyExt_IBC(XCipherSession session, byte[] id, int idLen,
            byte[] pass) throws CryptoException {
        byte[] priKey = XCipherEngine.getInstance().GenerateSM9DecPrivateKey(session, id, idLen);
        priKey = Arrays.copyOfRange(priKey, 2, priKey.length);
        org.bouncycastle.crypto.engines.HC128Engine hc = new org.bouncycastle.crypto.engines.HC128Engine();
        hc.init(true, new ParametersWithIV(new KeyParameter(pass, 0, 16), pass, 16, 16));
        byte[] out = new byte[priKey.length];
        hc.processBytes(priKey, 0, priKey.length, out, 0);
        return out;
    }
}

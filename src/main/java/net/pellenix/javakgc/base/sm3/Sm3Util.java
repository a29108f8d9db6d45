/*
 * Computes SM3 digests and SM3-based HMACs through BouncyCastle, with a fresh digest on each call;
 * both results are 32 bytes, sized from the digest and MAC objects.
 */
package net.pellenix.javakgc.base.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class Sm3Util {

    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] r = new byte[digest.getDigestSize()];
        digest.doFinal(r, 0);
        return r;
    }

    public static byte[] hmac(byte[] key, byte[] data) {
        HMac mac = new HMac(new SM3Digest());
        // HMac accepts keys of any length, so no key check is needed here.
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] r = new byte[mac.getMacSize()];
        mac.doFinal(r, 0);
        return r;
    }
}

/*
 * Generates SM2 keys and performs encryption, decryption, signing and verification on
 * BouncyCastle's lightweight API, all over one shared sm2p256v1 domain. Raw byte forms go in and
 * come out, and two private converters turn them into BouncyCastle key parameters. Each operation
 * builds a fresh engine, signer or generator. Library errors are rethrown as CryptoException,
 * except a key that fails to decode in verifyEx, which becomes IOException.
 */
package net.pellenix.javakgc.base.sm2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * SM2 on the sm2p256v1 curve. Public keys are X||Y (a leading 0x04 is also taken), private keys
 * the scalar's bytes, ciphertexts C1C3C2 with C1 = 0x04||X||Y, signatures r||s of 32 bytes each.
 */
public class SM2Util {

    /**
     * Parsed once when the class loads and only read afterwards; every method builds its keys on
     * this curve and domain.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(),
            CURVE.getG(), CURVE.getN(), CURVE.getH());

    public static AsymmetricCipherKeyPair generateKeyPairParameter() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        return generator.generateKeyPair();
    }

    public static KeyPairECC generateKeyPairEx() {
        AsymmetricCipherKeyPair pair = generateKeyPairParameter();
        // getEncoded(false) yields 65 bytes, 0x04||X||Y; dropping the first byte leaves the
        // 64-byte X||Y form.
        byte[] pub = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        // Left-padded to exactly 32 bytes, so a scalar with leading zero bytes still has the fixed
        // length.
        byte[] pri = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        return new KeyPairECC(java.util.Arrays.copyOfRange(pub, 1, pub.length), pri);
    }

    private static ECPublicKeyParameters publicKey(byte[] pubKey) {
        byte[] encoded = pubKey;
        // Only a 64-byte key gets the 0x04 prefix. A 65-byte encoded point, or any other length,
        // goes to decodePoint unchanged, and decodePoint rejects invalid encodings with
        // IllegalArgumentException.
        if (pubKey.length == 64) {
            encoded = new byte[65];
            encoded[0] = 0x04;
            System.arraycopy(pubKey, 0, encoded, 1, 64);
        }
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(encoded), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(byte[] priKey) {
        // The bytes are read as unsigned, so a leading 0x00 from BigInteger.toByteArray yields the
        // same scalar as the bare 32 bytes.
        return new ECPrivateKeyParameters(new BigInteger(1, priKey), DOMAIN);
    }

    public static byte[] encryptStdEx(byte[] pubKey, byte[] data)
            throws IOException, CryptoException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        try {
            engine.init(true, new ParametersWithRandom(publicKey(pubKey), new SecureRandom()));
            // C1C3C2 output is 65 + 32 + data.length bytes; the 17-byte test message gives 114.
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public static byte[] decryptStdEx(byte[] priKey, byte[] data)
            throws CryptoException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        try {
            engine.init(false, privateKey(priKey));
            // A ciphertext made for another key fails the C3 check and comes back as
            // CryptoException carrying BouncyCastle's message.
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public static byte[] signEx(byte[] priKey, byte[] data)
            throws CryptoException {
        // PlainDSAEncoding writes r and s as fixed 32-byte halves, so the signature is 64 bytes.
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(true, new ParametersWithRandom(privateKey(priKey), new SecureRandom()));
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (org.bouncycastle.crypto.CryptoException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public static boolean verifyEx(byte[] pubKey, byte[] data, byte[] sign) throws IOException {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        try {
            signer.init(false, publicKey(pubKey));
        } catch (IllegalArgumentException e) {
            // A public key that does not decode as a curve point becomes IOException here and
            // never reaches verifySignature.
            throw new IOException(e);
        }
        signer.update(data, 0, data.length);
        return signer.verifySignature(sign);
    }

    /**
     * SM2 with SM3 signature by a private key given as BigInteger.toByteArray().
     */
    public static byte[] Sign2SM2(byte[] priKey, byte[] data)
            throws CryptoException {
        // Identical to signEx; the unsigned read in privateKey absorbs the sign byte that
        // toByteArray may add.
        return signEx(priKey, data);
    }
}

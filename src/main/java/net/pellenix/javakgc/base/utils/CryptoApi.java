/*
 * Provides static symmetric-crypto helpers. These are PBKDF2, single-shot cipher and HMAC wrappers
 * that map JCE exceptions to CryptoException codes, and a counter-mode KDF1. demEncrypt/demDecrypt
 * build on them to produce and check iv || ciphertext || mac, using either SM4-CBC with HMAC-SM3
 * or AES-CBC with HmacSHA1, with keys derived from a session key through kdf1. encMsg/decMsg wrap
 * that output in a 20-byte header whose 8-byte salt is prepended to the session key before
 * derivation, so both sides must hold the same sKey. SafeReliableWrite/Read derive a 16-byte key
 * from key material plus a role byte and run AES-CTR with a sequence number in the IV; no state is
 * shared between calls.
 */
package net.pellenix.javakgc.base.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.pellenix.javakgc.base.aes.AESUtils;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.javakgc.base.sm4.Sm4Util;
import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class CryptoApi {

    /**
     * Used by the non-SM DEM path, both as the SecretKeySpec algorithm and as the Mac instance
     * name inside hmac.
     */
    public static final String KEY_MAC = "HmacSHA1";
    public static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so ciphertext is the plaintext length rounded up to
     * the next multiple of 16: a 5-byte message gives 16 bytes, and a 16-byte message gives 32.
     */
    public static final String PADDING_NAME = "AES/CBC/PKCS5Padding";
    public static final String AES_CTR_NAME = "AES/CTR/NoPadding";
    public static final String CIPHER_NAME = "AES";
    /**
     * Its 20-byte digest means the 36-byte DEM key needs two KDF1 rounds, the second truncated to
     * 16 bytes.
     */
    public static final String KDF_HASH = "SHA-1";
    public static final String SM3_HASH = "SM3";

    /**
     * Stored at header offsets 12 to 19 and prepended to the session key to form the DEM key.
     */
    private static final int DEM_SALT_LEN = 8;
    /**
     * Header layout as written by encMsg: byte 0 type, byte 1 zero, bytes 2-3 length, bytes 4-7
     * alg, bytes 8-11 index, bytes 12-19 salt.
     */
    private static final int PROTECTED_MSG_HEADER_LEN = 20;
    /**
     * The header length field counts alg, index and salt (4 + 4 + 8) plus the body, excluding the
     * first four header bytes; 20 - 16 = 4.
     */
    private static final int PROTECTED_MSG_HEADER_FIXED_DATA_LEN = 16;

    /**
     * PBEKeySpec takes the password as char[] and the key length in bits, hence the UTF-8 decode
     * and bytes * 8; for example, bytes = 32 requests 256 bits.
     */
    public static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = null;
        SecretKeyFactory skf = null;

        try {
            spec = new PBEKeySpec(getChars(password), salt, iterations, bytes * 8);
            skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);

            return skf.generateSecret(spec).getEncoded();
        } finally {
            // release references
            spec = null;
            skf = null;
        }

    }

    /**
     * Charset.decode replaces malformed UTF-8 sequences rather than failing, so byte passwords
     * that are not valid UTF-8 are altered before PBKDF2 sees them.
     */
    private static char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        // The decoder's backing array can be longer than the decoded text, so only the first
        // limit() chars are kept.
        return java.util.Arrays.copyOf(cb.array(), cb.limit());
    }

    /**
     * paddingName is the full transformation and algName the key algorithm. The IV must match the
     * cipher's block size (16 for AES), or init fails with ERR_ALG_PARAMETER; a missing algorithm
     * or padding gives ERR_UNSUPPORT_ALG.
     */
    public static byte[] encrypt(byte[] data, byte[] sKey, byte[] ivParameter, String paddingName,
            String algName) throws CryptoException {
        SecretKeySpec keySpec = new SecretKeySpec(sKey, algName);
        try {
            Cipher cipher = Cipher.getInstance(paddingName);
            IvParameterSpec iv = new IvParameterSpec(ivParameter);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return cipher.doFinal(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        } catch (javax.crypto.NoSuchPaddingException paddingException) {
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        } catch (javax.crypto.BadPaddingException badPaddingException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (java.security.InvalidKeyException invalidKeyException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (java.security.InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (javax.crypto.IllegalBlockSizeException illegalBlockSizeException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);

        } finally {
            // release references
            keySpec = null;
        }

    }

    /**
     * Mirrors encrypt. A wrong key or corrupted final block usually surfaces as
     * BadPaddingException and becomes ERR_ALG_PARAMETER, the same code as a bad IV or key.
     */
    public static byte[] decrypt(byte[] sSrc, byte[] sKey, byte[] ivParameter, String paddingName,
            String algName) throws CryptoException {

        SecretKeySpec keySpec = new SecretKeySpec(sKey, algName);
        try {
            Cipher cipher = Cipher.getInstance(paddingName);
            IvParameterSpec iv = new IvParameterSpec(ivParameter);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            return cipher.doFinal(sSrc);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        } catch (javax.crypto.NoSuchPaddingException paddingException) {
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        } catch (java.security.InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (javax.crypto.IllegalBlockSizeException illegalBlockSizeException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (javax.crypto.BadPaddingException badPaddingException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } catch (java.security.InvalidKeyException invalidKeyException) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } finally {
            // release references
            keySpec = null;
        }
    }

    /**
     * Null data or key and an empty algName are rejected before any JCE call. An empty but
     * non-null key array still reaches SecretKeySpec, which throws IllegalArgumentException rather
     * than CryptoException.
     */
    public static byte[] hmac(byte[] data, byte[] key, String algName) throws CryptoException {
        if (data == null || key == null || algName == null || algName.equals("")) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        }
        SecretKey secretKey = new SecretKeySpec(key, algName);

        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        } catch (InvalidKeyException invalidKeyException) {
            invalidKeyException.printStackTrace();
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        } finally {
            // release references
            secretKey = null;
        }

    }

    /**
     * KDF1
     *
     * @param out
     * @param outLen
     * @param message
     * @param hashName : hash algorithm name
     * @param initialCounter :initial counter
     */
    public static int kdf1(byte[] out, int outLen, byte[] message, String hashName,
            int initialCounter) throws CryptoException {
        // Fills out[0..outLen) with successive hash(message || counter) blocks, truncating the
        // last one, with a 4-byte big-endian counter starting at initialCounter. For example,
        // SHA-1 with outLen 36 and counter 0 gives bytes 0-19, then counter 1 gives bytes 20-35
        // from the first 16 digest bytes. It always returns 1, and outLen <= 0 writes nothing.
        int counter = initialCounter;
        int pos = 0;
        // Only a starting value; it is replaced by the real digest length every round, 20 for
        // SHA-1 and 32 for SM3.
        int mdLength = 20;
        byte[] ibuf = new byte[4];
        MessageDigest md = null;
        byte[] mdValue = null;
        // The message is copied once; each round only rewrites the last four counter bytes.
        byte[] extended = new byte[message.length + 4];
        System.arraycopy(message, 0, extended, 0, message.length);

        try {
            // SM3 goes through Sm3Util rather than a JCE provider, so no MessageDigest is created
            // for it; any other unknown name fails here with code -1009.
            if (!(hashName.equalsIgnoreCase(SM3_HASH))) {
                md = MessageDigest.getInstance(hashName);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new CryptoException(-1009);
        }
        while (pos < outLen) {
            ibuf[0] = (byte) ((counter >> 24) & 0xff);
            ibuf[1] = (byte) ((counter >> 16) & 0xff);
            ibuf[2] = (byte) ((counter >> 8) & 0xff);
            ibuf[3] = (byte) ((counter >> 0) & 0xff);
            System.arraycopy(ibuf, 0, extended, message.length, 4);
            if (hashName.equalsIgnoreCase(SM3_HASH)) {
                mdValue = Sm3Util.hash(extended);
            } else {
                mdValue = md.digest(extended);
            }
            mdLength = mdValue.length;
            // With strict <, an exact fit takes the else branch, copying the whole digest and
            // ending the loop.
            if (pos + mdLength < outLen) {
                System.arraycopy(mdValue, 0, out, pos, mdLength);
                pos += mdLength;
            } else {
                System.arraycopy(mdValue, 0, out, pos, outLen - pos);
                pos = outLen;
            }
            counter++;
        }
        return 1;
    }


    /**
     * Encrypts msg with keys derived from sKey; the result is iv || ciphertext || mac.
     */
    public static byte[] demEncrypt(byte[] msg, byte[] sKey, int alg)
            throws CryptoException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException, InvalidKeyException {
        byte[] kdfKey;
        byte[] iv;
        byte[] eKey;
        byte[] mKey;
        int klen = 36;


        iv = new byte[16];


        // The SM4 suite derives 48 bytes (a 16-byte SM4 key and a 32-byte HMAC-SM3 key); every
        // other alg derives 36 bytes (a 16-byte AES-128 key and a 20-byte HmacSHA1 key).
        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            kdfKey = new byte[48];
            klen = kdfKey.length;
            CryptoApi.kdf1(kdfKey, klen, sKey, SM3_HASH, 0);

        } else {
            kdfKey = new byte[36];
            klen = kdfKey.length;
            CryptoApi.kdf1(kdfKey, klen, sKey, KDF_HASH, 0);
        }


        eKey = Arrays.copyOfRange(kdfKey, 0, 16);
        mKey = Arrays.copyOfRange(kdfKey, 16, klen);

        // A fresh random IV on each call makes two encryptions of the same message under the same
        // key differ.
        final SecureRandom random = new SecureRandom();

        random.nextBytes(iv);

        byte[] cipher = null;
        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            cipher = Sm4Util.encrypt_Cbc_Padding(eKey, iv, msg);
        } else {
            cipher = CryptoApi.encrypt(msg, eKey, iv, CryptoApi.PADDING_NAME, CryptoApi.CIPHER_NAME);
        }

        // The MAC is computed over IV and ciphertext together, so a changed IV is also caught by
        // demDecrypt.
        byte[] fullCipher = Arrays.concatenate(iv, cipher);

        byte[] mac = null;
        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            mac = Sm3Util.hmac(mKey, fullCipher);
        } else {
            mac = CryptoApi.hmac(fullCipher, mKey, CryptoApi.KEY_MAC);
        }

        // Output length is 16 + padded ciphertext + MAC (32 for SM4, 20 otherwise); for example, a
        // 5-byte message on the AES path gives 16 + 16 + 20 = 52 bytes.
        return Arrays.concatenate(fullCipher, mac);
    }


    public static byte[] demDecrypt(byte[] demCipher, byte[] sKey, int alg)
            throws CryptoException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException {

        byte[] iv;

        // Both branches below replace this buffer with one of the exact derived length.
        byte[] kdfKey = new byte[128];
        int klen = 36;
        int macLen = 20;
        int pos = 0;
        int ivLen = 16;

        // This first check assumes a 20-byte MAC; input must be strictly longer than IV plus MAC,
        // and the SM4 branch repeats the check with its 32-byte MAC.
        if (demCipher.length <= macLen + ivLen) {
            throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
        }


        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            kdfKey = new byte[48];
            klen = kdfKey.length;
            macLen = 32;
            if (demCipher.length <= macLen + ivLen) {
                throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
            }
            CryptoApi.kdf1(kdfKey, klen, sKey, SM3_HASH, 0);
        } else {
            kdfKey = new byte[36];
            klen = kdfKey.length;
            CryptoApi.kdf1(kdfKey, klen, sKey, KDF_HASH, 0);
        }


        byte[] eKey = Arrays.copyOfRange(kdfKey, 0, 16);
        byte[] mKey = Arrays.copyOfRange(kdfKey, 16, klen);


        // Splits the input as the encrypt side built it; for the 52-byte AES example, the IV is
        // bytes 0-15, the ciphertext bytes 16-31 and the MAC bytes 32-51.
        iv = Arrays.copyOfRange(demCipher, 0, ivLen);
        pos += ivLen;
        int cipherLen = demCipher.length - iv.length - macLen;
        byte[] cipher = Arrays.copyOfRange(demCipher, pos, pos + cipherLen);
        pos += cipherLen;
        byte[] mac = Arrays.copyOfRange(demCipher, pos, pos + macLen);

        byte[] fullCipher = Arrays.concatenate(iv, cipher);

        // The MAC is checked before any decryption, so a mismatch throws ERR_MAC_VERIFY_FAILED
        // without touching the ciphertext; alg must equal the value used by demEncrypt or keys and
        // MAC differ.
        byte[] rmac = null;
        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            rmac = Sm3Util.hmac(mKey, fullCipher);
        } else {
            rmac = CryptoApi.hmac(fullCipher, mKey, CryptoApi.KEY_MAC);
        }

        if (!java.util.Arrays.equals(mac, rmac)) {
            throw new CryptoException(CryptoException.ERR_MAC_VERIFY_FAILED);
        }

        if (alg == XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            return Sm4Util.decrypt_Cbc_Padding(eKey, iv, cipher);
        } else {
            return CryptoApi.decrypt(cipher, eKey, iv, CryptoApi.PADDING_NAME,
                    CryptoApi.CIPHER_NAME);
        }
    }

    /**
     * Builds a protected message: a 20-byte header (type, length, alg, index, salt)
     * followed by the plain message (alg 0) or the DEM ciphertext.
     */
    public static byte[] encMsg(byte[] msg, byte[] sKey, int index, int alg, byte[] randomData)
            throws CryptoException, NoSuchPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        // Indices of 32767 and above are written to the header as -1.
        if (index >= 32767) {
            index = -1;
        }
        byte[] protectedMsg = new byte[PROTECTED_MSG_HEADER_LEN];
        byte[] salt = new byte[DEM_SALT_LEN];
        short len = 0;
        int pos = 0;

        // Type and the following zero byte; decMsg reads neither.
        protectedMsg[0] = 1;
        protectedMsg[1] = 0;

        CryptUtils.htonl(protectedMsg, 4, alg);
        CryptUtils.htonl(protectedMsg, 8, index);
        pos = 12;
        // In plain mode the salt bytes stay zero, sKey is not used and the message is appended
        // unencrypted.
        if (alg == XCipherConstant.ALG_DEM2_KDF1_PLAIN) {
            // For example, a 10-byte plain message gives len = 26.
            len = (short) (PROTECTED_MSG_HEADER_FIXED_DATA_LEN + msg.length);
            CryptUtils.htons(protectedMsg, 2, len);
            return Arrays.concatenate(protectedMsg, msg);
        } else {
            // A caller-supplied salt must be exactly 8 bytes, otherwise ERR_LENGTH_ERROR is
            // thrown; null selects a random salt.
            if (randomData == null) {
                SecureRandom random = new SecureRandom();
                random.nextBytes(salt);
            } else {
                if (randomData.length != DEM_SALT_LEN) {
                    throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
                }
                System.arraycopy(randomData, 0, salt, 0, salt.length);
            }
            System.arraycopy(salt, 0, protectedMsg, pos, salt.length);
            // The DEM key is salt || sKey, so different salts give different derived encryption
            // and MAC keys under the same sKey.
            byte[] fullKey = Arrays.concatenate(salt, sKey);

            byte[] cipherText = demEncrypt(msg, fullKey, alg);

            // For the 52-byte DEM output in the AES example, len = 68 and the full message is 72
            // bytes.
            len = (short) (PROTECTED_MSG_HEADER_FIXED_DATA_LEN + cipherText.length);
            CryptUtils.htons(protectedMsg, 2, len);
            return Arrays.concatenate(protectedMsg, cipherText);
        }


    }



    /**
     * Same as the five-argument form with a random salt.
     */
    public static byte[] encMsg(byte[] msg, byte[] sKey, int index, int alg)
            throws CryptoException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException, InvalidKeyException {
        return encMsg(msg, sKey, index, alg, null);
    }

    public static byte[] decMsg(byte[] apdu, byte[] sKey)
            throws CryptoException, BadPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        byte[] fullKey = new byte[DEM_SALT_LEN + sKey.length];
        int len = 0;
        int pos = 0;
        int alg = 0;
        byte[] msg = null;
        // Input must hold at least the full 20-byte header before any field is read.
        if (apdu.length < PROTECTED_MSG_HEADER_LEN) {
            throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
        }
        pos = 2;
        len = CryptUtils.ntohs(apdu, pos);
        if (len > 65535 || len < 0) {
            throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
        }
        // The declared length must cover the 16 fixed bytes, and the body it implies must fit
        // after the header; any bytes past that body are ignored. For example, len 68 needs
        // apdu.length >= 72.
        if (len < PROTECTED_MSG_HEADER_FIXED_DATA_LEN
                || len - PROTECTED_MSG_HEADER_FIXED_DATA_LEN > apdu.length - PROTECTED_MSG_HEADER_LEN) {
            throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
        }
        pos = 4;
        alg = (int) CryptUtils.ntohl(apdu, pos);
        // Any alg value other than these two constants is rejected with ERR_UNSUPPORT_ALG; the
        // index field at bytes 8-11 is never read.
        if (alg != XCipherConstant.ALG_DEM2_KDF1_AES_HMAC_SM3
                && alg != XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3) {
            throw new CryptoException(CryptoException.ERR_UNSUPPORT_ALG);
        }
        pos = 12;
        // Rebuilds salt || sKey exactly as encMsg formed it, so demDecrypt derives the same keys.
        System.arraycopy(apdu, pos, fullKey, 0, DEM_SALT_LEN);
        System.arraycopy(sKey, 0, fullKey, DEM_SALT_LEN, sKey.length);

        msg = new byte[len - PROTECTED_MSG_HEADER_FIXED_DATA_LEN];
        pos = PROTECTED_MSG_HEADER_LEN;
        System.arraycopy(apdu, pos, msg, 0, msg.length);
        return demDecrypt(msg, fullKey, alg);
    }

    /**
     * Encrypts with AES-CTR under a 16-byte key from KDF1-SM3 over key[0..kLen) followed by the
     * role byte. The IV is eight zero bytes followed by the eight bytes from longtoBytes(pSeq).
     * kLen must be at most 150 to fit the 151-byte buffer, and key must hold at least kLen bytes.
     * The same key, role and pSeq always give the same keystream.
     */
    public static byte[] SafeReliableWrite(byte[] listBuf, byte[] key, int kLen, int role,
            long pSeq) throws CryptoException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IOException {

        byte[] iv = new byte[16];
        byte[] keyMaterial = new byte[151];
        byte[] eKey = new byte[16];
        byte[] tmpSeq = CryptUtils.longtoBytes(pSeq);
        System.arraycopy(tmpSeq, 0, iv, (iv.length - 8), tmpSeq.length);
        System.arraycopy(key, 0, keyMaterial, 0, kLen);
        keyMaterial[kLen] = (byte) role;
        kLen++;
        // Trims the buffer to the kLen key bytes plus the role byte, so the unused tail does not
        // enter KDF1.
        keyMaterial = Arrays.copyOfRange(keyMaterial, 0, kLen);
        kdf1(eKey, eKey.length, keyMaterial, SM3_HASH, 0);
        return AESUtils.aesEncryptCTR(eKey, iv, listBuf);
    }

    /**
     * Uses the same key and IV derivation as SafeReliableWrite. It recovers the plaintext only
     * when key, kLen, role and pSeq all match the values used for writing.
     */
    public static byte[] SafeReliableRead(byte[] listBuf, byte[] key, int kLen, int role,
            long pSeq) throws CryptoException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IOException {

        byte[] iv = new byte[16];
        byte[] keyMaterial = new byte[151];
        byte[] eKey = new byte[16];
        byte[] tmpSeq = CryptUtils.longtoBytes(pSeq);
        System.arraycopy(tmpSeq, 0, iv, (iv.length - 8), tmpSeq.length);
        System.arraycopy(key, 0, keyMaterial, 0, kLen);
        keyMaterial[kLen] = (byte) role;
        kLen++;
        keyMaterial = Arrays.copyOfRange(keyMaterial, 0, kLen);
        kdf1(eKey, eKey.length, keyMaterial, SM3_HASH, 0);
        return AESUtils.aesDecryptCTR(eKey, iv, listBuf);
    }
}

/*
 * Encrypts and decrypts AES in the transformation that CryptoApi.AES_CTR_NAME names, through the
 * JCE. Both public methods hand their mode to one private helper that builds a fresh Cipher on
 * each call, so calls share no cipher state.
 */
package net.pellenix.javakgc.base.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.pellenix.javakgc.base.utils.CryptoApi;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class AESUtils {

    private static byte[] ctr(int mode, byte[] key, byte[] iv, byte[] data) throws CryptoException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(CryptoApi.AES_CTR_NAME);
        cipher.init(mode, new SecretKeySpec(key, CryptoApi.CIPHER_NAME), new IvParameterSpec(iv));
        try {
            // The whole input is processed in one doFinal. Block-size and padding failures surface
            // as CryptoException with ERR_ALG_PARAMETER, while key or IV problems from init
            // propagate as the declared JCE exceptions.
            return cipher.doFinal(data);
        } catch (javax.crypto.IllegalBlockSizeException | javax.crypto.BadPaddingException e) {
            throw new CryptoException(CryptoException.ERR_ALG_PARAMETER);
        }
    }

    public static byte[] aesEncryptCTR(byte[] key, byte[] iv, byte[] data) throws CryptoException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        return ctr(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] aesDecryptCTR(byte[] key, byte[] iv, byte[] data) throws CryptoException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        return ctr(Cipher.DECRYPT_MODE, key, iv, data);
    }
}

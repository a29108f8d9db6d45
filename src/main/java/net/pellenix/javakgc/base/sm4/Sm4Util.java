/*
 * Performs SM4 in ECB and CBC with PKCS#7 padding via the JCE and the BouncyCastle provider. Each
 * public method builds a fresh Cipher through one helper and finishes with a single doFinal.
 * Padding always adds 1 to 16 bytes, so the ciphertext length is the input length rounded up past
 * the next multiple of 16: both 16 and 17 bytes become 32.
 */
package net.pellenix.javakgc.base.sm4;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import net.pellenix.javakgc.base.sm2.GMBaseUtil;

/**
 * SM4 with PKCS#7 padding through the BouncyCastle provider.
 */
public class Sm4Util extends GMBaseUtil {

    private static Cipher cipher(String name, int mode, byte[] key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        // The cipher is looked up by provider name, so BouncyCastle must be registered with
        // Security, or this throws NoSuchProviderException.
        Cipher cipher = Cipher.getInstance(name, BouncyCastleProvider.PROVIDER_NAME);
        // A null IV selects the init without parameters, which the ECB methods use; CBC callers
        // must pass a 16-byte IV.
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(key, "SM4"));
        } else {
            cipher.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        }
        return cipher;
    }

    public static byte[] encrypt_Ecb_Padding(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(data);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    public static byte[] decrypt_Ecb_Padding(byte[] key, byte[] cipherText) throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException {
        try {
            // A wrong key or an altered ciphertext shows up here as BadPaddingException when the
            // padding check fails; a length that is not a multiple of 16 gives
            // IllegalBlockSizeException.
            return cipher("SM4/ECB/PKCS7Padding", Cipher.DECRYPT_MODE, key, null).doFinal(cipherText);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    public static byte[] encrypt_Cbc_Padding(byte[] key, byte[] iv, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return cipher("SM4/CBC/PKCS7Padding", Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decrypt_Cbc_Padding(byte[] key, byte[] iv, byte[] cipherText)
            throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        // The IV must match the one used to encrypt; in CBC a different IV garbles only the first
        // plaintext block.
        return cipher("SM4/CBC/PKCS7Padding", Cipher.DECRYPT_MODE, key, iv).doFinal(cipherText);
    }
}

/*
 * Gives one shared object through which callers reach SM2 key pairs, encryption and signatures,
 * SM3 hash and HMAC, and SM4 ECB and CBC with padding. Each method passes its arguments unchanged
 * to a static method of SM2Util, Sm3Util or Sm4Util and returns that result, so behaviour and
 * exceptions come from those classes.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.pellenix.javakgc.base.sm2.KeyPairECC;
import net.pellenix.javakgc.base.sm2.SM2Util;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.javakgc.base.sm4.Sm4Util;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/// <summary>
/// 国密算法引擎
/// </summary>
public class XEngineKit {

    /**
     * Filled lazily by getIntance and null until its first call.
     */
    public static XEngineKit instance = null;

    /**
     * The outer check skips the lock once the instance exists. The inner check, inside the lock,
     * lets a thread that waited there see the object the first thread built, so it does not build
     * another.
     */
    public static XEngineKit getIntance() {
        if (instance == null) {
            synchronized (XEngineKit.class) {
                if (instance == null) {
                    instance = new XEngineKit();
                }
            }
        }

        return instance;
    }

    /// 生成ECC密钥对
    public KeyPairECC generateECCKeyPair() {
        return SM2Util.generateKeyPairEx();
    }

    /// 使用公钥pubKey加密数据srcData
    public byte[] encryptECC(byte[] pubKey, byte[] srcData) throws IOException, CryptoException {
        return SM2Util.encryptStdEx(pubKey, srcData);
    }

    /// 使用私钥prik解密数据srcData
    public byte[] decryptECC(byte[] prik, byte[] srcData) throws CryptoException {
        return SM2Util.decryptStdEx(prik, srcData);
    }

    /// 使用私钥privateKey对数据plainData签名
    public byte[] signECC(byte[] privateKey, byte[] plainData) throws CryptoException {
        return SM2Util.signEx(privateKey, plainData);
    }

    ///检查公钥pubKey得到的签名sign是否为数据srcData的正确签名
    public boolean verifyECC(byte[] pubKey, byte[] srcData, byte[] sign) throws IOException {
        // Reports the check as a boolean; only IOException is declared.
        return SM2Util.verifyEx(pubKey, srcData, sign);
    }

    /// 计算Hash值
    public byte[] hash(byte[] srcData) {
        return Sm3Util.hash(srcData);
    }

    /// 计算HMAC
    public byte[] hmac(byte[] key, byte[] srcData) {
        return Sm3Util.hmac(key, srcData);
    }

    /// 使用秘钥key加密数据data
    public byte[] encrypt_Ecb_Padding(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        return Sm4Util.encrypt_Ecb_Padding(key, data);
    }

    /// 使用秘钥key解密数据cipherText
    public byte[] decrypt_Ecb_Padding(byte[] key, byte[] cipherText) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException {
        return Sm4Util.decrypt_Ecb_Padding(key, cipherText);
    }


    /**
     * Like the ECB pair, but iv also goes through to Sm4Util, which adds
     * InvalidAlgorithmParameterException to the declared exceptions.
     */
    public byte[] encrypt_Cbc_Padding(byte[] key, byte[] iv, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return Sm4Util.encrypt_Cbc_Padding(key, iv, data);
    }

    public byte[] decrypt_Cbc_Padding(byte[] key, byte[] iv, byte[] cipherText) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return Sm4Util.decrypt_Cbc_Padding(key, iv, cipherText);
    }
}

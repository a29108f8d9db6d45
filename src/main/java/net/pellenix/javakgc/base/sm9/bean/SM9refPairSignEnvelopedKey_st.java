/*
 * Declares the same fields as SM9PairSignEnvelopedKey, all private and with no accessors, so
 * instances keep only their initial buffers and nested objects.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class SM9refPairSignEnvelopedKey_st {
    private int version;
    private int symAlgID;
    private int aSymmAlgID;
    private int bits;
    private byte[] encryptedPriKey = new byte[64];

    private SM9SignMastPublicKey signMastPubKey = new SM9SignMastPublicKey();

    private int userIDLen;
    private byte[] userID = new byte[1024];

    private SM9Cipher pairCipher = new SM9Cipher();

}

/*
 * Groups an enveloped encryption key pair: version, two algorithm identifiers, bit size, encrypted
 * private key, the encryption master public key, a user identity with its length, and an
 * SM9Cipher. Fields are package-private, so classes in this package can reach them without
 * accessors. The nested key and cipher objects are created up front, so their getters return
 * non-null values unless a setter stored null.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class SM9PairEncEnvelopedKey {
    int version;
    int symAlgID;
    int aSymmAlgID;
    int bits;
    /**
     * Starts as 128 zero bytes; setEncryptedPriKey replaces it with an array of exactly len bytes.
     */
    byte[] encryptedPriKey = new byte[128];

    /* 密码主公钥 */
    SM9EncMastPublicKey encMastPubKey = new SM9EncMastPublicKey();

    /**
     * setUserID does not update userIDLen, so the caller must set it to match userID.length.
     */
    int userIDLen;                           /* 用户标识*/
    byte[] userID = new byte[1024];

    SM9Cipher pairCipher = new SM9Cipher();


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSymAlgID() {
        return symAlgID;
    }

    public void setSymAlgID(int symAlgID) {
        this.symAlgID = symAlgID;
    }

    public int getaSymmAlgID() {
        return aSymmAlgID;
    }

    public void setaSymmAlgID(int aSymmAlgID) {
        this.aSymmAlgID = aSymmAlgID;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getEncryptedPriKey() {
        return encryptedPriKey;
    }

    /**
     * Always copies from index 0 of src, unlike setUserID, which takes a source offset.
     */
    public void setEncryptedPriKey(byte[] src,  int len) {
        this.encryptedPriKey =new byte[len];
        System.arraycopy(src, 0, this.encryptedPriKey, 0, len);
    }

    public SM9EncMastPublicKey getEncMastPubKey() {
        return encMastPubKey;
    }

    /**
     * Stores the given reference, so later changes made through either reference show up in both.
     */
    public void setEncMastPubKey(SM9EncMastPublicKey encMastPubKey) {
        this.encMastPubKey = encMastPubKey;
    }

    public int getUserIDLen() {
        return userIDLen;
    }

    public void setUserIDLen(int userIDLen) {
        this.userIDLen = userIDLen;
    }

    public byte[] getUserID() {
        return userID;
    }

    public void setUserID(byte[] src, int srcOffset, int len) {
        this.userID= new byte[len];
        System.arraycopy(src, srcOffset, this.userID, 0, len);
    }

    public SM9Cipher getPairCipher() {
        return pairCipher;
    }

    public void setPairCipher(SM9Cipher pairCipher) {
        this.pairCipher = pairCipher;
    }
}

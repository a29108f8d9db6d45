/*
 * Groups an enveloped signature key pair: version, two algorithm identifiers, bit size, an
 * encrypted private key, the signature master public key, a user identity with its length, and an
 * SM9Cipher. signMastPubKey is private, and the other fields are package-private. The nested
 * objects are created eagerly.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class SM9PairSignEnvelopedKey {
    int version;
    int symAlgID;
    int aSymmAlgID;
    int bits;
    /**
     * Starts as 64 zero bytes, and setEncryptedPriKey swaps in a new array sized to its len.
     */
    byte[] encryptedPriKey = new byte[64];

    private SM9SignMastPublicKey signMastPubKey = new SM9SignMastPublicKey();

    /**
     * setUserID does not change this count, so it must be kept equal to userID.length by hand.
     */
    int userIDLen ;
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
     * Copies from the start of src; a len larger than src throws an IndexOutOfBoundsException.
     */
    public void setEncryptedPriKey(byte[] src, int len) {
        this.encryptedPriKey = new byte[len];
        System.arraycopy(src, 0, this.encryptedPriKey, 0, len);
    }

    public SM9SignMastPublicKey getSignMastPubKey() {
        return signMastPubKey;
    }

    /**
     * Keeps the caller's object itself, so edits made elsewhere change this key too.
     */
    public void setSignMastPubKey(SM9SignMastPublicKey signMastPubKey) {
        this.signMastPubKey = signMastPubKey;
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
        this.userID = new byte[len];
        System.arraycopy(src, srcOffset, this.userID, 0, len);
    }

    public SM9Cipher getPairCipher() {
        return pairCipher;
    }

    public void setPairCipher(SM9Cipher pairCipher) {
        this.pairCipher = pairCipher;
    }
}

/*
 * Holds the result of an SM9 key backup as a mutable bean: version and algorithm identifiers, a
 * bit size, three short length fields and three byte arrays. The arrays are a public key, a
 * private-key ciphertext and a key-encryption-key ciphertext. Each field is read and written only
 * through its own getter and setter. No method ties a length field to its array, so whoever fills
 * pPubKey, pPrvKeyCipher or pKekCipher must set the matching length. Byte arrays are stored and
 * returned as the caller's own reference.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class PktBackupKeySm9Ret_t {
    private int version;
    private int nSymmAlgID;
    private int nASymmAlgID;
    private int nBits;
    /**
     * The lengths are shorts, so they hold at most 32767; an int length of 40000 cast to short
     * would turn negative.
     */
    private short nPubKeyLen;
    private short nPrvKeyCipherLen;
    private short nKekCipherLen;
    /**
     * Starts as eight zero bytes, but setnRev stores whatever array it is given, of any length or
     * null.
     */
    private byte[] nRev = new byte[8];          /*预留字段*/
    /**
     * These three arrays stay null until their setters run.
     */
    private byte[] pPubKey;
    private byte[] pPrvKeyCipher;
    private byte[] pKekCipher;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getnSymmAlgID() {
        return nSymmAlgID;
    }

    public void setnSymmAlgID(int nSymmAlgID) {
        this.nSymmAlgID = nSymmAlgID;
    }

    public int getnASymmAlgID() {
        return nASymmAlgID;
    }

    public void setnASymmAlgID(int nASymmAlgID) {
        this.nASymmAlgID = nASymmAlgID;
    }

    public int getnBits() {
        return nBits;
    }

    public void setnBits(int nBits) {
        this.nBits = nBits;
    }

    public short getnPubKeyLen() {
        return nPubKeyLen;
    }

    public void setnPubKeyLen(short nPubKeyLen) {
        this.nPubKeyLen = nPubKeyLen;
    }

    public short getnPrvKeyCipherLen() {
        return nPrvKeyCipherLen;
    }

    public void setnPrvKeyCipherLen(short nPrvKeyCipherLen) {
        this.nPrvKeyCipherLen = nPrvKeyCipherLen;
    }

    public short getnKekCipherLen() {
        return nKekCipherLen;
    }

    public void setnKekCipherLen(short nKekCipherLen) {
        this.nKekCipherLen = nKekCipherLen;
    }

    public byte[] getnRev() {
        return nRev;
    }

    public void setnRev(byte[] nRev) {
        this.nRev = nRev;
    }

    public byte[] getpPubKey() {
        return pPubKey;
    }

    public void setpPubKey(byte[] pPubKey) {
        this.pPubKey = pPubKey;
    }

    public byte[] getpPrvKeyCipher() {
        return pPrvKeyCipher;
    }

    public void setpPrvKeyCipher(byte[] pPrvKeyCipher) {
        this.pPrvKeyCipher = pPrvKeyCipher;
    }

    public byte[] getpKekCipher() {
        return pKekCipher;
    }

    public void setpKekCipher(byte[] pKekCipher) {
        this.pKekCipher = pKekCipher;
    }
}

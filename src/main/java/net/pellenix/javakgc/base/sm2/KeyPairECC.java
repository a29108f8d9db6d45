package net.pellenix.javakgc.base.sm2;

/**
 * An SM2 key pair as raw bytes: the public key is X||Y (64 bytes), the private key the 32-byte
 * scalar, the forms XEngineKit's ECC calls take.
 */
public class KeyPairECC {
    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPairECC(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}

/*
 * Plain holder pairing a public key string and a private key string, each with its own getter and
 * setter.
 */
package net.pellenix.javakgc.base.sm2;

public class SM2Key {
    private String pubk;

    public String getPubk() {
        return pubk;
    }

    public void setPubk(String pubk) {
        this.pubk = pubk;
    }

    public String getPriK() {
        return priK;
    }

    public void setPriK(String priK) {
        this.priK = priK;
    }

    private String priK;
}

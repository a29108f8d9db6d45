/*
 * Pairs an ECCrefPrivateKey with an ECCrefPublicKey, both fixed at construction and exposed only
 * through getters. The constructor does not check either argument, so either may be null.
 */
package net.pellenix.javakgc.base.sm9.bean;

public class ECCKeyPair {
    private ECCrefPrivateKey ePrivateKey;
    private ECCrefPublicKey ePublicKey;

    public ECCKeyPair(ECCrefPrivateKey ePrivateKey, ECCrefPublicKey ePublicKey)//构造函数
    {
        this.ePrivateKey=ePrivateKey;
        this.ePublicKey=ePublicKey;
    }

    public ECCrefPrivateKey getePrivateKey() {
        return  ePrivateKey;
    }

    public ECCrefPublicKey getePublicKey() {
        return  ePublicKey;
    }
}

/*
 * Pairs a recipient user identifier with an optional encrypted key, passing every incoming array
 * through the project's Arrays.clone before it is stored.
 */
package net.pellenix.javakgc.base.sm9.bean;

import net.pellenix.javakgc.base.utils.Arrays;

public class RecpBean {
    private byte[] uid ;
    private byte[] encKey ;

    public RecpBean(byte[] uid, byte[] encKey) {
        this.uid = Arrays.clone(uid);
        this.encKey = Arrays.clone(encKey);
    }

    /**
     * This constructor leaves encKey null until setEncKey is called.
     */
    public RecpBean(byte[] uid) {
        this.uid = Arrays.clone(uid);
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = Arrays.clone(uid);
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public void setEncKey(byte[] encKey) {
        this.encKey = Arrays.clone(encKey);
    }
}

/*
 * Holds one cell's data in public fields that can be read directly or through the getters. Only
 * type and isMainCell are set by the constructor; the numeric fields default to 0, and isValid
 * starts true. Code that reads through the getters sees a subclass's overrides, while direct field
 * reads do not.
 */
package com.data.carrier_v5.bean;

/**
 * One radio cell as the age estimator sees it: its type (1 GSM, 2 CDMA, 3 LTE, 4 WCDMA), its key
 * fields and when its signal last changed. Subclasses that keep the values elsewhere override the
 * getters.
 */
public class Cgi {
    public byte type;
    public boolean isMainCell;
    public boolean isValid = true;
    public int lac;
    public int cid;
    public int nid;
    public int bid;
    public int sig;
    public long mLastUpdateTimeMills;

    public Cgi(byte type, boolean isMainCell) {
        this.type = type;
        this.isMainCell = isMainCell;
    }

    public int getLac() {
        return lac;
    }

    public int getCid() {
        return cid;
    }

    public int getNid() {
        return nid;
    }

    public int getBid() {
        return bid;
    }

    public int getSig() {
        return sig;
    }
}

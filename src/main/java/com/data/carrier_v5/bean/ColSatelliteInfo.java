/*
 * Per-satellite status record with plain getters and setters.
 */
package com.data.carrier_v5.bean;

public class ColSatelliteInfo {
    /**
     * prn, snr and elevation are signed bytes, so each holds -128 to 127.
     */
    private byte			prn;

    private byte			snr;

    private byte			elevation;

    /**
     * char is an unsigned 16-bit type, so azimuth ranges 0 to 65535 and is never negative.
     */
    private char			azimuth;

    private boolean			isUsedInFix;

    public byte getPrn() {
        return prn;
    }

    public void setPrn(byte prn) {
        this.prn = prn;
    }

    public byte getSnr() {
        return snr;
    }

    public void setSnr(byte snr) {
        this.snr = snr;
    }

    public byte getElevation() {
        return elevation;
    }

    public void setElevation(byte elevation) {
        this.elevation = elevation;
    }

    public char getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(char azimuth) {
        this.azimuth = azimuth;
    }

    public boolean getUsedInFix() {
        return isUsedInFix;
    }

    public void setUsedInFix(boolean UsedInFix) {
        isUsedInFix = UsedInFix;
    }

    /**
     * azimuth is a char, so string concatenation prints it as a character, not as its number.
     */
    @Override
    public String toString() {
        return " prn = " + prn + " snr = " + snr + " elevation = "
                + elevation + " azimuth = " + azimuth + " isUsedInFix = "
                + isUsedInFix;
    }
}

/*
 * Wi-Fi scan result: a count byte plus one WifiInfo per access point.
 */
package com.data.carrier_v5.bean;

import java.util.ArrayList;

public class WifiData extends BaseData {
    public byte			wifiNum;

    public ArrayList<WifiInfo>			vWifi;

    /**
     * Each entry preallocates a 16-byte address buffer and a 32-byte network-name buffer alongside
     * signal, freshness and frequency.
     */
    public class WifiInfo {

        public byte[]			addr;

        public short			signalStrength;

        public byte[]			sid;

        public short			wifiFreshness;

        public short			wifiFrequency;

        public WifiInfo() {
            addr = new byte[16];
            signalStrength = 0;
            sid = new byte[32];
            wifiFreshness = 0;
            wifiFrequency = 0;
        }
    }

    public WifiData() {
        wifiNum = 0;
        vWifi = new ArrayList<WifiInfo>();
    }

    /**
     * wifiNum is reset together with the list so the two agree after clearing.
     */
    @Override
    public void clear() {
        wifiNum = 0;
        vWifi.clear();
    }

}

/*
 * Header for one upload batch: device and network identity fields plus the list of collected
 * records in vPointLT. The fixed-size byte arrays are allocated up front, 16 bytes each for IMEI,
 * IMSI, MAC and device name and 32 for the source name. clear() empties the list and reallocates
 * these arrays so the instance can be refilled.
 */
package com.data.carrier_v5.bean;

import java.util.ArrayList;

public class BasicCollectData {
    public short			length;

    public byte				gpsType;

    public byte[]			imei;

    public byte[]			imsi;

    public byte[]			deviceMac;

    public short			mcc;

    public short			mnc;

    public byte				radioType;

    public byte[]			deviceName;

    public byte[]			sourceName;

    public short			pointNum;

    public ArrayList<BaseData>			vPointLT;

    public boolean           isNewCellApiCol;

    public byte[]           utdid;

    public BasicCollectData() {
        length = 0;
        gpsType = 0;

        imei = new byte[16];
        imsi = new byte[16];
        deviceMac = new byte[16];
        mcc = 0;
        mnc = 0;
        radioType = 0;
        deviceName = new byte[16];
        sourceName = new byte[32];
        pointNum = 0;

        vPointLT = new ArrayList<>();
        isNewCellApiCol = false;
        utdid = null;
    }

    /**
     * Reallocates every byte buffer rather than zeroing it. Anyone still holding an old array
     * keeps the previous contents. gpsType is not reset here and keeps its last value.
     */
    public void clear() {
        vPointLT.clear();
        imei = null;
        imsi = null;
        deviceName = null;
        sourceName = null;
        length = 0;
        imei = new byte[16];
        imsi = new byte[16];
        deviceMac = new byte[16];
        mcc = 0;
        mnc = 0;
        radioType = 0;
        deviceName = new byte[16];
        sourceName = new byte[32];
        pointNum = 0;
        isNewCellApiCol = false;
        utdid = null;
    }

}

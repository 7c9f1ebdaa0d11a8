/*
 * Builds one background record in a fixed order: setBasicData, then setContentData, optionally
 * setUtdid, then build. setBasicData is the only place mData is replaced, so calling
 * setContentData twice without it appends both rounds to the same point list. build returns null
 * when no provider contributed a point, so callers can skip storing an empty record.
 */
package com.data.carrier_v5.builder;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.BasicCollectData;
import com.data.carrier_v5.provider.AbstractProvider;
import com.data.carrier_v5.provider.CellProvider;
import com.data.carrier_v5.utils.ClientInfoUtil;
import com.data.carrier_v5.utils.Tools;

/**
 * Fills one BasicCollectData: the device block from ClientInfoUtil, then the providers' current
 * data picked by the mode bits (1 position, 2 cell, 4 Wi-Fi; a sensor provider when present).
 */
public class BasicBuilder {
    private BasicCollectData mData = new BasicCollectData();

    public BasicBuilder setBasicData(ClientInfoUtil client, CellProvider cellProvider, int type) {
        mData = new BasicCollectData();
        mData.gpsType = (byte) type;
        // With a null client the device fields keep the new record's defaults; gpsType is still
        // set from type.
        if (client != null) {
            Tools.StrToBytes(client.getImei(), mData.imei);
            Tools.StrToBytes(client.getImsi(), mData.imsi);
            Tools.StrToBytes(client.getDeviceMac(), mData.deviceMac);
            Tools.StrToBytes(client.getModel(), mData.deviceName);
            Tools.StrToBytes(client.getSourceName(), mData.sourceName);
            mData.radioType = (byte) client.getRadioType();
        }
        return this;
    }

    public BasicBuilder setContentData(int mode, AbstractProvider position, AbstractProvider cell,
                                       AbstractProvider wifi, AbstractProvider sensor) {
        if ((mode & 1) != 0) {
            add(position);
        }
        if ((mode & 2) != 0) {
            add(cell);
        }
        if ((mode & 4) != 0) {
            add(wifi);
        }
        // The sensor provider has no mode bit and is tried on every call. For example, mode 5 adds
        // position, Wi-Fi and sensor, but not cell.
        add(sensor);
        return this;
    }

    /**
     * Null providers and providers with no current data are skipped, so vPointLT only ever holds
     * non-null entries.
     */
    private void add(AbstractProvider provider) {
        if (provider == null) {
            return;
        }
        BaseData d = provider.getProviderData();
        if (d != null) {
            mData.vPointLT.add(d);
        }
    }

    public BasicBuilder setUtdid(String utdid) {
        // A null or empty utdid leaves the record's utdid untouched; getBytes uses the platform
        // default charset.
        if (utdid != null && utdid.length() > 0) {
            mData.utdid = utdid.getBytes();
        }
        return this;
    }

    public BasicCollectData build() {
        // insertData stores pointNum, so it must be set here; a count of 0 means no provider gave
        // data.
        mData.pointNum = (short) mData.vPointLT.size();
        return mData.pointNum > 0 ? mData : null;
    }
}

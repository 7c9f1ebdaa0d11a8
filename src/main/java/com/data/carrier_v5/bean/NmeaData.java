/*
 * Record carrying only an NMEA timestamp; clear() leaves it unchanged.
 */
package com.data.carrier_v5.bean;

public class NmeaData extends BaseData {
    /**
     * nmeaTime:gps nmea时间
     */
    public long		nmeaTime;

    public NmeaData() {
    }

    @Override
    public void clear() {
    }
}

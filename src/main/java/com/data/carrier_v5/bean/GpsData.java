/*
 * One GPS fix with position, motion, quality flags, two timestamps and a two-byte indoor/outdoor
 * and posture state.
 */
package com.data.carrier_v5.bean;

public class GpsData extends BaseData {
    public int		lon;// 经度

    public int		lat;// 纬度

    public int		altitude;// 高度

    public int		accuray;// 精度

    public int		speed;// 速度

    public short	direction;// 方向

    public byte		isMock;// 是否是干扰

    public byte		isDrift;// 是否漂移

    public long		time_sys;// 系统时间

    public long		time_gps;// gps时间

    public byte[]   ioPoseState;

    public GpsData() {
        lon = 0;
        lat = 0;
        altitude = 0;
        accuray = 0;
        speed = 0;
        direction = 0;
        isMock = 0;
        isDrift = 0;
        time_sys = 0;
        time_gps = 0;
        // Both state bytes start at 0x7F; detection code may overwrite them later.
        ioPoseState = new byte[]{(byte) 0x7F,(byte) 0x7F};
    }

    /**
     * Empty on purpose or not, clear() resets nothing here, so a reused instance keeps its last
     * fix.
     */
    @Override
    public void clear() {
    }
}

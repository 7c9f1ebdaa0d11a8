/*
 * Inventory of device sensors, one SensorInfo per sensor, with a separate count byte. Each
 * SensorInfo allocates 100-byte name and vendor buffers; name_len and vendor_len tell how many
 * bytes are used. clear() sets the count to zero and empties the list.
 */
package com.data.carrier_v5.bean;

import java.util.ArrayList;

public class SensorData extends BaseData {
    /**
     * A byte, so it holds at most 127 and can differ from sensors.size().
     */
    public byte				sensor_num;

    public ArrayList<SensorInfo>			sensors;

    public class SensorInfo {
        public byte				name_len;

        public byte[]			name;

        public double			max_range;

        public int				min_delay;

        public int				power;

        public double			resolution;

        public byte				type;

        public byte				vendor_len;

        public byte[]			vendor;

        public byte				version;

        public SensorInfo() {
            name_len = 0;
            name = new byte[100];
            max_range = 0.0;
            min_delay = 0;
            power = 0;
            resolution = 0.0;
            type = 0;
            vendor_len = 0;
            vendor = new byte[100];
            version = 0;
        }
    }

    public SensorData() {
        sensor_num = 0;
        sensors = new ArrayList<SensorInfo>();
    }

    @Override
    public void clear() {
        sensor_num = 0;
        sensors.clear();
    }
}

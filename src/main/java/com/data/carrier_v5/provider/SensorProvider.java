/*
 * Builds a SensorData description of every sensor in the SensorManager's list, with name, vendor,
 * range, minimum delay, power, resolution, type and version. start and stop do nothing; all work
 * happens in getProviderData, which clears and refills the same SensorData object on each call.
 * Each per-field helper fetches the full sensor list again and reads one property at the given
 * index. When the manager or the entry is missing, it returns "null", 0 or Byte.MAX_VALUE instead.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.SensorData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 包含传感器信息收集
 */
public class SensorProvider extends AbstractProvider {

    private SensorManager sensorManager = null;
    private SensorData sensorData;

    public SensorProvider(Context context) {
        super(context);
        sensorData = new SensorData();
        // getSystemService may return null; every helper checks for that and falls back to its
        // default.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public BaseData getProviderData() {
        // The same object is cleared and returned on every call, so earlier results change when
        // this runs again.
        sensorData.clear();

        // The count is narrowed to a byte, and a count that is not positive (no manager, no list
        // or an empty list) yields null instead of an empty record.
        sensorData.sensor_num = getSensorNum();
        if (sensorData.sensor_num <= 0) {
            return null;
        }

        for (int i = 0; i < sensorData.sensor_num; i++) {
            SensorData.SensorInfo info = sensorData.new SensorInfo();
            // The character count is used as the number of bytes copied from the default-charset
            // encoding into the name array; the same pattern fills the vendor array below.
            info.name_len = (byte) (getSensorName(i).length());
            System.arraycopy(getSensorName(i).getBytes(), 0, info.name, 0, info.name_len);
            info.max_range = getSensorMaxRange(i);
            info.min_delay = getSensorMinDelay(i);
            // Power in milliamps is scaled by 100 and truncated, e.g. 0.25 mA is stored as 25.
            info.power = getSensorPower(i);
            info.resolution = getSensorResolution(i);
            info.type = getSensorType(i);
            info.vendor_len = (byte) (getSensorVendor(i).length());
            System.arraycopy(getSensorVendor(i).getBytes(), 0, info.vendor, 0, info.vendor_len);
            info.version = getSensorVersion(i);
            sensorData.sensors.add(info);
        }
        return sensorData;
    }


    /**
     * The empty ArrayList is only a placeholder; it is replaced by the manager's list or never
     * used.
     */
    private byte getSensorNum() {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return 0;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList) {
            return 0;
        }
        return (byte) sensorList.size();
    }

    private String getSensorName(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return "null";
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return "null";
        }
        if (sensorList.get(index).getName() == null || sensorList.get(index).getName().length() <= 0) {
            return "null";
        }
        return sensorList.get(index).getName();
    }

    private double getSensorMaxRange(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return 0;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return 0;
        }
        return sensorList.get(index).getMaximumRange();
    }

    private int getSensorMinDelay(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return 0;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return 0;
        }
        return getMinDelay(sensorList.get(index));
    }

    private int getSensorPower(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return 0;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return 0;
        }
        return (int) (sensorList.get(index).getPower() * 100);
    }

    private double getSensorResolution(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return 0;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return 0;
        }
        return sensorList.get(index).getResolution();
    }

    private byte getSensorType(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return Byte.MAX_VALUE;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return Byte.MAX_VALUE;
        }
        // Type codes above 127 cannot fit in a byte, so they are reported as Byte.MAX_VALUE, e.g.
        // 65536 becomes 127.
        if (sensorList.get(index).getType() > Byte.MAX_VALUE) {
            return Byte.MAX_VALUE;
        }
        return (byte) sensorList.get(index).getType();
    }

    private String getSensorVendor(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return "null";
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return "null";
        }
        if (sensorList.get(index).getVendor() == null || sensorList.get(index).getVendor().length() <= 0) {
            return "null";
        }
        return sensorList.get(index).getVendor();
    }

    private byte getSensorVersion(int index) {
        List<Sensor> sensorList = new ArrayList<Sensor>();
        if (null == sensorManager) {
            return Byte.MAX_VALUE;
        }
        sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (null == sensorList || null == sensorList.get(index)) {
            return Byte.MAX_VALUE;
        }
        // Versions above 127 are capped at Byte.MAX_VALUE in the same way as types.
        if (sensorList.get(index).getVersion() > Byte.MAX_VALUE) {
            return Byte.MAX_VALUE;
        }
        return (byte) sensorList.get(index).getVersion();
    }

    /**
     * Calls the Sensor's getMinDelay method through reflection. Any failure to find or invoke it
     * returns 0, and so does a null result, which fails unboxing inside the try.
     */
    private int getMinDelay(Object sensor) {
        try {
            // 反射获取隐藏函数的调用
            Method method = Sensor.class.getDeclaredMethod("getMinDelay");
            if (method != null) {
                return (Integer) (int) method.invoke(sensor);
            }
        } catch (Exception e) {
        }
        return 0;
    }

}

/*
 * Accumulates a window of raw accelerometer, gyroscope, magnetometer, environment, GPS and
 * indoor/posture samples in preallocated arrays. Each set* method appends at its own counter and
 * silently refuses once that buffer reaches its cap. The get* methods return the live arrays, so
 * readers must use the matching count fields. cleaDataCount() only rewinds the counters and leaves
 * stale values in place for reuse.
 */
package com.data.carrier_v5.bean;

import android.location.Location;

public class SensorGpsData extends CollectData {

	/**
	 * Sensor samples are appended as x, y, z triples.
	 */
	private static final int			SENSOR_VALUE_LEN		= 3;
	private static final int			SENSOR_DATA_LEN			= 620;
	private static final int			ACC_SENSOR_DATA_LEN		= 750;
	private static final int 			GPS_DATA_LEN 			= 5;
	/**
	 * Public so callers can size environment input to fit the 16 slots.
	 */
	public final static int				ENV_DATA_LEN			= 16;

	// buffer-size
	public int							acc_buffer_count;

	public int							gyr_buffer_count;

	public int							mag_buffer_count;

	public int							env_data_count;

	public int 							gps_data_count;

	public int 							ioat_data_count;

	// data-buffer
	private float[]						accArray;

	private float[]						gryArray;

	private float[]						magArray;

	private double[]					envArray;

	private int[]						lonArray;

	private int[]						latArray;

	private int[]						speedArray;

	private short[]						directionArray;

	private int[]						accurayArray;

	private byte[]						attitudeArray;

	private byte[]						iodArray;

	public SensorGpsData() {

		accArray 				= new float[ACC_SENSOR_DATA_LEN];
		gryArray 				= new float[SENSOR_DATA_LEN];
		magArray 				= new float[SENSOR_DATA_LEN];

		envArray 				= new double[ENV_DATA_LEN];

		lonArray 				= new int[GPS_DATA_LEN];
		latArray 				= new int[GPS_DATA_LEN];
		speedArray 				= new int[GPS_DATA_LEN];
		directionArray 			= new short[GPS_DATA_LEN];
		accurayArray 			= new int[GPS_DATA_LEN];

		attitudeArray 			= new byte[GPS_DATA_LEN];
		iodArray 				= new byte[GPS_DATA_LEN];

	}

	public double[] getEnvArray() {
		return envArray;
	}

	/**
	 * The whole input is copied at the current offset; only the start position is checked. For
	 * example, with the count at 12, a 4-element array fills slots 12 to 15 and moves the count to
	 * 16, and later calls are ignored.
	 */
	public void setEnvArray(double[] joinEnvArray) {
		if (env_data_count >= ENV_DATA_LEN) {
			return;
		}
		System.arraycopy(joinEnvArray, 0, envArray, env_data_count, joinEnvArray.length);
		env_data_count += joinEnvArray.length;
	}

	public float[] getAccArray() {
		return accArray;
	}

	/**
	 * The limit is 617 (620 - 3), the same as gyro and mag. Accepted counts are 0, 3, …, 615, so
	 * at most 206 triples and 618 floats are stored. The array's 750 slots are never reached this
	 * way, and the input must hold at least 3 values.
	 */
	public boolean setAccArray(float[] srcooyautedacc3) {
		if (acc_buffer_count > SENSOR_DATA_LEN - SENSOR_VALUE_LEN) {
			return false;
		}
		System.arraycopy(srcooyautedacc3, 0, accArray, acc_buffer_count, 3);
		acc_buffer_count += 3;
		return true;
	}

	public float[] getGryArray() {
		return gryArray;
	}

	/**
	 * At most 206 triples fit: counts up to 615 are accepted and the count stops at 618 of 620.
	 */
	public boolean setGryArray(float[] sensorValue) {
		if (gyr_buffer_count > SENSOR_DATA_LEN - SENSOR_VALUE_LEN) {
			return false;
		}
		System.arraycopy(sensorValue, 0, gryArray, gyr_buffer_count, 3);
		gyr_buffer_count += 3;
		return true;
	}

	public float[] getMagArray() {
		return magArray;
	}

	public boolean setMagArray(float[] sensorValue) {
		if (mag_buffer_count > SENSOR_DATA_LEN - SENSOR_VALUE_LEN) {
			return false;
		}
		System.arraycopy(sensorValue, 0, magArray, mag_buffer_count, 3);
		mag_buffer_count += 3;
		return true;
	}

	public int[] getLonArray() {
		return lonArray;
	}

	public int[] getLatArray() {
		return latArray;
	}

	public short[] getDirectionArray() {
		return directionArray;
	}

	public int[] getAccurayArray() {
		return accurayArray;
	}

	/**
	 * Values are stored as scaled ints and truncated. Longitude 116.397128 gives 116397128, speed
	 * 3.25 m/s gives 32, bearing 359.9 gives 3599 and accuracy 4.56 m gives 45. At most five fixes
	 * are kept; later ones are dropped without notice.
	 */
	public void setGpsArray(Location l) {
		if (gps_data_count < GPS_DATA_LEN) {
			lonArray[gps_data_count] 			= 	(int) (l.getLongitude() * 1E6);
			latArray[gps_data_count] 			= 	(int) (l.getLatitude() * 1E6);
			speedArray[gps_data_count] 			= 	(int) (l.getSpeed() * 10);
			directionArray[gps_data_count] 		= 	(short) (l.getBearing() * 10);
			accurayArray[gps_data_count] 		= 	(int) (l.getAccuracy() * 10);
			gps_data_count++;
		}
	}

	public byte[] getAttitudeArray() {
		return attitudeArray;
	}

	public byte[] getIodArray() {
		return iodArray;
	}

	/**
	 * Fills the iod and attitude arrays in parallel so both share the same index. Like the GPS
	 * slots, it stops after five entries.
	 */
	public void setIoAtArray(byte iodBuffer,byte attitudeBuffer) {

		if (ioat_data_count < GPS_DATA_LEN) {
			iodArray[ioat_data_count] = iodBuffer;
			attitudeArray[ioat_data_count] = attitudeBuffer;
			ioat_data_count++;
		}

	}
	
	public int[] getSpeedArray() {
		return speedArray;
	}

	/**
	 * Array contents are not cleared, so entries past a count still hold data from the previous
	 * window.
	 */
	public void cleaDataCount() {
		ioat_data_count = 0;
		gps_data_count = 0;
		env_data_count = 0;
		mag_buffer_count = 0;
		gyr_buffer_count = 0;
		acc_buffer_count = 0;
	}

}

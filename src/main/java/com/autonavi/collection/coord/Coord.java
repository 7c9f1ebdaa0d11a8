/*
 * Java face of a native library: every method except getInstance is native, so its work runs
 * outside Java once the static block has loaded the library. Callers reach it through one lazily
 * created instance. Mutable holders such as IntValue, DoubleValue, GPSInfo and PointCoord arrays
 * are passed in, so the native side can hand back more than one value.
 */
package com.autonavi.collection.coord;

public class Coord {
	private static Coord instance;

	static {
		// Loads the native library when the class is first initialised, before any native method
		// can be called.
		try {
			System.loadLibrary("coord");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Coord() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static Coord getInstance() {
		if (instance == null) {
			instance = new Coord();
		}
		return instance;
	}

	public native double mathCalcDis(int x, int y, int x0, int y0);

	public native boolean gpsinfoOffset(IntValue x, IntValue y);

	public native boolean gpsinfoCheck(GPSInfo gpsi);

	public native int douglasPeucker(int[] original, int[] result, int type);

	public native double mathPoint2lineadis(PointCoord pos, PointCoord[] origins, IntValue size,
			PointCoord[] result, int type);

	public native boolean sensorInit(SSListener ssl);

	public native void sensorSetGpsInfo(int longitude, int latitude, float speed, float angle,
			GPSTime g);

	public native boolean sensorExit();

	public native void sensorSetSensorInfo(SensorReading si);

	public native boolean replayInit(String strFileName, double x, double y, double speed,
			int snum);

	public native boolean replayGetGpsInfo(GPSInfo gi);

	public native boolean replayExit();

	// Kalman
	public native long CreateKalman(double processNoise, double measurementNoise);

	public native boolean InitKalman(long kalman, double x, double y);

	public native boolean PredictKalman(long kalman, DoubleValue xCorrect, DoubleValue yCorrect);

	public native boolean CorrectKalman(long kalman, double x, double y);

	public native boolean ReleaseKalman(long kalman);
}

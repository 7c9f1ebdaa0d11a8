/*
 * Abstract callback with one method that takes two ints, gpsaccuracy and viewSatNum.
 */
package com.autonavi.collection.coord;

public abstract class SSListener {
	abstract public void OnDetectSensor(int gpsaccuracy, int viewSatNum);
}

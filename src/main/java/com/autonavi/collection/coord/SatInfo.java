/*
 * One satellite's number, two angles and snr, all as longs, serialisable, with a field-by-field
 * copy constructor.
 */
package com.autonavi.collection.coord;

import java.io.Serializable;

public final class SatInfo implements Serializable {

	private static final long serialVersionUID = 5385018198803333533L;
	public long satNo;
	public long upAngle;
	public long angle;
	public long snr;

	public SatInfo() {
		satNo = 0;
		upAngle = 0;
		angle = 0;
		snr = 0;
	}

	/**
	 * Copies all four fields; satInfo must be non-null or this throws NullPointerException.
	 */
	public SatInfo(SatInfo satInfo) {
		satNo = satInfo.satNo;
		upAngle = satInfo.upAngle;
		angle = satInfo.angle;
		snr = satInfo.snr;
	}

	@Override
	public String toString() {
		return "SatInfo [angle=" + angle + ", satNo=" + satNo + ", SNR=" + snr + ", upAngle="
				+ upAngle + "]";
	}
}

/*
 * Mutable box for one double that a callee can set and the caller can then read; it holds 0 when
 * built without an argument.
 */
package com.autonavi.collection.coord;

import java.io.Serializable;

public class DoubleValue implements Serializable {
	private static final long serialVersionUID = -8920037772647969268L;

	public double value;

	public DoubleValue() {
		value = 0;
	}

	public DoubleValue(double value) {
		this.value = value;
	}

}

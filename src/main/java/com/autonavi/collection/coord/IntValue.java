/*
 * Mutable box for one int, so a callee can set a value that the caller reads afterwards.
 */
package com.autonavi.collection.coord;

import java.io.Serializable;

public class IntValue implements Serializable {
	private static final long serialVersionUID = 3946210697512613993L;

	public int value;

	public IntValue(int value) {
		this.value = value;
	}

}

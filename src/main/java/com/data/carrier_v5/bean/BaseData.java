/*
 * Abstract base for the per-radio and sensor records; each record carries a list of cell entries
 * and defines its own reset through clear().
 */
package com.data.carrier_v5.bean;

import java.util.ArrayList;

public abstract class BaseData {

    public ArrayList<CgiInfo> mNewCellList = new ArrayList<CgiInfo>();

    public abstract void clear();
}

/*
 * Bundles a stop task with a list of location type strings and an activity code, serializable as
 * one object.
 */
package com.sh.collectiondata.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GrabBusStationOrSubwayData implements Serializable {
	private static final long serialVersionUID = 7793766962001086923L;
	public StopTask stopTask;
	public ArrayList<String> localationTyps;
	public int activityCode;
}

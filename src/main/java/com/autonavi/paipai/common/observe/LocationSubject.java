/*
 * Receives location fixes from an AmapLocationUtil and passes each accepted fix to every
 * registered observer, in registration order. The constructor creates the util with this object as
 * its listener, so fixes arrive through onLocationChanged only after startLocation has been
 * called. An accepted fix is stored in location and then sent through notifyData. stopLocation
 * hands shutdown to the util's destoryLocation.
 */
package com.autonavi.paipai.common.observe;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.autonavi.collection.location.AmapLocationUtil;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.UmengUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationSubject implements Subject, AMapLocationListener {

	private String TAG = this.getClass().getName();
	/**
	 * Registered observers; registe keeps this list free of entries that are equal to each other.
	 */
	private List<Observer> observers;
	/**
	 * Last accepted fix, which stays null until the first fix passes the coordinate check.
	 */
	private AMapLocation location;
	private AmapLocationUtil locationUtil;

	public LocationSubject(Context context) {
		observers = new ArrayList<Observer>();
		locationUtil = new AmapLocationUtil(context, this);
	}
	
	public void startLocation() {
		if (locationUtil != null) {
			locationUtil.startLocation();
		} else {
			LogUtil.d(TAG, "locationUtil 为空！！！请初始化！！！");
		}
	}
	
	public void stopLocation() {
		if (locationUtil != null) {
			locationUtil.destoryLocation();
		}
	}
	
	@Override
	public void notifyData() {
		for (Observer observer : observers) {
			observer.dataChange(this, this.location);
		}
	}

	@Override
	public void registe(Observer observer) {
		boolean has = false;
		// Duplicates are found with equals, so registering an observer equal to one already in the
		// list does nothing.
		for (Observer obs : observers) {
			if (obs.equals(observer)) {
				has = true;
				break;
			}
		}
		if (!has) {
			this.observers.add(observer);
		}
	}

	@Override
	public void remove(Observer observer) {
		for (Observer obs : observers) {
			if (obs.equals(observer)) {
				// Only the first equal entry is removed, and the loop stops right away, so it
				// never goes on over the changed list.
				observers.remove(obs);
				break;
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix is kept only when latitude and longitude both exceed 15; for example (39.9, 116.4)
		// is stored and sent, while (0, 0) is dropped and no observer is notified.
		if (location.getLatitude() > 15 && location.getLongitude() > 15) {
			// The success event is sent once, for the first accepted fix, because location is null
			// only until then.
			if (this.location == null) {
				if (location != null) {
					UmengUtil.onEvent(ConApplication.getContext(), "BusTask_location_Success");
				}
			}
			this.location = location;
			notifyData();
		}
	}
}

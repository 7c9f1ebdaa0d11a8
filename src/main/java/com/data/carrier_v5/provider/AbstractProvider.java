package com.data.carrier_v5.provider;

import android.content.Context;
import android.location.Location;

import com.data.carrier_v5.bean.BaseData;

/**
 * Base for collectors. Subclasses must implement start, stop and getProviderData, and the other
 * hooks default to doing nothing or returning false.
 */
public abstract class AbstractProvider {
  protected Context mContext;

	/**
	 * start collect data
	 */
	public abstract void start();

	/**
	 * stop collect data
	 */
	public abstract void stop();


	/**
	 * get the data which collected this time while the method was called
	 */
	public abstract BaseData getProviderData();



	public AbstractProvider(Context context) {
		mContext = context;

	}


	public void setExtra(double latitude, double longitude, int cityId) {

	}

	public boolean collectWifi(Location location) {
		return false;
	}

	public boolean collectCell(Location location) {
		return false;
	}

	public boolean canCollect() {
		return false;
	}

	public boolean isGPSEnabled() {
		return false;
	}
	
	/**
	 * Lets a provider be handed another provider; the base class ignores it.
	 */
	public void setColProvider(AbstractProvider provider) {
		
	}

}

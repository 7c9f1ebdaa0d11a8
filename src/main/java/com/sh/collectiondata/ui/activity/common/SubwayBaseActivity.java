/*
 * Base for the subway screens. Each instance is added to ConApplication's subway stack on create
 * and removed on destroy. A GPS provider listener tracks whether GPS is on. On each provider
 * change and each resume, checkWifiAndGps shows a GPS prompt while GPS is off; otherwise it
 * dismisses that prompt and shows or hides a Wi‑Fi prompt based on the Wi‑Fi state. Subclasses
 * supply the activity registered on the stack.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.autonavi.paipai.common.ConApplication;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;

public abstract class SubwayBaseActivity extends BasePhotoActivity {
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Starts true, and only provider callbacks change it. onResume reuses the last value rather
	 * than querying the provider.
	 */
	private boolean gps_flag = true;
	private Dialog wifiDialog;
	private Dialog gpsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConApplication.setWindowsStatutsBarColor(this);
		// getCurrentActivity runs here, before any subclass code that follows its super.onCreate
		// call.
		ConApplication.subwayStackLogic("add",getCurrentActivity());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

				gps_flag = true;
				checkWifiAndGps(gps_flag);

			}

			@Override
			public void onProviderDisabled(String provider) {
				gps_flag = false;
				checkWifiAndGps(gps_flag);

			}

			@Override
			public void onLocationChanged(Location location) {

			}
		};
		// Zero time and distance; only the enable and disable callbacks do anything.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConApplication.subwayStackLogic("remove_single",getCurrentActivity());
		// Removing the listener stops the LocationManager from holding this activity after it is
		// destroyed.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkWifiAndGps(gps_flag);
	}

	private void checkWifiAndGps(boolean gps_flag) {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// While GPS is off, only the GPS dialog is shown and Wi‑Fi is not checked.
		if (!gps_flag) {
			// 弹出GPS提示框
			showGpsDialog();

		} else {
			if (gpsDialog != null && gpsDialog.isShowing()) {
				gpsDialog.dismiss();
			}
			if (wifiManager != null) {
				int wifiState = wifiManager.getWifiState();
				// ENABLED, ENABLING and UNKNOWN states all count as on.
				if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
					showWifiDialog();
				} else {
					// 隐藏WIFi提示框

					if (wifiDialog != null && wifiDialog.isShowing()) {
						wifiDialog.dismiss();
					}
				}
			} else {
				// 隐藏WIFi提示框

				if (wifiDialog != null && wifiDialog.isShowing()) {
					wifiDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public abstract Activity getCurrentActivity();

	private void showWifiDialog() {
		// Both dialogs are created once and reused. The isFinishing and isShowing checks avoid
		// showing on a closing activity or showing twice.
		if (wifiDialog == null) {
			wifiDialog = CustomDialog.createNotifation(SubwayBaseActivity.this, "请打开手机WiFi", "去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					wifiDialog.dismiss();
					// After the user returns from settings, onResume runs the check again.
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

				}
			});
		}
		if (!isFinishing() && !wifiDialog.isShowing()) {
			wifiDialog.show();
		}

	}

	private void showGpsDialog() {
		if (gpsDialog == null) {
			gpsDialog = CustomDialog.createNotifation(SubwayBaseActivity.this, "请打开手机GPS", "去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gpsDialog.dismiss();
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

				}
			});
		}
		if (!isFinishing() && !gpsDialog.isShowing()) {
			gpsDialog.show();
		}
	}
}

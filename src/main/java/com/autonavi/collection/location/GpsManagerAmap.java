/*
 * Receives AMapLocation callbacks from the AMap SDK through AmapLocationUtil, started with
 * startLocation(2000L), and forwards them to the handler as message 5. Fixes with longitude 0 or
 * below are dropped, and out-of-order fixes are filtered as in GpsManager.
 */
package com.autonavi.collection.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.autonavi.paipai.common.utils.LocationUtils;

public class GpsManagerAmap implements com.amap.api.location.AMapLocationListener {
	private final String TAG="GpsManagerAmap";
	private Handler handler = null;
	private AmapLocationUtil amapLocationUtil;
	private AMapLocation mLocation;

	public GpsManagerAmap(Context mContext) {
		amapLocationUtil = new AmapLocationUtil(mContext, this);
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public void InitGps(Context mContext) {
		if (amapLocationUtil != null) {
			amapLocationUtil.startLocation(2000L);
		}
	}

	public void exit() {
		amapLocationUtil.destoryLocation();
	}

	int wrongtimes=0;
	
	@Override
	public void onLocationChanged(AMapLocation mLocation) {
		// 位置发生改变
		try {
			if (handler != null) {
				if (mLocation !=null&&mLocation.getLongitude() > 0 ) {
					// Drops an older-timestamped fix until a second one arrives; the counter is
					// not reset by in-order fixes.
					if (this.mLocation !=null&&this.mLocation.getTime()>mLocation.getTime()) {//上一个点时间大于现在的点时间
						wrongtimes++;
						if(wrongtimes<2){
							return;
						}
						wrongtimes=0;
					}
					this.mLocation = mLocation;
					Message msg = Message.obtain();
					if(LocationUtils.isNewLocation){
						msg.what = 5;
					}else{
						msg.what = 5;
					}
					msg.obj = mLocation;
					handler.sendMessage(msg);
					
					MyLog.e(TAG, mLocation.getLongitude()+"--"+mLocation.getLatitude()+"--"+mLocation.getTime());
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
		}
	}

}

/*
 * Resets a bus line's in-progress collection state (page, section, stop, station name, tracks,
 * files, orientations, images) and saves it through PrefUtils; a null line or context does
 * nothing.
 */
package com.sh.collection.busline.utils;

import android.content.Context;

import com.sh.collectiondata.bean.Busline;

/**
 * 缓存清空
 */
public class AcheUtils {
	
	/**
	 * 清除线路的缓存信息
	 * @param context
	 * @param busline
	 */
	public static void clearBuslineAche(Context context,Busline busline){
		
		//保存busline 信息
		if(busline != null && context != null){
			busline.currentPage = 0;
			busline.currentSectionId = 0;
			busline.currentStopNum = 0;
			busline.currentStationName = "";
			busline.tracks = null;
			busline.mfiles = null;
			busline.filename3 = null;
			busline.orientations = null;
			busline.imageListDto = null;
			PrefUtils.update(context, busline);
		}
	}
}

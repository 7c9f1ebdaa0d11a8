/*
 * Builds per-user, per-line storage paths under the app root directory, named
 * userName_buslineId_myId, with a pics subdirectory for images.
 */
package com.sh.collection.busline.utils;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.Busline;

import java.io.File;

public class BusLinePublicUtil {
	private static final String PIC = "pics";
	/**
	 * @param mBusline 当前的线路
	 * @param loginInfo 登录的用户信息
	 * @return 轨迹保存的目录（同ImagePath本质一样）
	 */
	public static String getTracePath(Busline mBusline , EnterpriseDTO loginInfo){
		return PublicUtil.getRootDirectory() + File.separator +loginInfo.getUserName() +"_"+ mBusline.buslineId
				+"_"+mBusline.myId;
	}
	/**
	 * 图片保存的目录，不存在则创建
	 */
	public static String getImagePath(Busline mBusline, EnterpriseDTO loginInfo) {
		// Example: user "a", buslineId 3, myId 7 give root/a_3_7/pics/ with a trailing separator;
		// mkdirs also creates the parent trace directory if needed.
		String path = PublicUtil.getRootDirectory() + File.separator +loginInfo.getUserName() +"_"+ mBusline.buslineId
				+"_"+mBusline.myId + File.separator + PIC + File.separator;
		File picPath = new File(path);
		if(!picPath.exists()){
			picPath.mkdirs();
		}
		return path;
	}
}

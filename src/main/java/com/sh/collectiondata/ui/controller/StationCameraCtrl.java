/*
 * Implements camera actions for station photos through a host BasePhotoActivity. Each action first
 * checks that its required keys are in the parameter map and, if any is missing, shows a short
 * toast and stops. takePhoto builds capture settings with the stored watermark and starts capture;
 * lookImage opens NewLookPhotoActivity for viewing. Both store photoType on the activity before
 * launching.
 */
package com.sh.collectiondata.ui.controller;

import android.content.Intent;

import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StationCameraCtrl implements ICameraCtrl{
	private BasePhotoActivity activity;
	/**
	 * Watermark settings attached to every capture this controller starts.
	 */
	private WaterParams wm;

	public StationCameraCtrl(BasePhotoActivity activity,WaterParams wm) {
		this.activity = activity;
		this.wm = wm;
	}
	@Override
	public void takePhoto(HashMap<String, Object> params) {
		// checkMap returns true when a key is missing; only key presence is checked, so a key
		// mapped to null passes here.
		if(checkMap(new String[]{"path","UUID","photoType"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		PhotoParams photoParams = new PhotoParams();
		photoParams.isOnlyPhoto = 1;
		photoParams.UUID = params.get("UUID").toString();
		// Each capture is named by the current millisecond time plus ".jpg".
		photoParams.fileName = System.currentTimeMillis()+".jpg";
		photoParams.path = params.get("path").toString();
		photoParams.photoSize = PhotoSize.M;
		photoParams.waterParams = wm;
		activity.currentPhotoType = (Integer) params.get("photoType");
		// compress is optional; without it the flag is set to false, so a value from an earlier
		// call does not carry over.
		if (params.get("compress")!=null) {
			activity.isCompress = (Boolean) params.get("compress");
		}else {
			activity.isCompress = false;
		}
		
		activity.startTakePhoto(photoParams);
	}
	
	@Override
	public void lookImage(HashMap<String, Object> params) {
		if(checkMap(new String[]{"index","images","photoType","task","needLocation"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		Intent intent = new Intent(activity, NewLookPhotoActivity.class);
		intent.putExtra("images", (ArrayList<String>)params.get("images"));
		// These casts need values of the matching types; index and needLocation are unboxed, so a
		// null value there throws.
		intent.putExtra("index", (int)params.get("index"));
		intent.putExtra("type", "station");
		intent.putExtra("task", (StopTask)params.get("task"));
		intent.putExtra("needLocation", (boolean)params.get("needLocation"));
		if (params.get("compress")!=null) {
			intent.putExtra("compress", (boolean)params.get("compress"));
		}
		activity.currentPhotoType = (Integer) params.get("photoType");
		// Request code 1112 comes back with the viewer's result in onActivityResult.
		activity.startActivityForResult(intent,1112);
	}
	
	/**
	 * Returns true at the first key absent from the map and false when all are present, including
	 * when keys is empty.
	 */
	private boolean checkMap(String[] keys,HashMap<String, Object> map){
		for (String key : keys) {
			if (!map.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

}

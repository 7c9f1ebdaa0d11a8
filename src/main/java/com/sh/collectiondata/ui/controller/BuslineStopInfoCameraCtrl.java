/*
 * Camera controller for the bus stop info screen. Like the bus line controller, it validates a
 * parameter map and then either starts a capture on TakePhotoActivity or opens
 * NewLookPhotoActivity. The viewer is tagged "busline_stop" and gets no task extra, so "task" is
 * not a required key here. Both actions set the activity's currentPhotoType first.
 */
package com.sh.collectiondata.ui.controller;

import android.content.Intent;

import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BuslineStopInfoCameraCtrl implements ICameraCtrl{

	private TakePhotoActivity activity;

	private WaterParams waterParams;

	public BuslineStopInfoCameraCtrl(TakePhotoActivity takePhotoActivity,
			WaterParams waterParams) {
		this.activity = takePhotoActivity;
		this.waterParams = waterParams;
	}

	@Override
	public void takePhoto(HashMap<String, Object> params) {
		// A true result from checkMap means some key is missing, so the request is refused with a
		// toast.
		if (checkMap(new String[]{"path","UUID","photoType"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		PhotoParams photoParams = new PhotoParams();
		photoParams.isOnlyPhoto = 1;// 1是只拍照
		photoParams.UUID = params.get("UUID").toString();
		// The time-based name is written under the caller's "path".
		photoParams.fileName = System.currentTimeMillis() + ".jpg";
		photoParams.path = params.get("path").toString();
		photoParams.photoSize = PhotoSize.M;
		photoParams.waterParams = waterParams;
		// The cast needs "photoType" stored as an Integer.
		activity.currentPhotoType = (Integer)params.get("photoType");
		activity.startTakePhoto(photoParams);
	}
	@Override
	public void lookImage(HashMap<String, Object> params) {
		if (checkMap(new String[]{"index","images","photoType","needLocation"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		Intent intent =new Intent(activity, NewLookPhotoActivity.class);
		intent.putExtra("images", (ArrayList<String>)params.get("images"));
		// "index" must be an Integer for this unboxing cast.
		intent.putExtra("index", (int)params.get("index"));
		intent.putExtra("type", "busline_stop");
		intent.putExtra("needLocation", (Boolean)params.get("needLocation"));
		activity.currentPhotoType = (Integer)params.get("photoType");
		// Same request code 1112 as the bus line controller, so the activity cannot tell the two
		// apart by the code alone.
		activity.startActivityForResult(intent,1112);
	}
	/**
	 * 检查hashmap是否存在全部必填对应值
	 */
	private boolean checkMap(String[] require,HashMap<String, Object> params){
		for (String key:require){
			if (!params.containsKey(key)){
				return true;
			}
		}
		return false;
	}

}

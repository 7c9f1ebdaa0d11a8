/*
 * Camera controller for bus line tasks. It turns a string-keyed parameter map into one of two
 * actions: a photo capture started on the owning TakePhotoActivity, or an image viewer launched as
 * NewLookPhotoActivity. Both actions first check that the required keys are present. If any key is
 * missing, they show a toast and stop. Otherwise they store the photo type in the activity's
 * currentPhotoType field before handing off.
 */
package com.sh.collectiondata.ui.controller;

import android.content.Intent;

import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BuslineDoCameraCtrl implements ICameraCtrl{

	/**
	 * Host activity: receives the capture request and launches the viewer.
	 */
	private TakePhotoActivity activity;

	/**
	 * Watermark settings attached to every capture from this controller.
	 */
	private WaterParams waterParams;

	public BuslineDoCameraCtrl(TakePhotoActivity takePhotoActivity,
			WaterParams waterParams) {
		this.activity = takePhotoActivity;
		this.waterParams = waterParams;
	}

	@Override
	public void takePhoto(HashMap<String, Object> params) {
		// checkMap returns true when a key is absent, so true means reject. Only the presence of
		// each key is checked, not its value.
		if (checkMap(new String[]{"path","UUID","photoType"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		PhotoParams photoParams = new PhotoParams();
		photoParams.isOnlyPhoto = 1;// 1是只拍照
		photoParams.UUID = params.get("UUID").toString();
		// The file name is the current time in milliseconds plus ".jpg", so each capture gets a
		// time-based name under the given path.
		photoParams.fileName = System.currentTimeMillis() + ".jpg";
		photoParams.path = params.get("path").toString();
		photoParams.photoSize = PhotoSize.M;
		photoParams.waterParams = waterParams;
		// The cast requires the "photoType" value to be stored as an Integer.
		activity.currentPhotoType = (Integer)params.get("photoType");
		activity.startTakePhoto(photoParams);
	}
	@Override
	public void lookImage(HashMap<String, Object> params) {
		if (checkMap(new String[]{"index","images","photoType","needLocation","task"}, params)){
			CommonToast.showShortToast("缺少必填参数");
			return;
		}
		Intent intent =new Intent(activity, NewLookPhotoActivity.class);
		intent.putExtra("images", (ArrayList<String>)params.get("images"));
		// Unboxing cast: "index" must be stored as an Integer.
		intent.putExtra("index", (int)params.get("index"));
		intent.putExtra("type", "busline_do");
		// The task travels in the Intent, so Busline must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("task", (Busline)params.get("task"));
		intent.putExtra("needLocation", (Boolean)params.get("needLocation"));
		activity.currentPhotoType = (Integer)params.get("photoType");
		// The result returns to the activity with request code 1112.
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

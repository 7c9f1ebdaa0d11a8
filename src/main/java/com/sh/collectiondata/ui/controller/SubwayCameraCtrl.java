/*
 * Runs photo capture and photo viewing for subway tasks through a BasePhotoActivity, using loosely
 * typed arguments passed in a HashMap. Both entry points first check that every required key is
 * present; if one is missing they show a toast and return. Otherwise they record the map's
 * photoType on the activity, then either start a capture with built PhotoParams or open
 * NewLookPhotoActivity for a result. The watermark settings given at construction are reused for
 * every capture.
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

public class SubwayCameraCtrl implements ICameraCtrl {

    private WaterParams waterParams;
    private BasePhotoActivity activity;

    public SubwayCameraCtrl(BasePhotoActivity activity, WaterParams params) {
        this.activity = activity;
        waterParams = params;
    }

    @Override
    public void takePhoto(HashMap<String, Object> map) {
        // Keys are checked for presence only; photoType must hold an Integer, because it is cast
        // and unboxed below.
        if (checkMap(new String[]{"path", "UUID", "photoType"}, map)) {
            CommonToast.showShortToast("缺少必填参数");
            return;
        }
        PhotoParams photoParams = new PhotoParams();
        photoParams.isOnlyPhoto = 1;
        photoParams.UUID = map.get("UUID").toString();
        // Each capture is named by the current time in milliseconds plus .jpg.
        photoParams.fileName = System.currentTimeMillis() + ".jpg";
        photoParams.path = map.get("path").toString();
        photoParams.photoSize = PhotoSize.M;
        photoParams.waterParams = waterParams;
        activity.currentPhotoType = (int) map.get("photoType");
        activity.startTakePhoto(photoParams);
    }

    @Override
    public void lookImage(HashMap<String, Object> map) {
        if (checkMap(new String[]{"index", "images", "photoType", "task", "needLocation"}, map)) {
            CommonToast.showShortToast("缺少必填参数");
            return;
        }
        Intent intent = new Intent(activity, NewLookPhotoActivity.class);
        intent.putExtra("images", (ArrayList) map.get("images"));
        intent.putExtra("index", (int) map.get("index"));
        intent.putExtra("type", "subway");
        intent.putExtra("task", (StopTask) map.get("task"));
        intent.putExtra("needLocation", (Boolean) map.get("needLocation"));


        activity.currentPhotoType = (int) map.get("photoType");
        // The viewer's result returns to the activity's onActivityResult under request code 1112.
        activity.startActivityForResult(intent, 1112);
    }

    /**
     * Returns true as soon as any listed key is absent, so true means the map is incomplete.
     */
    private boolean checkMap(String[] strings, HashMap<String, Object> hashMap) {
        for (String flag : strings) {
            if (!hashMap.containsKey(flag)) {
                return true;
            }
        }
        return false;
    }
}

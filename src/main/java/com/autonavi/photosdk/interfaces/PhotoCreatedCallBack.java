/*
 * Receives the PhotoResult when FilesUtils finishes or fails creating a photo.
 */
package com.autonavi.photosdk.interfaces;

import com.autonavi.photosdk.entity.PhotoResult;

/**
 * 照片创建完成之后的回调
 * 
 * 
 */
public interface PhotoCreatedCallBack {

	public void callBack(PhotoResult result);
}

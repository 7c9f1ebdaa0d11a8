package com.autonavi.photosdk.interfaces;

import com.autonavi.photosdk.entity.PhotoResult;

/**
 * 
 * 拍照的时候返回的结果监听
 * 
 * 
 */
public interface TakePhotoListener {

	/**
	 * 拍照返回结果
	 * 
	 * @param photoResult
	 *            返回之后的结果
	 */
	public void onTakePhotoResult(PhotoResult photoResult);
}

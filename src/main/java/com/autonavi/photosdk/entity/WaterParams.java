/*
 * Parcelable watermark settings read by FilesUtils.addWater: name is the stamped text, with a
 * default when empty, color is a paint color where zero means yellow, and isShowTime of 1 appends
 * the timestamp. size is carried through the parcel but addWater does not read it.
 */
package com.autonavi.photosdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 照片水印的属性
 * 
 */
public class WaterParams implements Parcelable {
	public final static Parcelable.Creator<WaterParams> CREATOR = new Creator<WaterParams>() {

		@Override
		public WaterParams[] newArray(int size) {
			return new WaterParams[size];
		}

		@Override
		public WaterParams createFromParcel(Parcel source) {
		    // Fields are read in the order writeToParcel writes them (name, color, size,
		    // isShowTime); changing one side alone breaks the other.
		    WaterParams waterParams = new WaterParams();
		    waterParams.name = source.readString();
			waterParams.color = source.readInt();
			waterParams.size = source.readInt();
			waterParams.isShowTime = source.readInt();
			return waterParams;
		}
	};


	/**
	 * 水印的名称
	 */
	public String name;
	

	/**
	 * 水印的颜色,为Android颜色值
	 */
	public int color;


	/**
	 * 水印的大小 单位像素
	 */
	public int size;

	/**
	 * 是否显示时间戳 默认为1
	 */
	public int isShowTime = 1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(color);
		dest.writeInt(size);
		dest.writeInt(isShowTime);
	}
}

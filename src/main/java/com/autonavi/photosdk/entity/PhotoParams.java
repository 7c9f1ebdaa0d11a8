package com.autonavi.photosdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable options for one photo job. A copy made through CREATOR keeps photoSize, so an unset
 * photoSize stays null and gets the 720 default size in FilesUtils.
 */
public class PhotoParams implements Parcelable {
    public final static Parcelable.Creator<PhotoParams> CREATOR = new Creator<PhotoParams>() {
        
        @Override
        public PhotoParams[] newArray(int size) {
            return new PhotoParams[size];
        }
        
        @Override
        public PhotoParams createFromParcel(Parcel source) {
            // Fields must be read in exactly the order writeToParcel writes them. Reordering
            // either side shifts every value after it.
            PhotoParams mPhotoParams = new PhotoParams();
            mPhotoParams.path = source.readString();
            mPhotoParams.fileName = source.readString();
            mPhotoParams.smallFileName = source.readString();
            mPhotoParams.allPath = source.readString();
            // waterParams may be null; writeParcelable and readParcelable carry null through as
            // null.
            mPhotoParams.waterParams = source.readParcelable(PhotoParams.class.getClassLoader());
            
            // The parcelled value replaces the 786432 field default, so the sender's value always
            // wins.
            mPhotoParams.smallMaxPixels = source.readInt();
            mPhotoParams.isOnlyPhoto = source.readInt();
            mPhotoParams.UUID = source.readString();
            mPhotoParams.identifyStatus = source.readInt();
            mPhotoParams.photoSize = (PhotoSize) source.readSerializable();
            return mPhotoParams;
        }
    };
    
    @Override
    public int describeContents() {
        
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel: strings, waterParams, two ints, UUID,
        // identifyStatus, photoSize.
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(smallFileName);
        dest.writeString(allPath);
        dest.writeParcelable(waterParams, 0);
        dest.writeInt(smallMaxPixels);
        dest.writeInt(isOnlyPhoto);
        dest.writeString(UUID);
        dest.writeInt(identifyStatus);
        dest.writeSerializable(photoSize);
    }
    
    /**
     * 存放图片最大的路径，必须有项
     */
    public String path;
    
    /**
     * 大图的全路径+大图名称
     */
    public String allPath;
    
    /**
     * 大图名称，必须有项
     */
    public String fileName;
    
    /**
     * 小图名称，非必须项
     */
    public String smallFileName;
    
    /**
     * 小图的分辨率，非必须 单位像素 默认为786432
     */
    public int smallMaxPixels = 786432;
    
    /**
     * 大图的尺寸档次
     */
    public PhotoSize photoSize;
    
    /**
     * 是否仅拍大图，无小图 默认为0 0代表大小图都拍
     */
    public int isOnlyPhoto;
    
    /**
     * 照片水印的参数，非必须
     */
    public WaterParams waterParams;
    
    /**
     * 照片唯一标识 非必须项
     */
    public String UUID;
    
    /**
     * 是否已经识图,默认是未识图，0 为未识图 ，1为已经识图
     */
    public int identifyStatus;
    
}

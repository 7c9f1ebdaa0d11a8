/*
 * Gson-mapped photo metadata: ids, type, position, accuracy, orientation and angle, time, speed,
 * file name, absolute path and crc.
 */
package com.sh.collection.busline.bean;

import com.google.gson.annotations.SerializedName;

public class Photo {
    /**
     * id, photoType, accuracy, orientation and angle default to -1, while buslineId and stopId
     * default to 1.
     */
    public int id = -1;
    @SerializedName("UUID")
    public String   UUID;
    public int buslineId = 1;
    public int stopId = 1;
    @SerializedName("photoType")
    public int      photoType = -1;
    public double x = 0;
    public double y = 0;
    /** 精度 */
    public int accuracy = -1;
    /** 方向角度 */
    public int  orientation = -1;
    /** 移动角度 */
    public int  angle = -1;
    /** 拍摄时间 */
    public long   time;
    public float speed;
	/** 
     * 拍照后照片文件赋予的名称
     */
    @SerializedName("fileName")
    public String fileName;
    /**
     * 拍照后照片存放的绝对路径
     */
    @SerializedName("path")
    public String path;
    public String crc;
    
    /**
     * Repeats the field initializers and also sets time to -1, where it would otherwise be 0;
     * speed stays 0 and every string stays null.
     */
    public Photo() {
        super();
        this.id = -1;
        this.buslineId = 1;
        this.stopId = 1;
        this.photoType = -1;
        this.x = 0;
        this.y = 0;
        this.accuracy = -1;
        this.orientation = -1;
        this.angle = -1;
        this.time = -1;
    }
}

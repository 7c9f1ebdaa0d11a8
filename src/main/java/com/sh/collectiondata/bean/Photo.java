/*
 * Describes one captured photo: its type, file, position, accuracy, orientation, time, and the
 * stop and line ids it belongs to. Gson maps photoType, UUID, fileName and path under the same key
 * names.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Serializable {
    /**
     * -1 marks a value not yet set, as with the int and long defaults below.
     */
    public int id = -1;
    @SerializedName("photoType")
    public int photoType = -1;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("path")
    public String path;
    public double x = 0.0;
    public double y = 0.0;
    public int accuracy = -1;
    public int orientation = -1;
    public int angle = -1;
    public long time = -1;
    public int tag = -1;
    public String stopId;
    public float speed;
    public String busLineMyId;
    public String crc;
    //界面特有的变量
    public String holderText;

    public Photo() {

    }

    /**
     * Creates a placeholder whose holderText carries the given label for display.
     */
    public Photo(String type) {
        this.holderText = type;
    }
}

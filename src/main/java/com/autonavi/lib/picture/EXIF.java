/*
 * Reads and writes EXIF tags of an image file through Android's ExifInterface. The two writeEXIF
 * overloads set one or many tags in memory and then save them with a single call, reporting
 * failure only for IOException. getEXIFInfo turns a fixed set of tags into readable "TAG value"
 * lines, with five tags read by name only on newer API levels.
 */
package com.autonavi.lib.picture;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EXIF {

    /**
     * No instances; every member is static.
     */
    private EXIF() {
    }

    /**
     * 给照片添加信息
     *
     * @param path    照片路径
     * @param exifMap 要添加的信息
     * @return true 成功
     */
    public static boolean writeEXIF(String path,
                                    HashMap<String, String> exifMap) {
        // All tags from the map are set first, and saveAttributes writes them to the file in one
        // pass, so a failed save stores none of them.
        try {
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, String> info : exifMap.entrySet()) {
                exif.setAttribute(info.getKey(), info.getValue());
            }
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 给照片添加信息
     *
     * @param path      照片路径
     * @param attribute 信息字段
     * @param value     信息字段内容
     * @return true 成功
     */
    public static boolean writeEXIF(String path, String attribute, String value) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(attribute, value);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 读取照片中的EXIF信息
     *
     * @param path 照片路径
     * @return EXIF信息
     */
    public static ArrayList<String> getEXIFInfo(String path) {
        // With no exception the list holds 21 lines in a fixed order, and a missing tag shows as
        // "TAG null" through string concatenation.
        ArrayList<String> info = new ArrayList<String>();
        try {
            // If the file cannot be opened, the catch below returns the list while it is still
            // empty.
            ExifInterface exif = new ExifInterface(path);

            String DateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            String Flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            String GPSLatitude = exif
                    .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String GPSLatitudeRef = exif
                    .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String GPSLongitude = exif
                    .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String GPSLongitudeRef = exif
                    .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String ImageLength = exif
                    .getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String ImageWidth = exif
                    .getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String Make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String Model = exif.getAttribute(ExifInterface.TAG_MODEL);
            String Orientation = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            String WhiteBalance = exif
                    .getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            String FocalLength = exif
                    .getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String GPSDateStamp = exif
                    .getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String GPSProcessingMethod = exif
                    .getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            String GPSTimeStamp = exif
                    .getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            info.add(ExifInterface.TAG_DATETIME + " " + DateTime);
            info.add(ExifInterface.TAG_FLASH + " " + Flash);
            info.add(ExifInterface.TAG_GPS_LATITUDE + " " + GPSLatitude);
            info.add(ExifInterface.TAG_GPS_LATITUDE_REF + " " + GPSLatitudeRef);
            info.add(ExifInterface.TAG_GPS_LONGITUDE + " " + GPSLongitude);
            info.add(ExifInterface.TAG_GPS_LONGITUDE_REF + " "
                    + GPSLongitudeRef);
            info.add(ExifInterface.TAG_IMAGE_LENGTH + " " + ImageLength);
            info.add(ExifInterface.TAG_IMAGE_WIDTH + " " + ImageWidth);
            info.add(ExifInterface.TAG_MAKE + " " + Make);
            info.add(ExifInterface.TAG_MODEL + " " + Model);
            info.add(ExifInterface.TAG_ORIENTATION + " " + Orientation);
            info.add(ExifInterface.TAG_WHITE_BALANCE + " " + WhiteBalance);
            info.add(ExifInterface.TAG_FOCAL_LENGTH + " " + FocalLength);
            info.add(ExifInterface.TAG_GPS_DATESTAMP + " " + GPSDateStamp);
            info.add(ExifInterface.TAG_GPS_PROCESSING_METHOD + " " + GPSProcessingMethod);
            info.add(ExifInterface.TAG_GPS_TIMESTAMP + " " + GPSTimeStamp);

            String FNumber = null;
            String ExposureTime = null;
            String GPSAltitude = null;
            String GPSAltitudeRef = null;
            String ISOSpeedRatings = null;

            // Below API 16 these five stay null, yet their lines are still added, so the line
            // count does not depend on the platform.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                FNumber = exif.getAttribute("FNumber");
                ExposureTime = exif.getAttribute("ExposureTime");
                GPSAltitude = exif.getAttribute("GPSAltitude");
                GPSAltitudeRef = exif.getAttribute("GPSAltitudeRef");
                ISOSpeedRatings = exif.getAttribute("ISOSpeedRatings");
            }
            info.add("FNumber " + FNumber);
            info.add("ExposureTime " + ExposureTime);
            info.add("GPSAltitude " + GPSAltitude);
            info.add("GPSAltitudeRef " + GPSAltitudeRef);
            info.add("ISOSpeedRatings " + ISOSpeedRatings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

}

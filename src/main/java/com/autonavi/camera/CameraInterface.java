/*
 * Static camera settings are kept in CameraConst, and the show methods copy the folder, UUID,
 * compress flag and NoFocusTake from there into the intent that starts CameraActivity. The setters
 * must therefore run before the camera is opened, because an activity that has already started
 * does not see values set afterwards. The capture listener is stored only in CameraConst and is
 * never put into the intent.
 */
package com.autonavi.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * 相机入口: sets the camera parameters and opens CameraActivity for a result. The result intent
 * holds the picture's Uri as data and the extras UUID, location (Point), angle and orientation.
 */
public class CameraInterface {

    /**
     * 点击拍照按钮时的回调, e.g. to fix the location at the moment of the shot
     */
    public interface onCaptureButtonClickListener {
        void onCapture();
    }

    /**
     * 设置照片保存的文件夹
     */
    public static void setCameraFloder(String path) {
        CameraConst.setFolderName(path);
    }

    /**
     * 设置照片唯一标识
     */
    public static void setUUID(String UUID) {
        CameraConst.setUUID(UUID);
    }

    /**
     * 设置照片最长边的上限(像素)
     */
    public static void setCameraPictureSize(int size) {
        // The value is written straight into the static field with no range check, so zero or a
        // negative size passes through unchanged.
        CameraConst.MAX_PICTURE_SIZE = size;
    }

    public static void setOnCaptureButtonClickListener(onCaptureButtonClickListener listener) {
        CameraConst.CAPTURE_LISTENER = listener;
    }

    /**
     * 打开相机, the picture is compressed
     */
    public static void showCameraActivityForResult(Activity activity, int requestCode) {
        // This form always asks for compression; pass false to the three-argument form to turn it
        // off.
        showCompressCameraActivityForResult(activity, requestCode, true);
    }

    /**
     * 打开相机
     *
     * @param isCompress 是否压缩照片
     */
    public static void showCompressCameraActivityForResult(Activity activity, int requestCode, boolean isCompress) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("path", CameraConst.getFolderName());
        intent.putExtra("UUID", CameraConst.getUUID());
        intent.putExtra("compress", isCompress);
        // NoFocusTake is read from CameraConst at the moment the intent is built, and nothing in
        // this class sets it.
        intent.putExtra("NoFocusTake", CameraConst.NoFocusTake);
        activity.startActivityForResult(intent, requestCode);
    }
}

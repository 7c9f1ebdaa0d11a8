/*
 * Holds mutable static settings and screen metrics that the camera code shares. Callers write
 * values before a session and readers pick them up directly. There is no locking, so every reader
 * sees the last written value until someone changes it again.
 */
package com.autonavi.camera;

/**
 * 相机参数: set through CameraInterface before CameraActivity starts, reset when it is destroyed.
 */
public class CameraConst {

    /**
     * 照片保存的文件夹
     */
    private static String folderName = "";

    /**
     * 照片唯一标识, handed back with the result
     */
    private static String UUID = "";

    /**
     * 拍照时不对焦: the picture is taken from the preview
     */
    public static boolean NoFocusTake = false;

    /**
     * 照片最长边的上限(像素), used to choose the camera's picture size
     */
    public static int MAX_PICTURE_SIZE = 1920;

    /**
     * 压缩后照片最长边(像素)
     */
    public static int MAX_PICTURE_COMPRESS_SIZE_VALUE = 1280;

    /**
     * JPEG质量
     */
    public static int PICTURE_QUALITY = 92;

    public static boolean IS_HAS_FLASH = true;
    public static boolean IS_HAS_TOUCH_CAPTURE = true;
    public static boolean IS_HAS_VOLUME_ZOOM = true;

    /**
     * 是否允许拍照; without it the shutter shows PERMISSION_REASON
     */
    public static boolean IS_HAS_CAPTURE_PERMISSION = true;
    public static String PERMISSION_REASON = "";

    /**
     * 点击拍照按钮的监听
     */
    public static CameraInterface.onCaptureButtonClickListener CAPTURE_LISTENER = null;

    /**
     * 屏幕参数
     */
    public static float density;
    /**
     * CameraControllerManager reads these to centre the first focus box and to map touches into
     * focus areas. When they are zero, preview sizing falls back to the display metrics and the
     * touch mapping uses 1 instead.
     */
    public static int heightPixels;
    public static int widthPixels;

    public static String getFolderName() {
        return folderName;
    }

    /**
     * CameraControllerManager.savePicture uses this path as given for the parent directory and
     * creates it with mkdirs when it is absent.
     */
    public static void setFolderName(String folderName) {
        CameraConst.folderName = folderName;
    }

    public static String getUUID() {
        return UUID;
    }

    /**
     * CameraControllerManager.returnResult copies whatever value was last set here into the result
     * Intent's "UUID" extra.
     */
    public static void setUUID(String UUID) {
        CameraConst.UUID = UUID;
    }
}

package com.sh.busstationcollection.common;

/**
 * 文件描述：本地 code管理
 */
public class Code {
    /**
     * 拍摄照片
     */
    public static final int REQ_Camera_CODE =88;
    /**
     * 查看照片
     */
    public static final int REQ_LookPhotoActivity_CODE = 65;
    /**
     * 更多照片
     */
    public static final int REQ_MorePhotoActivity_CODE = 66;
   /**
     * DoTaskActivity 的 requestcode
     */
    public static final int REQ_DoTaskActivity_CODE = 1011;
   /**
     * StopTaskInfoActivity 的返回结果
     */
    public static final int RES_StopTaskInfoActivity_CODE = 1200;
}

/*
 * Groups integer constants named as request and result codes and string constants named as save
 * and success codes; the class has no state or behavior, so callers compare against these values
 * directly.
 */
package com.sh.collectiondata.constant;

public class Code {
	
    public final static int RES_StopTaskInfoActivity_CODE = 1200;
    
    public final static int REQ_DoTaskActivity_CODE = 1011;
    
    public final static String CODE_SAVE_SUCCESS = "BUS_LINE_ALERT0001";
    
    public final static String CODE_SAVE_NEW_SUCCESS = "BUS_LINE_ALERT0006";
    
    public final static String CODE_SUCCESS = "BUS_LINE_ALERT0000";
    
    public final static int REQ_LookPhotoActivity_CODE = 65;
    public final static int REQ_MorePhotoActivity_CODE = 66;
    
    public final static int REQ_IMAGES_CODE = 1300;
    
    public final static int REQ_Camera_CODE = 88;

}

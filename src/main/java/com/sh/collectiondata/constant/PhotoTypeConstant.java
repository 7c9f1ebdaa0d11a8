/*
 * Defines integer photo type codes, all distinct, in three groups: 10 to 13, a contiguous block
 * from 100 to 112, and the separate codes 40, 50 and 60.
 */
package com.sh.collectiondata.constant;

/**
 * 拍照类型
 */
public class PhotoTypeConstant {
	/**
	 * Some labels here repeat labels in the 100 block, such as 12 and 105, which are both marked
	 * as a station sign photo, but the numbers differ, so a check for one will not match the
	 * other.
	 */
	public static final int PHOTO_ZZQJ = 10;// 站站全景
	public static final int PHOTO_CNJZ = 11;// 车内近照
	public static final int PHOTO_ZPZ  = 12;// 站牌照
	public static final int PHOTO_CJZZ = 13;// 车近照站
	////////////////////////////////////////////////////////////////////////////////
	public final static int LINE_TIME       = 100;//标签图片路牌
	public final static int LINE_TICKET     = 101;//标签图片车票
	public final static int LINE_CNXLZ      = 102;//标签图片车内线路
	public final static int LINE_STOP       = 103;//标签图片站底
	public final static int ZDQJZ       	= 104;//站点全景
	public final static int ZZZFMZ       	= 105;//站牌照
	public final static int XLZPZ       	= 106;//线路照片
	public final static int OTHER       	= 107;//其他
	public final static int CLJZZ       	= 108;//车近照站
	public final static int CLNJZ       	= 109;//车内近照
	public final static int JZZ       	    = 110;//近照站
	public final static int DZZ       	    = 111;//号码-->底照
	public final static int CLLZZ			= 112;//车辆零照站
	/**
	 * These three sit outside both ranges, so a range check such as 100 to 112 does not include
	 * them.
	 */
	public final static int OFF_STREAM		= 50;
	public final static int CHANGE_NAME		= 40;
	public final static int IMPORT_BUS_FUN_IMAGE = 60;
}

/*
 * Builds the save directory as CommonUtil's root file path followed by a fixed relative folder.
 */
package com.autonavi.paipai.common.imageloader;

/**
 * 文件管理
 */
public class FileManager {
	/**
	 * Ends with a slash, so file names can be appended directly.
	 */
	private static final String PATH_FILE = "com/kthd/with/files/";
	/**
	 * 获得保存需要存储文件的路径
	 * 
	 * @return 文件保存路径
	 */
	public static String getSaveFilePath() {

		
		if(CommonUtil.hasSDCard())
		{
			return CommonUtil.getRootFilePath() + PATH_FILE;
		}

		return CommonUtil.getRootFilePath() + PATH_FILE;
	}

}

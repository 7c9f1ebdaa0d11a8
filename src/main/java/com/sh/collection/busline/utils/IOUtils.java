/*
 * Small file helpers that write a string to a file as UTF-8, either replacing or appending, and
 * delete the plain files directly inside a directory.
 */
package com.sh.collection.busline.utils;

import java.io.File;
import java.io.FileOutputStream;

public class IOUtils {
	public static boolean saveTextValue(String fileName, String pValue,
			boolean pIsAppend) {
		File file;
		FileOutputStream out;
		try {
			file = new File(fileName);
			// Without append, an existing file is removed first; any exception during open or
			// write makes the method return false.
			if (!pIsAppend) {
				if (file.exists()) {
					file.delete();
				}
			}
			out = new FileOutputStream(file, pIsAppend);
			out.write(pValue.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * 删除文件夹下所有文件（不含子目录）
	 * @param filePath
	 */
	public static void deleteAllFile(String filePath){
		File dir = new File(filePath);
		//如果filePath指向的是一个文件则files=null;
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable path, so nothing is deleted;
		// subdirectories are left untouched.
		if(files != null){
			for(File file : files){
				//删除子文件
				if(!file.isDirectory()){
					file.delete();
				}
			}
		}
	}
}

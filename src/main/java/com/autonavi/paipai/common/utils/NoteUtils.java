package com.autonavi.paipai.common.utils;

import com.autonavi.camera.CatchNoteUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoteUtils {
	
	/**
	 * Appends the text to the file in the camera's single writer thread, so lines from separate calls
	 * stay whole and in order.
	 */
	public static void writeToFile(final String filePath, final String fileName, final String info){
		CatchNoteUtils.writeToFile(filePath, fileName, info);
	}
	
	/**
	 * 把异常的时间和调用栈追加到日志文件
	 */
	public static void writeExceptionToFile(String filePath, String fileName, Throwable e){
		if(e == null){
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		e.printStackTrace(pw);
		pw.flush();
		writeToFile(filePath, fileName, sw.toString());
	}

}

package com.autonavi.paipai.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoteUtils {
	
	/**
	 * With one worker thread, writes happen in submission order and lines from separate calls stay
	 * whole.
	 */
	static ExecutorService pool = Executors.newSingleThreadExecutor();
	public static void writeToFile(final String filePath, final String fileName, final String info){
		// Returns without queueing when the path, name or text is null or empty.
		if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(info)||TextUtils.isEmpty(fileName)){
			return;
		}
		pool.execute(new Thread(){
			public void run() {
				try{
					// Writes only while external storage is mounted. Failures are swallowed and
					// the caller is never told.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						File buslineFiledir = new File(filePath);
						if(!buslineFiledir.exists()){
							buslineFiledir.mkdirs();
						}
						File requestFile = new File(filePath + "/" + fileName);
						if(!requestFile.exists()){
							requestFile.createNewFile();
						}
						
						FileWriter fw = new FileWriter(filePath + "/" + fileName,true);
						PrintWriter pw = new PrintWriter(fw);
						// The file is opened in append mode, and println adds a separator after
						// "\r\n", so a blank line follows each entry.
						pw.println(info+"\r\n");
						pw.close();
						fw.close();
					}
				}catch (Exception e) {
				}
				
			};
		});
		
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

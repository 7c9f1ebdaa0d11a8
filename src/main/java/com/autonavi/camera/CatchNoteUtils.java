/*
 * Appends text to a log file on external storage through one shared worker thread, so callers
 * never block on disk I/O and queued writes run one at a time in call order. Nothing is written
 * when storage isn't mounted, and any I/O error is caught and dropped.
 */
package com.autonavi.camera;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatchNoteUtils {
	
	static ExecutorService pool = Executors.newSingleThreadExecutor();
	public static void writeToFile(final String filePath, final String fileName, final String info){
		if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(info)||TextUtils.isEmpty(fileName)){
			return;
		}
		pool.execute(new Thread(){
			public void run() {
				try{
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
						// Each entry ends with CRLF followed by println's own line separator, so
						// entries in the file are divided by a blank line.
						pw.println(info+"\r\n");
						pw.close();
						fw.close();
						
						
					}
				}catch (Exception e) {
				}
				
			};
		});
		
	}
	
}

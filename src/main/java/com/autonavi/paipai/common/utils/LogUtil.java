/*
 * Static logging methods prefix each message with the caller's class, method and line, and all of
 * them are gated by isShowLog. The instance API runs background threads that read logcat output. A
 * writer thread appends each line with the PID and a timestamp to a file, and an uploader thread
 * posts each line to a URL. Each start method creates its thread on first use and starts it. The
 * matching end method only clears a running flag and drops the reference, so the next start builds
 * a fresh thread.
 */
package com.autonavi.paipai.common.utils;

import android.util.Log;

import com.autonavi.lib.http.HttpFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LogUtil {

	/**
	 * Gates console output and printStacktrace; setDebugEnable can only turn it on.
	 */
	private static boolean isShowLog = true;
	/**
	 * Each instance start method returns at once when its flag here is false.
	 */
	private static boolean isWriteLogToSDcard = true;//目前暂时先还是写
	private static boolean isUploadLog = true; 

	private LogWriter logWriter;
	private LogUploader logUploader;
	
	/**
	 * A Thread can be started only once, so calling this twice without endWriteLogToSdcard in
	 * between throws IllegalThreadStateException.
	 */
	public void startWriteLogToSdcard(String sdcardPath){
		if (!isWriteLogToSDcard) {
			return;
		}
		
		if (logWriter == null) {
			try {
				logWriter = new LogWriter(sdcardPath,
						android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		logWriter.start();
	}
	
	public void endWriteLogToSdcard(){
		if (logWriter != null) {
			logWriter.end();
			logWriter = null;
		}
	}
	
	public void startUploadLog(String url, HashMap<String, String> paramsmap){
		if (!isUploadLog) {
			return;
		}
		
		if (logUploader == null) {
			// paramsmap is stored, not copied, and the thread puts each log line under its "log"
			// key, so the caller's map is changed.
			logUploader = new LogUploader(url, paramsmap,
					android.os.Process.myPid());
		}

		logUploader.start();
	}
	
	public void endUploadLog(){
		if (logUploader != null) {
			logUploader.end();
			logUploader = null;
		}
	}


	/**
	 * 带 tag verbose级别的日志
	 */
	public static void v(String tag, String msg) {
		if (isShowLog) {
			// With a custom tag, only the message gets the caller prefix; the single-argument
			// forms also use the caller's simple class name as the tag.
			Log.v(tag, getDetailMessage(msg));
		}
	}
	
	/**
	 * 不带自定义tag verbose级别的日志
	 */
	public static void v(String msg) {
		if (isShowLog) {
			String[] args = getTagAndDetailMessage(msg);
			Log.v(args[0], args[1]);
		}
	}

	/**
	 * 带 tag error级别的日志
	 */
	public static void e(String tag, String msg) {
		if (isShowLog) {
			Log.e(tag, getDetailMessage(msg));
		}
	}
	
	/**
	 * 不带自定义tag error级别的日志
	 */
	public static void e(String msg) {
		if (isShowLog) {
			String[] args = getTagAndDetailMessage(msg);
			Log.e(args[0], args[1]);
		}
	}

	/**
	 * 带 tag information级别的日志
	 */
	public static void i(String tag, String msg) {
		if (isShowLog) {
			Log.i(tag, getDetailMessage(msg));
		}
	}
	
	/**
	 * 不带自定义tag information级别的日志
	 */
	public static void i(String msg) {
		if (isShowLog) {
			String[] args = getTagAndDetailMessage(msg);
			Log.i(args[0], args[1]);
		}
	}

	/**
	 * 带 tag debug级别的日志
	 */
	public static void d(String tag, String msg) {
		if (isShowLog) {
			Log.d(tag, getDetailMessage(msg));
		}
	}
	
	/**
	 * 不带自定义tag debug级别的日志
	 */
	public static void d(String msg) {
		if (isShowLog) {
			String[] args = getTagAndDetailMessage(msg);
			Log.d(args[0], args[1]);
		}
	}

	/**
	 * 带 tag warm级别的日志
	 */
	public static void w(String tag, String msg) {
		if (isShowLog) {
			Log.w(tag, getDetailMessage(msg));
		}
	}
	
	/**
	 * 不带自定义tag warm级别的日志
	 */
	public static void w(String msg) {
		if (isShowLog) {
			String[] args = getTagAndDetailMessage(msg);
			Log.w(args[0], args[1]);
		}
	}

	/**
	 * 打开控制台日志
	 */
	public static void setDebugEnable() {
		isShowLog = true;
	}

	/**
	 * 以 warn 级别打印当前调用栈，从调用者算起最多 depth 层
	 */
	public static void printStacktrace(String tag, int depth) {
		if (!isShowLog) {
			return;
		}
		StackTraceElement[] sts = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder("stack trace:");
		// Frame 0 is this method, so the caller's frame comes first.
		for (int i = 1; i < sts.length && i <= depth; i++) {
			sb.append("\n\tat ").append(sts[i]);
		}
		Log.w(tag, sb.toString());
	}

	/**
	 * 获取tag和详细的log msg
	 */
	private static String[] getTagAndDetailMessage(String msg) {
		String tag = null;
		String detailMsg = null;
		StackTraceElement[] sts = new Throwable().getStackTrace();

		for (StackTraceElement st : sts) {
			String className = LogUtil.class.getName();
			if (className.equals(st.getClassName())) {
				continue;
			}

			int index = st.getClassName().lastIndexOf(".") + 1;
			tag = st.getClassName().substring(index);
			detailMsg = tag + "->" + st.getMethodName() + "():"
					+ st.getLineNumber() + "->" + msg;
			break;
		}

		String[] args = { tag, detailMsg };
		return args;
	}
	
	/**
	 * 获取详细的log msg
	 */
	private static String getDetailMessage(String msg) {
		String detailMsg = new String();
		StackTraceElement[] sts = new Throwable().getStackTrace();

		// Uses the same caller lookup as getTagAndDetailMessage; if no frame qualifies, the result
		// stays an empty string.
		for (StackTraceElement st : sts) {
			String className = LogUtil.class.getName();
			if (className.equals(st.getClassName())) {
				continue;
			}

			int index = st.getClassName().lastIndexOf(".") + 1;
			String classNameOnly = st.getClassName().substring(index);
			detailMsg = classNameOnly + "->" + st.getMethodName() + "():"
					+ st.getLineNumber() + "->" + msg;
			break;
		}

		return detailMsg;
	}

	private class LogWriter extends Thread {

		private int mPid;
		private String mFilePath;
		private boolean isRunning = true;

		public LogWriter(String filepath, int pid) {
			mPid = pid;
			mFilePath = filepath;
		}

		@Override
		public void run() {
			Process logcat = null;
			BufferedReader reader = null;
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
			FileWriter fileWriter = null;
			try {
				// Lines are read from the logcat process output through a 1024-character buffer.
				logcat = Runtime.getRuntime().exec("logcat *:e *:w | grep");
				reader = new BufferedReader(new InputStreamReader(
						logcat.getInputStream()), 1024);
				File fLog = new File(mFilePath);
				// A missing parent folder and file are created, and the writer opens in append
				// mode, so output from earlier runs is kept.
				if (!fLog.exists()) {
					fLog.getParentFile().mkdirs();
					fLog.createNewFile();
				}
				fileWriter = new FileWriter(fLog, true);
				String line;
				// isRunning is checked only before each read, and readLine blocks. After end(),
				// the thread stops once the next line arrives or the stream ends, not immediately.
				while ((isRunning && (line = reader.readLine()) != null)) {
					// an empty line ends the logging
					if (line.length() <= 0) {
						break;
					}
					StringBuilder sb;
					String mtime = mSimpleDateFormat.format(new Date(System
							.currentTimeMillis()));
					{
						sb = new StringBuilder();
						sb.append("PID:").append(mPid).append("\t")
								.append(mtime).append("\t").append(line)
								.append("\n");
					}
					fileWriter.append(sb.toString());
					// Flushing after every line keeps the file current even if the thread dies.
					fileWriter.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The logcat process is destroyed on every exit path, including errors, so it does
				// not outlive the thread.
				if (logcat != null) {
					logcat.destroy();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileWriter != null) {
					try {
						fileWriter.flush();
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Only requests a stop, which takes effect at the next loop check in run.
		 */
		public void end() {
			isRunning = false;
		}
	}
	
	private class LogUploader extends Thread {

		private int mPid;
		private boolean isRunning = true;
		private String mStrUrl;
		private HashMap<String, String> mAllParams;

		public LogUploader(String strUrl, HashMap<String, String> allParams,
				int pid) {
			mStrUrl = strUrl;
			mAllParams = allParams;
			mPid = pid;
		}

		@Override
		public void run() {
			Process logcat = null;
			BufferedReader reader = null;
			StringBuilder sb;
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
			try {
				logcat = Runtime.getRuntime().exec("logcat *:e *:w | grep");
				reader = new BufferedReader(new InputStreamReader(
						logcat.getInputStream()), 1024);
				String line;
				while ((isRunning && (line = reader.readLine()) != null)) {
					// an empty line ends the upload
					if (line.length() <= 0) {
						break;
					}
					{
						String mtime = mSimpleDateFormat
								.format(new Date(System
										.currentTimeMillis()));
						sb = new StringBuilder();
						sb.append("PID:").append(mPid).append("\t")
								.append(mtime).append("\t").append(line);
					}
					// The shared map is reused: each line replaces the previous "log" value and is
					// posted at once, one request per line, with no trailing newline.
					mAllParams.put("log", sb.toString());
					HttpFactory.getBasic().post(mStrUrl, mAllParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (logcat != null) {
					logcat.destroy();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Same stop rule as LogWriter.end: it takes effect at the next loop check.
		 */
		public void end() {
			isRunning = false;
		}
	}

}

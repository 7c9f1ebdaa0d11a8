/*
 * Downloads a file over HTTPS into a given directory when a client binds, and reports progress
 * through the returned binder. onBind reads the URL, file name and directory from the intent
 * extras, then starts a worker thread that recreates the target file and streams the response into
 * it. The worker writes byte counts into the binder, which the bound client polls with getProgress
 * and getTotal, and a total of -1 marks an empty URL or a failed download.
 */
package com.sh.collectiondata.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadService extends Service
{
	private static final String tag = "DownloadService";

	private DownLoadBinder binder =new DownLoadBinder();
	private int		  titleId  = 0;
	private String	  apkUrl   = "";
	private File	  updateFile    = null;
	private File	  updateDir     = null;
	private String	  m_ApkName = "";

	@Override
	public IBinder onBind(Intent intent)
	{
		apkUrl = intent.getStringExtra("apkUrl");
		titleId = intent.getIntExtra("titleId", 0);
		m_ApkName = intent.getStringExtra("apkname");
		updateDir = new File(intent.getStringExtra("updateDir"));
		if (!updateDir.exists())
		{
			// 目录不存在创建之
			updateDir.mkdir();
		}
		// The target file keeps the name passed as apkname, inside updateDir.
		updateFile = new File(updateDir, m_ApkName);
		// 开启一个新的线程下载
		new Thread(new updateRunnable()).start();
		return binder;
	}

	class updateRunnable implements Runnable
	{
		public void run()
		{

			// 去服务器下载安装包
			try
			{
				// A total of -1 tells the polling client there is nothing to download.
				if (TextUtils.isEmpty(apkUrl))
				{
					binder.setTotal(-1);
					return;
				}
				if (!updateDir.exists())
				{
					updateDir.mkdirs();
				}
				if (updateFile.exists())
				{
					updateFile.delete();
				}
				// Deleting and recreating leaves an empty file, and the stream below also opens
				// without append.
				updateFile.createNewFile();
				// 下载函数
				downloadUpdateFile(apkUrl, updateFile);
			}
			catch (Exception e)
			{
				// Any failure, such as a 404 or an I/O error, is reported as total -1.
				binder.setTotal(-1);
			}
		}
	}

	/***
	 * 下载远程文件并保存到本地
	 * 
	 * @param remoteFilePath
	 *            远程文件路径
	 * @param file
	 *            本地文件
	 * @return 已下载的字节数
	 */
	public long downloadUpdateFile(String remoteFilePath, File file)
			throws Exception
	{
		URL url = null;
		HttpsURLConnection urlConn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;

		try
		{
			url = new URL(remoteFilePath);
			// The cast needs an https URL; any other scheme throws here and ends in the runnable's
			// catch.
			urlConn = (HttpsURLConnection) url.openConnection();

			urlConn.setRequestProperty("User-Agent", "android");
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setReadTimeout(20 * 1000);

			// 获取文件大小
			int maxPercent = urlConn.getContentLength();

			// Only a 404 status is turned into an exception before reading.
			if (urlConn.getResponseCode() == 404)
			{
				throw new Exception("fail!");
			}
			inStream = urlConn.getInputStream();
			outStream = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int readLen = 0;
			int curpercent = 0;
			long fileSize = 0;
			while ((readLen = inStream.read(buffer)) > 0)
			{
				outStream.write(buffer, 0, readLen);
				fileSize += readLen;
				// Reports on the first chunk, then whenever the percentage passes curpercent by
				// more than 5. With 100000 bytes read 4096 at a time, the first read reports and
				// curpercent becomes 5, and the next report comes at 12288 bytes (12%).
				if (curpercent == 0 || ((int) ((fileSize * 100) / maxPercent) - 5) > curpercent)
				{
					curpercent += 5;
					DownloadService.this.binder.setProgress((int) fileSize);// 赋值
					DownloadService.this.binder.setTotal(maxPercent);
				}
			}

			// A final report gives the client the full count even when the last chunk crossed no
			// step.
			DownloadService.this.binder.setProgress((int) fileSize);// 赋值
			DownloadService.this.binder.setTotal(maxPercent);
			return fileSize;
		}
		finally
		{
			if (urlConn != null)
			{
				urlConn.disconnect();
			}
			if (inStream != null)
			{
				inStream.close();
			}
			if (outStream != null)
			{
				outStream.close();
			}
		}
	}

	/**
	 * Holds the values written by the download thread and read by the bound client.
	 */
	public class DownLoadBinder extends Binder
	{
		private int progress;
		private int total;

		public int getProgress()
		{
			return progress;
		}

		public void setProgress(int progress)
		{
			this.progress = progress;
		}

		public int getTotal()
		{
			return total;
		}

		public void setTotal(int total)
		{
			this.total = total;
		}

	}

}

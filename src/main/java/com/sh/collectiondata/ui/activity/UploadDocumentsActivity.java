/*
 * Zips the bus-line data directory and the photo root directory into one timestamped archive on
 * external storage and sends it to an HTTPS endpoint in resumable 512 KiB chunks. The confirm
 * button starts a background thread that builds the zip, takes its MD5 and calls continueUpZip
 * repeatedly, moving the offset forward on each accepted chunk. Progress and outcome reach the UI
 * through the handler via the shared fields mProgressStatus, taskName and uploadZipThread, and the
 * handler switches the visible controls through changeToState. The back key is swallowed, so the
 * screen is left only through the back button, which appears once a result arrives.
 */
package com.sh.collectiondata.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;

import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.MD5;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collectiondata.bean.FormFile;
import com.sh.collectiondata.service.UpLineZipServiceHelper;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.json.JSONObject;

/**
 * @Description 上线数据上传
 */
public class UploadDocumentsActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Chunk size in bytes (524,288). continueUpZip moves the offset forward by this much per
	 * accepted request and marks as last the request whose window reaches the end of the file.
	 */
	private static final int UPLOAD_LEN_LIMIT = 512 * 1024;
	private static final int PROGRESS_MAX_INT = 100;
	private static final int HANDLER_ZIP_FAIL = 1;
	private static final int HANDLER_SUCCESS = 0;
	private static final int HANDLER_FAIL = 500;
	/**
	 * Written by the upload thread in continueUpZip and read by the handler on the UI thread;
	 * reset to 0 when an upload completes or fails.
	 */
	private int mProgressStatus = 0;

	/**
	 * UI states for changeToState. They overlap numerically with the handler codes above (1
	 * appears in both) but are only ever passed to changeToState.
	 */
	private static final int COMMIT_BUTTON_ENABLE = 1;
	private static final int UPLOADING = 2;
	private static final int UPLOAD_SUCCESS = 3;
	private static final int UPLOAD_FAIL = 4;

	private static final int HTTP_OK = 200;
	/**
	 * Compared with the response's status field, not its code field.
	 */
	private static final String CODE_SUCCESS = "1";
	private static final String CODE_LAST = "1";
	private Button mBtnConfirm, mBtnBack;
	private ProgressBar mProgressBar;
	private TextView mTextProgress;
	private TextView mTextInfo;
	private String taskName;
	/**
	 * Keeps the upload thread looping. It must be true before the thread starts, or the outer
	 * while exits at once.
	 */
	private boolean uploadZipThread;

	/**
	 * Created on the main thread and bound to its Looper, so messages sent from the upload thread
	 * are handled on the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SUCCESS:
				mProgressBar.setProgress(mProgressStatus);
				mTextProgress.setText(mProgressStatus + "%");
				// Intermediate chunks only move the bar. The success state is entered only once
				// the last chunk pushes progress to 100 or more.
				if (mProgressStatus >= PROGRESS_MAX_INT) {
					uploadZipThread = false;
					mProgressStatus = 0;
					mTextInfo
							.setText((taskName == null ? "" : taskName) + "任务上传成功");
					changeToState(UPLOAD_SUCCESS);
				}
				break;
			case HANDLER_ZIP_FAIL:
			case HANDLER_FAIL:
				mProgressStatus = 0;
				mTextInfo
						.setText((taskName == null ? "" : taskName) + "任务上传失败");
				changeToState(UPLOAD_FAIL);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_documents);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTextProgress = (TextView) findViewById(R.id.textview_progress);
		mTextInfo = (TextView) findViewById(R.id.textview_info);
		mBtnConfirm.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		// Initial state: only the confirm button is visible. Back button, info text and progress
		// are hidden.
		changeToState(COMMIT_BUTTON_ENABLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The UI switches to the uploading state and the flag is set before the thread starts,
			// so the loop sees true on its first check.
			changeToState(UPLOADING);
			uploadZipThread = true;
			startUploadThread();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启上传zip包线程
	 */
	private void startUploadThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Repeats the whole zip-and-upload cycle while the flag stays true. It is
					// cleared once progress reaches 100, after three errors, when zipping fails, or in
					// the finally block, so a finished upload under 100 builds and sends a fresh zip.
					while (uploadZipThread) {
						String buslineRootDir = CollectionDataPublicUtil
								.getBuslineRootDir();
						String photoRootDirectory = BusStationPublicUtil
								.getRootDirectory();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss");
						String nowTime = sdf.format(new Date(System
								.currentTimeMillis()));
						// The name joins the user name with a timestamp down to the second. It is
						// also stored in taskName so the handler can show it in the result text.
						String zipName = ConApplication.getUserInfo()
								.getUserName()
								+ "_"
								+ nowTime + "_Documents.zip";
						taskName = zipName;
						String zipPathName = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + zipName;
						List<File> fileInputs = new ArrayList<File>();
						File buslineFile = new File(buslineRootDir);
						if (buslineFile.exists()) {
							fileInputs.add(buslineFile);
						}
						File photoFile1 = new File(photoRootDirectory);
						if (photoFile1.exists()) {
							fileInputs.add(photoFile1);
						}
						File photoFile = new File(photoRootDirectory);
						// contains compares File objects by path, so the same photo directory is
						// never added twice.
						if (photoFile.exists() && !fileInputs.contains(photoFile)) {
							fileInputs.add(photoFile);
						}
						File zipFile = new File(zipPathName);
						// Removes any archive left at this exact path before a new one is written.
						if (zipFile.exists()) {
							zipFile.delete();
						}
						zipFileNow(zipFile, fileInputs);
						// zipFileNow clears the flag on an IOException and has already posted the
						// failure message, so the thread only removes the partial archive and
						// stops.
						if (!uploadZipThread) {
							deleteZip(zipFile);
							break;
						}
						long length = 0;
						try {
							length = getFileSize(zipFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String md5 = MD5.md5sum(zipFile.getAbsolutePath());
						// Counts failed requests over the whole upload, not consecutive ones; a
						// successful chunk does not reset it.
						int errCount = 0;
						long fileOffset = 0;
						while (true) {
							long nextOffset = continueUpZip(length, md5, zipFile,
									fileOffset, zipName);
							if (nextOffset == -1) {
								errCount++;
							} else {
								fileOffset = nextOffset;
							}
							if (errCount >= 3) {
								deleteZip(zipFile);
								uploadZipThread = false;
								Message message = Message.obtain();
								message.what = HANDLER_FAIL;
								handler.sendMessage(message);
								break;
							} else {
								// 0 means the server accepted the last chunk. A -1 with fewer than
								// three errors also reaches continue and resends from the
								// unchanged fileOffset.
								if (nextOffset == 0) {
									deleteZip(zipFile);
								} else {
									continue;
								}
							}
							// With progress at 100 or more the outer loop ends. Otherwise the
							// outer loop builds and sends a fresh archive.
							if (mProgressStatus >= 100) {
								uploadZipThread = false;
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					uploadZipThread = false;
				}

			}
		}).start();
	}

	private void deleteZip(File zipFile) {
		if (zipFile != null && zipFile.exists()) {
			zipFile.delete();
		}
	}

	/**
	 * 断点续传 返回下一次进行续传的位置
	 * 
	 * @return -1:上传错误
	 */
	private long continueUpZip(long length, String MD5, File file,
			long fileOffset, String zipName) {
		// Sends one chunk request starting at fileOffset. It returns -1 when the server's status
		// is not "1" or any exception occurs, 0 when the last chunk was accepted, and otherwise
		// the next offset.
		HttpsURLConnection conn = null;
		OutputStream out = null;
		InputStream inStream = null;
		try {
			long fileSize = file.length();
			FormFile formFile = new FormFile(zipName, file, "document",
					"text/plain");
			Map<String, String> map = CommonReqParams.getBaseParams();
			map.put("userName", ConApplication.getUserInfo().getUserName());
			map.put("needCheck", "1");
			map.put("fileOffset", "" + fileOffset);
			map.put("fileSize", "" + (int) length);
			map.put("fileName", zipName);
			map.put("stoken", ConApplication.getUserInfo().getStoken());
			boolean upLast = false;
			// Example: for a 1,200,000-byte file the offsets are 0, 524,288 and 1,048,576. The
			// third gives 1,572,864 ≥ 1,200,000, so that request is marked last.
			if (fileOffset + UPLOAD_LEN_LIMIT >= fileSize) {
				upLast = true;
			}
			map.put("last", upLast ? "1" : "0");
			map.put("MD5", MD5);
			map.put("appVersion", "446");
			// Builds a TLS socket factory whose trust managers come from the BKS keystore in the
			// raw resource, so server certificates are checked against those trust anchors.
			InputStream certificate = ConApplication.getContext()
					.getResources()
					.openRawResource(com.sh.paipai.R.raw.amap_release);
			KeyStore keyStore = KeyStore.getInstance("BKS");
			keyStore.load(certificate, "KEYSTORE_PASSWORD".toCharArray());
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = trustManagerFactory
					.getTrustManagers();
			sslContext.init(null, trustManagers, new SecureRandom());
			SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			URL u = new URL(Urls.line.SERVICES_GET_UPFILE_UPLOAD);// 重点用https
			OkHttpClient okHttpClient = new OkHttpClient();
			OkUrlFactory okUrlFactory = new OkUrlFactory(okHttpClient);
			// The connection is opened through OkHttp's URL factory and then given the custom
			// socket factory before any output is requested.
			conn = (HttpsURLConnection) okUrlFactory.open(u);

			conn.setSSLSocketFactory(socketFactory);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// This boundary must match the one passed to uploadFiles, which writes the multipart
			// body.
			conn.setRequestProperty("Content-Type",
					"text/xml;charset=utf-8; boundary=---------------------------7da2137580612");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			conn.setConnectTimeout(5000);
			out = conn.getOutputStream();
			// uploadFiles writes the parameters, including fileOffset and the chunk limit, plus
			// the form file into the connection's output stream.
			UpLineZipServiceHelper.uploadFiles(Urls.line.SERVICES_GET_UPFILE_UPLOAD, map,
					new FormFile[] { formFile }, "" + UPLOAD_LEN_LIMIT,
					"---------------------------7da2137580612", out);
			// 读取响应
			if (conn.getResponseCode() == HTTP_OK) {
				inStream = conn.getInputStream();
			} else {
				inStream = conn.getErrorStream();
			}
			// The body comes from the input stream on HTTP 200 and from the error stream
			// otherwise, so server error replies are parsed as JSON too.
			StringBuilder sb = new StringBuilder();
			byte buf[] = new byte[2048];
			int len;
			while ((len = inStream.read(buf)) != -1) {
				sb.append(new String(buf, 0, len, "UTF-8"));
			}
			String result = sb.toString();
			JSONObject obj = new JSONObject(result);
			String code = obj.optString("code", "0");
			String msg = obj.optString("message", "提交失败");
			String status = obj.optString("status", "0");
			// A missing status defaults to "0" and is treated as a failed chunk.
			if (!CODE_SUCCESS.equals(status)) {
				LogUtil.i("彩蛋", "彩蛋上传失败" + "\nstatus = " + status + "\ncode = "
						+ code + "\nmsg = " + msg);
				return -1;
			} else {
				// Progress at the start of this chunk. Example: offset 524,288 of a 2,000,000-byte
				// file gives 52,428,800 / 2,000,000 = 26.
				mProgressStatus = (int) (fileOffset * 100 / fileSize);
				Message message = Message.obtain();
				message.what = HANDLER_SUCCESS;
				handler.sendMessage(message);
				if (upLast) {
					// Because upLast means offset plus limit is at least fileSize, the integer
					// quotient is at least 1, so the result is a multiple of 100. Example: offset
					// 0 and size 300,000 give 524,288 / 300,000 = 1, so 100.
					mProgressStatus = (int) ((fileOffset + UPLOAD_LEN_LIMIT) / fileSize) * 100;
					Message message1 = Message.obtain();
					message1.what = HANDLER_SUCCESS;
					handler.sendMessage(message1);
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after a non-last chunk was accepted.
		return fileOffset + UPLOAD_LEN_LIMIT;
	}

	/**
	 * 压缩文件
	 */
	void zipFileNow(File zipFile, List<File> fileInputs) {
		try {
			// The progress callback is ignored. Only an IOException from file creation or zipping
			// clears the flag and posts HANDLER_ZIP_FAIL.
			zipFile.createNewFile();
			ZipUtil.zipFiles(fileInputs, zipFile, new ZipUtil.ZipListener() {
				@Override
				public void zipProgress(int progress) {
				}
			});
		} catch (IOException e) {
			uploadZipThread = false;
			Message message = Message.obtain();
			message.what = HANDLER_ZIP_FAIL;
			handler.sendMessage(message);
			e.printStackTrace();
		}

	}

	/**
	 * @param uploadState
	 *            隐藏不同的控件
	 */
	void changeToState(int uploadState) {
		// Success and failure share one layout: info text and back button shown, confirm and
		// progress hidden. Unknown values leave the views unchanged.
		switch (uploadState) {
		case COMMIT_BUTTON_ENABLE:
			setHiddenComponents(true, false, false);
			break;
		case UPLOAD_SUCCESS:
		case UPLOAD_FAIL:
			setHiddenComponents(false, false, true);
			break;
		case UPLOADING:
			setHiddenComponents(false, true, false);
			break;
		default:
			break;
		}
	}

	void setHiddenComponents(boolean isCommitButtoonEnable,
			boolean isUploading, boolean isResultReceived) {
		if (isCommitButtoonEnable) {
			mBtnConfirm.setVisibility(View.VISIBLE);
			mTextInfo.setVisibility(View.GONE);
		} else {
			mBtnConfirm.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
			mTextInfo.setVisibility(View.VISIBLE);
		}
		if (isUploading) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextProgress.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mTextProgress.setVisibility(View.GONE);
		}
		// This block decides the back button's final visibility and overrides the setting made in
		// the first else branch.
		if (isResultReceived) {
			mBtnBack.setVisibility(View.VISIBLE);
		} else {
			mBtnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the size from available() on a new stream, which for a local file is the byte count. A
	 * missing file is created empty and 0 is returned.
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
		} else {
			file.createNewFile();
			LogUtil.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the activity open during an upload. The only exit is the
		// back button, which is visible only after a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}

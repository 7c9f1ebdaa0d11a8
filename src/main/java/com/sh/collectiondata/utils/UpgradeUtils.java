/*
 * Downloads a new APK through a bound DownloadService, shows its progress, and once the file is
 * complete checks that it carries this app's package name and signatures before it hands the file
 * to the system installer and ends the process. startLoadApk picks a target directory, binds the
 * service, shows the progress dialog and starts a one-second timer. The timer task posts to the
 * handler only after the binder has arrived. The handler reads progress and total from the binder
 * and decides between updating the bar, waiting, failing and installing. All state is static and
 * shared across calls: the URL, the directory, the binder, the dialog and the listener.
 */
package com.sh.collectiondata.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collection.PaiPaiApplication;
import com.sh.collectiondata.service.DownloadService;
import com.sh.paipai.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序更新工具包
 */
public class UpgradeUtils {
	private final static String TAG = "UpdateUtils";
	/**
	 * File name sent to the service as "apkname" and used again to find the finished file for
	 * chmod, the signature check and the install intent, so these names must stay the same.
	 */
	private static final String APP_NAME = "CD.apk";
	/**
	 * Set by downloadAPK just before startLoadApk sends it to the service as the "apkUrl" extra.
	 */
	private static String apkUrl = "";// 下载路径
	private static ProgressDialog progressDialog;// 下载对话框
	/**
	 * Set by startLoadApk to external storage or an app-private directory, and read by the handler
	 * once the download ends.
	 */
	private static String updateDir = "";// 保存新版本程序的路径
	/**
	 * 是否需要更新
	 */
	private static boolean isneed_update;
	private static Context cx;
	private static CheckUpdateListener listener;
	private static int minVersion;
	private static String desc = "";
	private static boolean forceUpgrade;
	/**
	 * Stays null until onServiceConnected runs, and the timer task skips every tick until then.
	 */
	private static DownloadService.DownLoadBinder binder;
	private boolean manu_update = false;

	private static  ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder b) {
			if (b != null) {
				binder = (DownloadService.DownLoadBinder) b;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	private static  Timer timer = new Timer();
	/**
	 * Runs every second on the Timer's background thread and only posts message 0, so all dialog
	 * and install work happens on the handler's thread.
	 */
	private static TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (binder == null)
				return;
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	};

	/**
	 * A Handler built without a Looper uses the Looper of the thread that initializes this class.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				return;
			}
			// While progress is below total the bar is updated, e.g. 300 of 1000. When both are
			// still 0, 0 < 0 is false, so control falls to the total == 0 check and waits for the
			// next tick.
			if (binder.getProgress() < binder.getTotal()) {
				synchronized (progressDialog) {
					progressDialog.setProgress(binder.getProgress());
					progressDialog.setMax(binder.getTotal());
					progressDialog.notify();
				}
			} else {
				if (binder.getTotal() == 0) {
					return;
				}
				// A total of -1 is treated as a failed download: stop the timer, close all
				// activities and end the process.
				if (binder.getTotal() == -1) {
					CommonToast.showShortToast("下载失败");
					progressDialog.dismiss();
					timer.cancel();
					task.cancel();
					ConApplication.finishAllActivity();
					System.exit(0);
					return;
				}
				progressDialog.dismiss();
				timer.cancel();
				task.cancel();
				// Sets owner read-write and read access for everyone else on the downloaded file.
				// Failures are only printed and the flow continues.
				try {
					Runtime.getRuntime()
							.exec("chmod 644 " + updateDir + "/" + APP_NAME).waitFor();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				File apkFile = new File(updateDir, APP_NAME);
				// A file that fails the package name and signature check is deleted and the app
				// exits without offering the installer.
				if (!isSignedLikeInstalledApp(ConApplication.getContext(), apkFile)) {
					CommonToast.showShortToast("下载失败");
					apkFile.delete();
					ConApplication.finishAllActivity();
					System.exit(0);
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// From API 24 a file: Uri cannot be handed to another app, so a content Uri is
				// built through FileProvider with read and write grants. The authority string must
				// match this app's provider declaration.
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(
							PaiPaiApplication.getContext(),
							"com.sh.paipai.provider",
							new File(updateDir, APP_NAME));
					intent.setDataAndType(contentUri,
							"application/vnd.android.package-archive");
				} else {
					intent.setDataAndType(
							Uri.fromFile(new File(updateDir, APP_NAME)),
							"application/vnd.android.package-archive");
				}
				LogUtil.i("王明", "下载完毕");
				ConApplication.getContext().startActivity(intent);
				LogUtil.i("王明", "启动安装完毕");

				// The process exits right after the installer is launched, whether or not the user
				// goes on with the install.
				ConApplication.finishAllActivity();
				System.exit(0);
			}
		};
	};

	/**
	 * Reads the archive's package info from the file and compares it with the installed package.
	 * It returns false when the archive can't be parsed, has no signatures, names another package,
	 * or when any exception is thrown. Signatures are compared as sets, so order and duplicates
	 * don't matter.
	 */
	private static boolean isSignedLikeInstalledApp(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each call replaces the shared dialog field. The dialog can't be cancelled, and its maximum
	 * is set later by the handler from the binder's total.
	 */
	private static synchronized void initProgressDialog(Context cx) {
		progressDialog = new ProgressDialog(cx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("下载进度条");
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.mipmap.ic_launcher);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	/**
	 * Shows desc, or the default update text when desc is empty. Confirm starts the download.
	 * Cancel reports manuUpdate = true to the listener. Any exception while building or showing
	 * the dialog is only printed.
	 */
	private static void downStart(final Context cx) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(cx);
			builder.setMessage(TextUtils.isEmpty(desc) ? (cx
					.getText(R.string.update_alert).toString()) : desc);
			builder.setTitle(R.string.update_title);
			builder.setPositiveButton(R.string.update_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startLoadApk(cx);
						}
					});
			builder.setNegativeButton(cx.getText(R.string.cancel).toString(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.checkResult(isneed_update, true,
										forceUpgrade);
							}
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void downloadAPK(Context cx, String apkUrl) {
		UpgradeUtils.apkUrl = apkUrl;
		startLoadApk(cx);
	}

	/**
	 * With mounted external storage the APK goes to "/CollectionData" under it. Otherwise it goes
	 * to an app-private directory, as long as the data partition reports more than 0 bytes free.
	 * Either way the service is bound, the dialog shown and the task scheduled at once, then every
	 * second.
	 */
	public static void startLoadApk(Context cx) {
		String sdState = Environment.getExternalStorageState();
		//有sd卡
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			updateDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/CollectionData";
			Intent i = new Intent(cx, DownloadService.class);
			i.putExtra("titleId", me.prinefen.log.R.string.app_name);
			i.putExtra("apkname", APP_NAME);
			LogUtil.i("王明", "apkUrl = " + apkUrl);
			i.putExtra("apkUrl", apkUrl);
			i.putExtra("updateDir", updateDir);
			cx.bindService(i, connection, Context.BIND_AUTO_CREATE);

			initProgressDialog(cx);

			timer.schedule(task, 0, 1000);
		} else {
			// If no storage is usable, only a toast is shown and nothing is bound or scheduled.
			File file0 = Environment.getDataDirectory();
			long nLeftSize = PublicUtil.getAvailableMemory(file0);
			if (nLeftSize > 0) {
				updateDir = cx.getDir("CollectionData", Context.MODE_PRIVATE)
						.getPath();

				Intent i = new Intent(cx, DownloadService.class);
				i.putExtra("titleId", me.prinefen.log.R.string.app_name);
				i.putExtra("apkname", APP_NAME);
				i.putExtra("updateDir", updateDir);
				i.putExtra("apkUrl", apkUrl);
				cx.bindService(i, connection, Context.BIND_AUTO_CREATE);

				initProgressDialog(cx);

				timer.schedule(task, 0, 1000);
			} else {
				CommonToast.showShortToast("请插入SD卡后重试");
			}
		}
		// The listener hears manuUpdate = false after every call, including the branch that only
		// shows a toast.
		if (listener != null) {
			listener.checkResult(isneed_update, false, forceUpgrade);
		}
	}


	/**
	 * 检查应用更新过程中的监听器
	 */
	public interface CheckUpdateListener {
		/**
		 * @param needUpdate
		 *            是否需要升级
		 * @param manuUpdate
		 *            是否手动升级
		 * @param forceUpgrage
		 *            是否强制更新
		 */
		void checkResult(boolean needUpdate, boolean manuUpdate,
				boolean forceUpgrage);
	}
}

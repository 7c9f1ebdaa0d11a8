/*
 * Runs caller-supplied work on a fixed pool of five threads, keyed by a string tag. Each result is
 * either handed back on the UI thread or saved as JSON in a private SharedPreferences file.
 * addTaskToBackGround cancels the future last submitted under the same key before submitting a new
 * one, so the map holds one future per key. When the work finishes, the callback's
 * getCurrentActivity decides the path: a non-null activity gets DoFrontGround through
 * runOnUiThread, and a null one means the result is stored only if saveForNext was set.
 * getTashResult reads such stored values back by key with Gson.
 */
package com.sh.collection.busline.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步带SharePreference的UI任务执行
 */
@SuppressLint("NewApi")
public class AsyncTaskUtil {
	private String SP_NAME;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ExecutorService executorService;
	private HashMap<String,Future> map;

	public AsyncTaskUtil(Context context, String sharePrefreName) {
		SP_NAME = sharePrefreName;
		//使用线程池
		executorService = Executors.newFixedThreadPool(5);
		preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
		map=new HashMap<>();
	}
	//获取保存的结果
	public Object getTashResult(String key, Class<?> cls) {
		// A missing key and an empty stored string both give null, as does JSON that Gson cannot
		// map to cls.
		String value = preferences.getString(key, "");
		if (value.equals("")) {
			return null;
		} else {
			try {
				return new Gson().fromJson(value, cls);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
	}
	//添加到后台线程去执行
	public void addTaskToBackGround(AsyncTaskInterface inter, String key, HashMap<String, Object> params, boolean saveForNext) {
		Future previous = map.get(key);
		if (previous != null) {
			// cancel(true) interrupts the worker only if the task is running; it cannot undo a
			// save or a UI post that the older task has already made.
			previous.cancel(true);
		}
		Future future = executorService.submit(new backGroundRunnable(inter, key, params, saveForNext));
		map.put(key, future);
	}
	//后台执行线程
	private class backGroundRunnable implements Runnable{
		AsyncTaskInterface asyncTaskInterface;
		String tag;
		HashMap<String, Object> params;
		boolean savefornext;

		public backGroundRunnable(AsyncTaskInterface inter, String key, HashMap<String, Object> params, boolean saveForNext) {
			asyncTaskInterface=inter;
			tag=key;
			this.params=params;
			this.savefornext=saveForNext;
		}
		@Override
		public void run() {
			// The activity is fetched only after the work returns, so the path taken depends on
			// the screen's state at completion, not at submission.
			final Object o = asyncTaskInterface.DoInBackGround(tag, params);
			Activity currentActivity = asyncTaskInterface.getCurrentActivity();
			if (currentActivity == null) {
				if (savefornext) {
					editor.putString(tag, new Gson().toJson(o));
					editor.apply();
				}
			} else {
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						asyncTaskInterface.DoFrontGround(o, tag);
					}
				});
			}
		}

	}


	/**
	 * 异步任务回调接口
	 */
	public interface AsyncTaskInterface {

		/**
		 * 在主线程执行完后台方法后的回调
		 */
		public void DoFrontGround(Object backReturn, String tag);

		/**
		 * 执行后台
		 */
		public Object DoInBackGround(String tag, HashMap<String, Object> params);

		/**
		 * 获取当前界面,若获取为null,则后台任务完成时不进行回调。
		 */
		public Activity getCurrentActivity();

	}
}

/*
 * Static helpers for Android screens: portrait no-title window setup, a single reusable toast,
 * factories for progress and alert dialogs, dp/px conversion, bitmap scaling, alpha and saving, a
 * double-click check, ListView height sizing and cursor placement. Every toast overload ends in
 * showToast(Context, String, int), which keeps one static Toast and cancels it before showing the
 * next, so a new message replaces the old one instead of queuing behind it. The dialog factories
 * only build dialogs; callers must call show(). The double-click check shares one static timestamp
 * across all callers.
 */
package com.sh.collection.busline.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sh.paipai.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * UI操作辅助类
 */
public class UIUtils {

	/** 上次点击的时间 **/
	private static long lastClickTime;
	private static Context context;
	/**
	 * The last toast shown, kept so the next call can cancel it.
	 */
	private static Toast mToast;

	/*
	 * 无标题、竖屏
	 */
	@SuppressLint("InlinedApi")
	public static void showNoTitle(final Activity activity) {
		// 无标题
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView, since requestWindowFeature is rejected once content is
		// set; ADJUST_NOTHING keeps the layout from resizing or panning when the soft keyboard
		// opens.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	};

	/**
	 * Same setup, but with a caller-chosen soft input mode such as SOFT_INPUT_ADJUST_RESIZE.
	 */
	public static void showNoTitle(final Activity activity, int inputmode) {
		// 无标题
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.getWindow().setSoftInputMode( inputmode);
	};
	/**
	 * 显示Toast，需要context和要显示字符串的周期
	 */
	public static void showToast(final Context context, final String msg,
			final int time) {
		// Cancelling hides the previous toast at once, so rapid calls show only the newest
		// message; the new toast is built with whichever context this call passes.
		if (mToast != null) {
			mToast.cancel();
			mToast = Toast.makeText(context, msg, time);
		} else {
			mToast = Toast.makeText(context, msg, time);
		}
		mToast.show();
	}

	/**
	 * 
	 * 方法说明： 显示Toast，需要context和要显示字符串， 消息管理的公有方法，可以在任意地方调用本方法。
	 * 
	 * @param msg
	 */
	public static void showToast(final Context context, final String msg) {// 显示长消息
		// Plain string messages default to LENGTH_LONG.
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showToast(final Context context, final int msgId) {// 显示长消息
		// Resolves the string resource, then shows it as a long toast.
		showToast(context, context.getResources().getString(msgId));
	}

	public static void showToast(final Context context, final int msgId,
			final int time) {// 消息管理的公有方法，可以在任意地方调用本方法。
		showToast(context, context.getResources().getString(msgId), time);
	}

	/**
	 * 消息管理， 显示长消息,需要传入字符串和 上下文引用
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	public static void showToastLong(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * 消息管理， 显示长消息,需要传入资源id 和 上下文引用
	 * 
	 * @param msgId
	 *            消息的资源id
	 */
	public static void showToastLong(final Context context, final int msgId) {
		// getText(...).toString() drops any styling that the resource text carries.
		showToast(context, context.getText(msgId).toString());
	}

	/**
	 * 消息管理， 显示短消息,需要传入字符串和 上下文引用
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	public static void showToastShort(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 消息管理， 显示短消息,需要传入资源id 和 上下文引用
	 * 
	 * @param msgId
	 *            消息的资源id
	 */
	public static void showToastShort(final Context context, final int msgId) {
		// Short variant of the resource form, resolved the same way.
		showToast(context, context.getText(msgId).toString(),
				Toast.LENGTH_SHORT);
	}

	/**
	 * 创建加载数据使用的ProgressDialog（不能取消）
	 * 
	 * @param ctx
	 * @param msgId
	 * @return
	 */
	public static ProgressDialog createLoadingDialog(Context ctx, int msgId) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(ctx.getText(msgId));
		// Indeterminate means a spinner with no progress value.
		dialog.setIndeterminate(true);
		return dialog;
	}

	/**
	 * 
	 * 方法说明： 创建一个对话框加载框
	 * 
	 * @param ctx
	 * @param msg
	 * @return
	 */
	public static ProgressDialog createLoadingDialog(Context ctx, String msg) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		return dialog;
	}

	/**
	 * 
	 * 方法说明：创建加载数据使用的ProgressDialog（可以取消）
	 * 
	 * @param ctx
	 * @param msgId
	 * @return
	 */
	public static ProgressDialog createCancelableLoadingDialog(Context ctx,
			int msgId, DialogInterface.OnCancelListener listener) {
		// Reuses the resource-based factory, then enables back-button cancel and routes it to
		// listener.
		ProgressDialog dialog = createLoadingDialog(ctx, msgId);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listener);
		return dialog;
	}

	/**
	 * 
	 * 方法说明：创建加载数据使用的ProgressDialog（可以取消）
	 * 
	 * @param ctx
	 * @param msg
	 * @return
	 */
	public static ProgressDialog createCancelableLoadingDialog(Context ctx,
			final String msg, DialogInterface.OnCancelListener listener) {
		// String-message counterpart of the cancelable factory above.
		ProgressDialog dialog = createLoadingDialog(ctx, msg);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listener);
		return dialog;
	}

	/**
	 * 
	 * 方法说明：创建一个进度条等待dialog
	 * 
	 * @param title
	 *            dialog的标题
	 * @param max
	 *            进度条的最大值
	 * @return
	 */
	public static ProgressDialog createLoadingDialog(Context context,
			String title, int max) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setIndeterminate(false);
		// Horizontal bar from 0 to max; callers advance it with setProgress.
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(max);
		dialog.setProgress(0);
		return dialog;
	}

	/**
	 * 
	 * 方法说明： 创建带标题的对话框
	 * 
	 * @param context
	 * @param strTitle
	 * @param msg
	 * @return
	 */
	public static AlertDialog createAlertDialog(Context context,
			String strTitle, String msg) {
		// The single neutral button only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(strTitle)
				.setMessage(msg)
				.setNeutralButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		return dialog;
	}

	/**
	 * 
	 * 方法说明： 创建只有确认按钮的dialog
	 * 
	 * @param context
	 * @param strTitle
	 * @param msg
	 * @param listener
	 * @return
	 */
	public static AlertDialog createAlertDialog(Context context,
			String strTitle, String msg, DialogInterface.OnClickListener listener) {
		// The platform dismisses an AlertDialog after a button's listener runs, so listener does
		// not need to dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(strTitle)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm, listener).create();
		return dialog;
	}

	/**
	 * 创建带确认和取消按钮的dialog
	 * 
	 * @param positiveText
	 *            确认按钮上显示的文字
	 */
	public static AlertDialog createAlertDialog(Context context,
			String strTitle, String msg, String positiveText,
			DialogInterface.OnClickListener listener) {
		// A null or empty positiveText falls back to R.string.confirm; the cancel button calls
		// cancel(), which also fires any OnCancelListener set later.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(strTitle)
				.setMessage(msg)
				.setPositiveButton(
						TextUtils.isEmpty(positiveText) ? context
								.getText(R.string.confirm) : positiveText,
						listener)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		return dialog;
	}

	/**
	 * 
	 * 方法说明： 创建一个带有自定义两个按钮的对话框，常用于决策
	 * 
	 * @param context
	 * @param strTitle
	 * @param msg
	 * @param positiveText
	 * @param listener
	 * @param negativeText
	 * @param negativeListener
	 * @return
	 */
	public static AlertDialog createAlertDialog(Context context,
			String strTitle, String msg, String positiveText,
			DialogInterface.OnClickListener listener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		// Unlike positiveText, negativeText has no fallback and is used as given.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(strTitle)
				.setMessage(msg)
				.setPositiveButton(
						TextUtils.isEmpty(positiveText) ? context
								.getText(R.string.confirm) : positiveText,
						listener).setNegativeButton(negativeText, negativeListener).create();
		return dialog;
	}

	/**
	 * 
	 * 方法说明：根据手机的分辨率从dp转成px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 
	 * 方法说明：根据手机的分辨率从px转成dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 
	 * 方法说明： 将drawable缩放到指定宽高
	 * 
	 * @param drawable
	 * @param w
	 * @param h
	 * @return
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		// Requires a drawable with positive intrinsic width and height, since these set both the
		// source bitmap and the scale factors.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		// Example: a 100x50 drawable scaled to 200x200 gives sx 2 and sy 4.
		float sx = ((float) w / width);
		float sy = ((float) h / height);
		matrix.postScale(sx, sy);
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		return new BitmapDrawable(null, newbmp);
	}

	/**
	 * 
	 * 方法说明： 将drawable转换成bitmap类型
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables that are not opaque keep an alpha channel with ARGB_8888; opaque ones use
		// RGB_565, which takes half the memory per pixel.
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must cover the whole bitmap, or the drawable draws at its old bounds and leaves
		// the rest blank.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 
	 * 方法说明：处理图片透明度
	 * 
	 * @param sourceImg
	 * @param number
	 * @return
	 */
	public static Bitmap createAlphaBitmap(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];

		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
				sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值

		// Converts a percentage to the 0-255 scale with integer division: 50 becomes 12750 / 100 =
		// 127.
		number = number * 255 / 100;
		for (int i = 0; i < argb.length; i++) {
			// The unsigned shift takes the alpha byte without sign extension and scales it by
			// number/255 while RGB is kept; an opaque pixel at number 127 gets alpha 255 * 127 /
			// 255 = 127.
			argb[i] = (((argb[i] >>> 24) * number / 255) << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
		}
		// Returns a new ARGB_8888 bitmap; the source bitmap's pixels are not modified.
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
				sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

		return sourceImg;
	}

	/**
	 * 保存位图到本地
	 * 
	 * @param bitmap
	 * @param path
	 */
	public static void saveBitmap(Bitmap bitmap, String path)
			throws IOException {
		File f = new File(path);
		// An IOException from createNewFile, for example when the parent directory does not exist,
		// reaches the caller; the later stream errors are only printed.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0.5秒连续点
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		// Returns true for a click less than 500 ms after the last accepted one; only accepted
		// clicks move lastClickTime. Clicks at 0, 300 and 600 ms: 300 is rejected and 600 is
		// accepted. A difference of 0 or less also counts as accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 动态设置listView的高度 item总高度 + 分割线 高度（如果有）
	 * 
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// 获取适配器中数据的个数 
		int count =listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// Each row is inflated and measured with measure(0, 0), which is UNSPECIFIED in both
			// dimensions, so a row is measured without the list's width constraint.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项的宽高 
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		}

		ViewGroup.LayoutParams params=listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 40px with a 2px divider give 120 +
		// 2 * 2 = 124px; list padding is not included.
		params.height=totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * 把焦点放到edittext最后
	 * @param editText
	 */
	public static void setCursorLast(EditText editText) {
		Editable etext = editText.getText();
		// Only Spannable text can hold a selection; setting it at length() puts the caret after
		// the last character.
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
	}
}

/*
 * Builds the app's styled dialogs: timed hint popups, a bare message box, one- and two-button
 * prompts, a "no more alerts" checkbox prompt, a spinner and task-count notices. Most builders
 * follow one recipe: inflate a layout, fill its views, wrap it in a Dialog using the custom_dialog
 * style, center it full-width with no title bar, then either return it unshown or show it. Several
 * builders check that the host activity is not finishing before showing or cancelling. PrefUtils
 * state, keyed by the current user name, decides whether the rob-task notice appears and records
 * checkbox choices.
 */
package com.sh.collection.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collection.busline.activity.BaseActivity;
import com.sh.collection.busline.utils.PrefUtils;
import com.sh.paipai.R;

public class CustomDialog {
	/**
	 * Shows a hint dialog right away and cancels it after duration milliseconds via a runnable
	 * posted to the inflated view, so it behaves like a toast; the user may also cancel it
	 * earlier, and nothing is returned, so the caller cannot close it.
	 */
	public static void showCustomDialog(Context context, final long duration, int hint, String hintBig, String hintSmall) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_toast, null);
		final ImageView ivHint = (ImageView) view.findViewById(R.id.iv_hint);
		TextView tvHintBig = (TextView) view.findViewById(R.id.tv_hint_big);
		TextView tvHintSmall = (TextView) view.findViewById(R.id.tv_hint_small);
		ivHint.setImageResource(hint);
		tvHintBig.setText(hintBig);
		tvHintSmall.setText(hintSmall);
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// Full screen width, height sized to the content; gravity and size are set on the window
		// before the content view is attached.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
		// The runnable runs on the UI thread after the delay; with duration 0 it is cancelled on
		// the next message loop pass after show.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
			}
		}, duration);
	}
	
	/**
	 * Same timed hint, tied to a BaseActivity; because cancel() fires the OnCancelListener, the
	 * listener runs both on user cancel and on the timed close.
	 */
	public static void showCustomDialog(final BaseActivity activity, final long duration, int hint, String hintBig, String hintSmall, OnCancelListener onCancelListener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_toast, null);
		final ImageView ivHint = (ImageView) view.findViewById(R.id.iv_hint);
		TextView tvHintBig = (TextView) view.findViewById(R.id.tv_hint_big);
		TextView tvHintSmall = (TextView) view.findViewById(R.id.tv_hint_small);
		ivHint.setImageResource(hint);
		tvHintBig.setText(hintBig);
		tvHintSmall.setText(hintSmall);
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancelListener);
		// Showing over a finishing activity is skipped, since its window may no longer accept a
		// dialog.
		if (activity != null && !activity.isFinishing())
			dialog.show();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Re-checked at timeout because the activity may have started finishing during the
				// delay.
				if(activity != null && !activity.isFinishing())
				dialog.cancel();
			}
		}, duration);
	}
	
	/**
	 * Reuses the hint layout with the image and big text hidden, so only the small message
	 * remains; the dialog is returned unshown and the caller shows and dismisses it.
	 */
	public static Dialog createCustomProgressDialog(Context context, String hintSmall, boolean canCancel, OnCancelListener onCancel) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_toast, null);
		ImageView ivHint = (ImageView) view.findViewById(R.id.iv_hint);
		TextView tvHintBig = (TextView) view.findViewById(R.id.tv_hint_big);
		TextView tvHintSmall = (TextView) view.findViewById(R.id.tv_hint_small);
		ivHint.setVisibility(View.GONE);
		tvHintBig.setVisibility(View.GONE);
		tvHintSmall.setText(hintSmall);
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(canCancel);
		dialog.setOnCancelListener(onCancel);
		return dialog;
	}
	
	/**
	 * Single-button prompt: the cancel button and its divider line are hidden, leaving the confirm
	 * button only; the confirm listener is not wrapped, so it must dismiss the dialog itself if
	 * needed.
	 */
	public static Dialog createCustomDialog(Context context, String content, OnClickListener onClickListener, String confirm, boolean canCancel, OnCancelListener onCancel) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_buttons, null);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		final Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		View viewLine = view.findViewById(R.id.view_line);
		viewLine.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		tvHint.setText(content);
		btnConfirm.setText(confirm);
		btnConfirm.setOnClickListener(onClickListener);
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(canCancel);
		dialog.setOnCancelListener(onCancel);
		return dialog;
	}
	
	/**
	 * Two-button prompt; both click listeners come from the caller and neither button closes the
	 * dialog on its own.
	 */
	public static Dialog createCustomDialog(final Activity activity, String content, OnClickListener onConfirmClickListener, String confirm, OnClickListener onCancelClickListener, String cancel, boolean canCancel, OnCancelListener onCancel) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_buttons, null);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvHint.setText(content);
		btnConfirm.setText(confirm);
		btnCancel.setText(cancel);
		btnCancel.setOnClickListener(onCancelClickListener);
		btnConfirm.setOnClickListener(onConfirmClickListener);
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(canCancel);
		dialog.setOnCancelListener(onCancel);
		return dialog;
	}
	
	/**
	 * Checkbox prompt whose confirm button saves the alert setting and then dismisses; the dialog
	 * is returned unshown.
	 */
	public static Dialog createCustomDialog(final Activity activity, boolean canCance) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_checkbox, null);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		final CheckBox box = (CheckBox) view.findViewById(R.id.cb_no_alert);
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The stored value is the inverse of the checkbox: a checked "no alert" box saves
				// false, an unchecked one saves true.
				PrefUtils.putSettingAlert(activity.getApplicationContext(), !box.isChecked());
				// Dismissing is skipped when the activity is finishing, so the dialog is not
				// touched after its window is gone.
				if(!activity.isFinishing())
				dialog.dismiss();
			}
		});
		box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Runs after the click has toggled the box, so the background matches the new
				// checked state.
				box.setBackgroundResource(box.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
			}
			
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(canCance);
		return dialog;
	}
	
	/**
	 * Platform spinner dialog, cancelable by the user, shown immediately unless the activity is
	 * finishing; a freshly built dialog is never showing yet, so the finishing check decides.
	 */
	public static ProgressDialog showLoginDialog(BaseActivity activity, String message, OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setOnCancelListener(cancelListener);
		if (!dialog.isShowing() && !activity.isFinishing())
			dialog.show();
		return dialog;
	}
	
	/**
	 * Returns null for a null context, otherwise an AlertDialog that is already showing with a
	 * custom layout.
	 */
	public static AlertDialog createDialogAndShow(Context context, CharSequence message, CharSequence text2, OnClickListener listener) {
		if (context == null)
			return null;
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		if (alertDialog != null && !alertDialog.isShowing())
			alertDialog.show();
		// AlertDialog installs its own layout when first shown, so the custom layout is set
		// afterwards to replace it; the views are then looked up in that layout.
		alertDialog.getWindow().setContentView(R.layout.layout_custom_dialog);
		((TextView) alertDialog.findViewById(R.id.tv_content1)).setText(message);
		Button confirmBtn = ((Button) alertDialog.findViewById(R.id.btn_confirm1));
		confirmBtn.setText(text2);
		confirmBtn.setOnClickListener(listener);
		return alertDialog;
	}
	
	/**
	 * 抢任务通知
	 */
	public static Dialog showRobDialog(final BaseActivity activity, int count, OnClickListener listener) {
		// Per-user flag read from preferences; true means the user asked not to see this notice
		// again.
		boolean alert = PrefUtils.getRobTask(activity, ConApplication.getUserInfo().getUserName());
		// Returns null without showing anything when the activity or listener is null, the count
		// is below 1 or the notice was muted.
		if(activity == null || listener == null || count < 1|| alert)return null;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rob_push, null);
		Button btnCannel = (Button) view.findViewById(R.id.btn_cannel);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		final CheckBox cb_no_alert = (CheckBox) view.findViewById(R.id.cb_no_alert);
		// Each checkbox click writes the muted flag at once, not on confirm, so it sticks even if
		// the user cancels.
		cb_no_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefUtils.putRobTask(activity, ConApplication.getUserInfo().getUserName(), cb_no_alert.isChecked());
			}
		});
		// The message embeds the task count, e.g. count 3 puts 3 into the text.
		tvHint.setText("抢任务成功! 下车站附近有" + count + "条任务");
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Not cancelable: back and outside touches do nothing, so only the cancel button or the
		// caller's confirm listener can close it.
		dialog.setCancelable(false);
		// The caller's listener handles confirm and decides whether to close the dialog.
		btnConfirm.setOnClickListener(listener);
		btnCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null && !activity.isFinishing())
					dialog.cancel();
			}
		});
		// The dialog is built and returned even if the activity is finishing; it is only left
		// unshown.
		if(activity != null && !activity.isFinishing())
			dialog.show();
		return dialog;
	}
	
	/**
	 * 抢任务通知
	 */
	public static Dialog showNearTaskDialog(final BaseActivity activity, int count, OnClickListener listener) {
		// Same notice as showRobDialog but without reading the muted flag, so it appears even when
		// muted; the checkbox still writes that flag.
		if(activity == null || listener == null || count < 1)return null;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rob_push, null);
		Button btnCannel = (Button) view.findViewById(R.id.btn_cannel);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		final CheckBox cb_no_alert = (CheckBox) view.findViewById(R.id.cb_no_alert);
		cb_no_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefUtils.putRobTask(activity, ConApplication.getUserInfo().getUserName(), cb_no_alert.isChecked());
			}
		});
		tvHint.setText("抢任务成功! 下车站附近有" + count + "条任务");
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		btnConfirm.setOnClickListener(listener);
		btnCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null && !activity.isFinishing())
					dialog.cancel();
			}
		});
		if(activity != null && !activity.isFinishing())
			dialog.show();
		return dialog;
	}
	
	/**
	 * 下车站附近信息
	 */
	public static Dialog createCustomDialog(final Activity context, OnClickListener onClickListener , int count) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_buttons, null);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		View viewLine = view.findViewById(R.id.view_line);
		// A positive count shows the count with both buttons; zero or a negative count shows the
		// empty message and hides the cancel button and divider, while confirm still fires the
		// caller's listener. For count 2 the text holds 2 and confirm reads "去看看".
		if(count > 0) {
			tvHint.setText("下车站附近有" + count + "条任务");
			btnConfirm.setText("去看看");
		} else {
			tvHint.setText("下车站附近木有任务");
			btnConfirm.setText("知道了");
			viewLine.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		
		btnConfirm.setOnClickListener(onClickListener);
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Not cancelable, so the two buttons are the only way out.
		dialog.setCancelable(false);
		
		// The cancel button closes the dialog only while the activity is alive; with count 0 or
		// less this button is hidden.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context != null && !context.isFinishing())
					dialog.cancel();
			}
		});
		// The dialog is returned either way, shown only when the activity is alive.
		if(context != null && !context.isFinishing())
			dialog.show();
		return dialog;
	}
}

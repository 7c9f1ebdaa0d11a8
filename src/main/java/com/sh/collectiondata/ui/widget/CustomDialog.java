/*
 * Builds the app's modal dialogs from custom layouts. Each factory fills the layout's text views
 * and buttons with the caller's strings and attaches the caller's click listeners. The
 * AlertDialog-based methods show the dialog first and then put their layout in its window. The
 * Dialog-based methods inflate a view and set up a centered, full-width window with the
 * custom_dialog style; they then either show it while the Activity is still alive or return it
 * unshown for the caller to show. The first two methods also store their dialog in the shared
 * static alertDialog field, replacing any earlier one.
 */
package com.sh.collectiondata.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.bean.NearTaskCount;
import com.sh.paipai.R;

public class CustomDialog {
	/**
	 * Holds the dialog made by the latest call to createDialogAndShow or showUpdateAppDialog; each
	 * call overwrites it, so it never refers to an earlier dialog.
	 */
	public static android.app.AlertDialog alertDialog;

	/**
	 * Returns null and builds nothing when context is null; otherwise the dialog is already on
	 * screen when it returns. The title is filled but then hidden, so only the content text and
	 * the two buttons appear. Both listeners go straight onto the buttons, so a tap closes the
	 * dialog only if the listener does so.
	 */
	public static AlertDialog createDialogAndShow(Context context,	
			CharSequence dialogTitle, CharSequence dialogContent,
			CharSequence confirmText, OnClickListener confirmListener,
			CharSequence cancelText, OnClickListener cancelListener) {
		if(context == null){
			return null;
		}
		alertDialog = new AlertDialog.Builder(context).create();
		if(alertDialog!=null && !alertDialog.isShowing()){
			// The dialog is shown before setContentView because an AlertDialog installs its own
			// content the first time it is shown, which would replace a layout set earlier.
			alertDialog.show();
		}
		alertDialog.getWindow().setContentView(R.layout.layout_custom_dialog2);	
		
		TextView tvTitle = ((TextView) alertDialog.findViewById(R.id.tv_title2));
		tvTitle.setText(dialogTitle);
		tvTitle.setVisibility(View.GONE);
		
		TextView tvContent = ((TextView) alertDialog.findViewById(R.id.tv_content2));
		tvContent.setText(dialogContent);

		Button btnConfirm = ((Button) alertDialog.findViewById(R.id.btn_confirm2));
		btnConfirm.setText(confirmText);

		Button btnCancle = ((Button) alertDialog.findViewById(R.id.btn_cancel2));
		btnCancle.setText(cancelText);

		btnConfirm.setOnClickListener(confirmListener);

		btnCancle.setOnClickListener(cancelListener);
		
		return alertDialog;

	}

	/**
	 * Follows the same steps as createDialogAndShow with the update-app layout. Touching outside
	 * the dialog does not close it, and Back does not cancel it, so only the two button listeners
	 * can close it.
	 */
	public static AlertDialog showUpdateAppDialog(Context context, CharSequence dialogTitle, CharSequence dialogContent,
			CharSequence confirmText, OnClickListener confirmListener, CharSequence cancelText, OnClickListener cancelListener) {

		if(context == null){
			return null;
		}

		alertDialog = new AlertDialog.Builder(context).create();
		if(alertDialog!=null && !alertDialog.isShowing()){
			alertDialog.show();
		}
		alertDialog.getWindow().setContentView(R.layout.layout_dialog_update_app);	
		
		TextView tvTitle = ((TextView) alertDialog.findViewById(R.id.tv_title2));
		tvTitle.setText(dialogTitle);
		tvTitle.setVisibility(View.GONE);
		
		TextView tvContent = ((TextView) alertDialog.findViewById(R.id.tv_content2));
		tvContent.setText(dialogContent);

		Button btnConfirm = ((Button) alertDialog.findViewById(R.id.btn_confirm2));
		btnConfirm.setText(confirmText);

		Button btnCancle = ((Button) alertDialog.findViewById(R.id.btn_cancel2));
		btnCancle.setText(cancelText);

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Consuming the Back key's ACTION_DOWN keeps Back from cancelling the dialog;
				// every other key event returns false and gets the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				} else {
					return false;
				}
			}
		});
		btnConfirm.setOnClickListener(confirmListener);
		btnCancle.setOnClickListener(cancelListener);
		return alertDialog;

	}
	
	/**
	 * Builds a two-button dialog from dialog_custom_buttons and does not show it, so the caller
	 * must call show. cancelable decides whether Back cancels the dialog, and oc runs when it is
	 * cancelled.
	 */
	public static Dialog createCustomDialog(Activity context, String hint,
			OnClickListener confirmListener, String sure,
			OnClickListener cancelListener, String cancel, boolean cancelable,
			OnCancelListener oc) {
		LayoutInflater li = LayoutInflater.from(context);
		View v =  li.inflate(R.layout.dialog_custom_buttons, null);
		TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		Button btn_sure = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		tv_hint.setText(hint);
		btn_sure.setText(sure);
		btn_cancel.setText(cancel);
		btn_cancel.setOnClickListener(cancelListener);
		btn_sure.setOnClickListener(confirmListener);
		Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(oc);
		return dialog;
	}
	/**
	 * nearTaskCount must be non-null. Back never cancels this dialog. It is shown only while the
	 * Activity is not finishing, but it is returned in either case.
	 */
	public static Dialog createCustomDialog(final Activity context,
			OnClickListener confirmListener, OnClickListener cancelListener,
			NearTaskCount nearTaskCount) {
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.dialog_custom_buttons, null);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_hint);
		Button btn_right = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_left = (Button) v.findViewById(R.id.btn_cancel);
		View view_line = v.findViewById(R.id.view_line);
		// When both counts are zero or less, only the left button stays, as an acknowledgement,
		// and the divider and right button are hidden. Otherwise the text names the line count
		// and, for users who are not bus fans, the station count as well. For example, lineCount 3
		// and stationCount 5 name 3 line tasks and 5 station tasks. In that branch the left button
		// keeps its text from the layout.
		if (nearTaskCount.lineCount <= 0 && nearTaskCount.stationCount <= 0) {
			tv_tips.setText("下车站附近木有任务");
			btn_left.setText("知道了");
			view_line.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		} else {
			tv_tips.setText("下车站附近有" + nearTaskCount.lineCount + "条公交线任务"
					+ (ConApplication.getUserInfo().isBusFans() ? "" : "," + nearTaskCount.stationCount + "个公交站任务"));
			btn_right.setText("去看看");
		}
		btn_right.setOnClickListener(confirmListener);

		// 若不指定监听, 则点击只按钮列隐藏对话框
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		if (cancelListener == null) {
			btn_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is cancelled only while the owning Activity is not finishing.
					if (context != null && !context.isFinishing()) {
						dialog.cancel();
					}
				}
			});
		} else {
			btn_left.setOnClickListener(cancelListener);
		}
		if (context != null && !context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Builds a dialog from dialog_notifation with a hint, a checkbox labelled with confirm, and
	 * two buttons, and shows it while the Activity is alive. The checkbox uses a click listener,
	 * so checkedListener runs on every tap. No FEATURE_NO_TITLE is requested here, unlike the
	 * other Dialog builders. Back never cancels this dialog.
	 */
	public static Dialog createNotifation(Activity context, String hint,
			String sure, OnClickListener confirmListener, String cancel,
			OnClickListener cancelListener, String confirm,
			OnClickListener checkedListener) {
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.dialog_notifation, null);
		TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		CheckBox cb_state = (CheckBox) v.findViewById(R.id.cb_notifation);
		Button btn_sure = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		tv_hint.setText(hint);
		cb_state.setText(confirm);
		cb_state.setOnClickListener(checkedListener);
		btn_sure.setText(sure);
		btn_sure.setOnClickListener(confirmListener);
		btn_cancel.setText(cancel);
		btn_cancel.setOnClickListener(cancelListener);

		Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		if (context != null && !context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 单按钮提示对话框，用dialog.dismiss()来关闭
	 */
	public static Dialog createNotifation(Activity context, String hint,
			String sure, final DialogInterface.OnClickListener cl) {
		// The dialog is shown before its content is set, as in the AlertDialog methods above, so
		// it is on screen when the method returns.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.layout_custom_dialog);	
		
		((TextView) dialog.findViewById(R.id.tv_title1)).setVisibility(View.VISIBLE);
		
		TextView tvContent = ((TextView) dialog.findViewById(R.id.tv_content1));
		tvContent.setText(hint);

		Button btnConfirm = ((Button) dialog.findViewById(R.id.btn_confirm1));
		btnConfirm.setText(sure);

		btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards the tap to cl with this dialog and a which value of 0; cl must be
				// non-null, or the tap throws.
				cl.onClick(dialog, 0);
			}
		});

		((Button) dialog.findViewById(R.id.btn_cancle1)).setVisibility(View.GONE);
		
		// With the cancel button and the middle divider hidden, the layout shows a single confirm
		// button.
		dialog.findViewById(R.id.view_middle_line).setVisibility(View.GONE);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	/**
	 * Shows a dialog with an emoji-capable text field that displays hint as its placeholder.
	 * Neither Back nor a touch outside closes it, and neither listener closes it by itself.
	 */
	public static Dialog createAddStation(Activity context, String hint,
			String sure, final OnClickListener cl,
			String cancel, OnClickListener cancelClick) {
		
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.show();
		dialog.setContentView(R.layout.layout_custom_dialog_add_station);
		
		final EmojiEditText  et_title = ((EmojiEditText) dialog.findViewById(R.id.et_title));
		et_title.setHint(hint);
		
		TextView tv_cancel = ((TextView) dialog.findViewById(R.id.tv_cancle));
		tv_cancel.setText(cancel);
		tv_cancel.setOnClickListener(cancelClick);

		final TextView tv_confirm = ((TextView) dialog.findViewById(R.id.tv_confirm));
		tv_confirm.setText(sure);

		tv_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input shows a short toast and does not reach cl.
				if(TextUtils.isEmpty(et_title.getText())){
					CommonToast.showShortToast("输入不能为空");
					return;
				}
				// The entered text reaches cl through tv_confirm's tag, so cl reads it as
				// v.getTag() and casts it to a String.
				tv_confirm.setTag(et_title.getText().toString());
				cl.onClick(tv_confirm);
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		return dialog;
	}
	/**
	 * One button, no cancel button; the caller's listener closes it. Built, not shown.
	 */
	public static Dialog createCustomDialog(Context context, String hint, OnClickListener confirmListener,
			String sure, boolean cancelable, OnCancelListener oc) {
		// Reuses the two-button layout with the cancel button and divider hidden, and leaves the
		// window setup to buildDialog.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_custom_buttons, null);
		((TextView) v.findViewById(R.id.tv_hint)).setText(hint);
		Button btn_sure = (Button) v.findViewById(R.id.btn_confirm);
		btn_sure.setText(sure);
		btn_sure.setOnClickListener(confirmListener);
		v.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		v.findViewById(R.id.view_line).setVisibility(View.GONE);
		return buildDialog(context, v, cancelable, oc);
	}

	/**
	 * One button and no cancel listener. Built, not shown.
	 */
	public static Dialog createOneButtonDialog(Activity context, String hint, String sure,
			OnClickListener confirmListener, boolean cancelable) {
		// Passes null as the cancel listener, so if cancelable is true, Back closes the dialog and
		// no callback runs.
		return createCustomDialog(context, hint, confirmListener, sure, cancelable, null);
	}

	/**
	 * A dialog with a title over the text and two buttons. Built, not shown.
	 */
	public static Dialog createCustomPointDialog(Context context, String title, String hint,
			OnClickListener confirmListener, String sure, OnClickListener cancelListener, String cancel,
			boolean cancelable, OnCancelListener oc) {
		// Inflates layout_custom_dialog directly instead of going through an AlertDialog; the
		// title's visibility is whatever the layout sets.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);
		((TextView) v.findViewById(R.id.tv_title1)).setText(title);
		((TextView) v.findViewById(R.id.tv_content1)).setText(hint);
		Button btn_sure = (Button) v.findViewById(R.id.btn_confirm1);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancle1);
		btn_sure.setText(sure);
		btn_cancel.setText(cancel);
		btn_sure.setOnClickListener(confirmListener);
		btn_cancel.setOnClickListener(cancelListener);
		return buildDialog(context, v, cancelable, oc);
	}

	/**
	 * Window setup shared by the three methods above: custom_dialog style, centered, full width,
	 * height fitted to content, no title. It returns the dialog without showing it.
	 */
	private static Dialog buildDialog(Context context, View v, boolean cancelable, OnCancelListener oc) {
		Dialog dialog = new Dialog(context, R.style.custom_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(oc);
		return dialog;
	}
}

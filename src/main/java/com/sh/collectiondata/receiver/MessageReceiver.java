/*
 * Handles JPush broadcasts and routes them by intent action. A registration id is bound to the
 * logged-in user, an incoming custom message is stored or shown, and a tapped notification is
 * acted on. For custom messages, getUserName splits an optional bracketed name prefix off the
 * text, and the extras JSON supplies the time, messageAction, url and dialog content. Then action
 * "14" pops the forced-logout dialog, while other actions are saved to MsgDb and announced by
 * broadcast. A tapped notification reads "alertAction": "1" clears the session, "2" opens an
 * in-app activity by class name, and "3" opens a URL in the browser.
 */
package com.sh.collectiondata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ali.auth.third.core.context.KernelContext;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.bean.Message;
import com.sh.collectiondata.bean.response.ResponseBindJpush;
import com.sh.collectiondata.db.app.MsgDb;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.StartFirstActivity;
import com.sh.collectiondata.ui.activity.common.NewTaskShowDialogActivity;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.collectiondata.utils.UIUtils;
import com.sh.paipai.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Per-message state filled by processCustomMessage and getUserName. Optional extras keys are
	 * assigned only when present, so an absent key leaves the field at its current value.
	 */
	String title = "";
	String msgContent = "";
	String extras = "";
	String actionType = "";
	String msgTime = "";
	String url = "";
	String dialogContent = "";
	String userName = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Exactly one branch runs per broadcast, chosen by comparing the intent action with the
		// JPush action constants.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			bindUserAndRegId(context, regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.i("Test", "收到消息了");
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// Reports the open back to JPush with the message id before the click itself is
			// handled.
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			String notifyMsg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// 处理点击通知栏的动作
			onClickNotification(context, notifyMsg);
		}
	}

	/**
	 * 处理点击通知栏的动作
	 * 
	 * @param context
	 * @param extraJson
	 */
	private void onClickNotification(Context context, String extraJson) {
		if (!TextUtils.isEmpty(extraJson)) {
			try {
				JSONObject json = new JSONObject(extraJson);
				// getString throws JSONException when the key is missing, and the outer catch
				// absorbs it, so extras without alertAction cause no action.
				String type = json.getString("alertAction");
				// 打开应用内指定页面
				if (!TextUtils.isEmpty(type) && type.equals("2")
						&& ConApplication.hasLogged) {
					// Reached only while a user is logged in; logged-out users tapping an
					// "alertAction" 2 notification get nothing.
					String url = json.getString("url");
					if (!TextUtils.isEmpty(url)) {
						try {
							Intent intent = new Intent();
							// The url value is used as an activity class name inside the
							// "com.sh.caiji" package. A name that cannot be resolved makes
							// startActivity throw, which the catch below logs.
							intent.setClassName("com.sh.caiji", url);
							// NEW_TASK is needed because a receiver's context is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} else if (!TextUtils.isEmpty(type) && type.equals("1")) {
					// 清除登录状态，停留在登录页面
					Intent i = new Intent("android.intent.action.MAIN");
					i.addCategory("android.intent.category.LAUNCHER");
					i.setClass(context, StartFirstActivity.class);
					// Blanking sessionId and stoken and saving the user forces a fresh login. The
					// intent is built as a launcher MAIN intent so StartFirstActivity opens as the
					// entry screen.
					EnterpriseDTO eDTO = ConApplication.getUserInfo();
					eDTO.sessionId = "";
					eDTO.setStoken("");
					ConApplication.saveUserInfo(eDTO);
					i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (!TextUtils.isEmpty(type) && type.equals("3")) {
					// 打开浏览器
					String url = json.getString("url");
					openUrl(url, context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 绑定JPush的registrationID
	private void bindUserAndRegId(final Context context, final String regId) {
		// Empty ids are ignored. Otherwise the id is stored in ConApplication even when nobody is
		// logged in, so it is on hand later.
		if (!TextUtils.isEmpty(regId)) {
			ConApplication.jpushRegId = regId;
			//判断是否登陆
			if (ConApplication.hasLogged) {
				String username = PrefUtils.getJPushUsername(context);
				//判断jpush中是否没给该用户赋值过
				if (TextUtils.isEmpty(username) || !username.equals(ConApplication.getUserInfo().getUserName())) {
					MainRequestManager.bindJPush(ConApplication.getUserInfo().getUserName(),ConApplication.getUserInfo().getMobile(), regId, "YOUR_JPUSH_APP_KEY", new RequestCallBack<ResponseBindJpush>() {
						@Override
						public void successCallBack(ResponseBindJpush t) {
							// Success requires code "E0" and a non-empty data list whose first
							// entry reports bindSuccess. Any other reply shows the failure toast
							// and saves nothing locally.
							if (t.code.equals("E0") && null != t.data && t.data.size() > 0
									&& t.data.get(0).bindSuccess) {
								// 把登录用户名和regid绑定，并存入本地
								PrefUtils.saveJPushRegId(context,ConApplication.getUserInfo().getUserName(),regId);
								
								//按用户类型注册Tag
								Set<String> set = new HashSet<String>();
								// The set holds exactly one tag, fansUser or normalUser, chosen by
								// the user's type.
								if(ConApplication.getUserInfo().isBusFans()){
									set.add("fansUser");
								}else{
									set.add("normalUser");
								}
								JPushInterface.setTags(KernelContext.getApplicationContext(), set, new TagAliasCallback() {
									
									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
										
									}
								});
								
							} else {
								CommonToast.showShortToast("绑定JPush失败");
							}
						}
						@Override
						public void failedCallBack(ResponseError e) {
							CommonToast.showShortToast(e.msg);
						}
					});
				}
			}
		}
	}

	/**
	 * 处理自定义消息，发送广播
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		// 获取消息标题
		title = bundle.getString(JPushInterface.EXTRA_TITLE);
		// 消息内容
		msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		//获取用户名
		getUserName(msgContent);
		// extra
		extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				// Only "time", "url" and "content" are guarded by has(). messageAction is read
				// with getString, so if it is missing the exception also skips url and content,
				// which are read after it.
				if (extraJson.has("time")) {
					msgTime = extraJson.getString("time");
				}
				actionType = extraJson.getString("messageAction");
				if (extraJson.has("url")) {
					url = extraJson.getString("url");
				}
				if (extraJson.has("content")) {
					dialogContent = extraJson.getString("content");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The dialog text falls back to the message body when the extras give no content.
		if (TextUtils.isEmpty(dialogContent)) {
			dialogContent = msgContent;
		}

		// 是否是在前台运行
		boolean isOnForeground = UIUtils.isRunningForeground(context);
		// 单点登录，弹dialog提下线
		if (!TextUtils.isEmpty(actionType) && actionType.equals("14")
				&& ConApplication.hasLogged && isOnForeground) {
			// The logout dialog shows the message body, or a string resource when the body is
			// empty. Both the login check and the foreground check must pass first.
			String content = msgContent;
			if (TextUtils.isEmpty(msgContent)) {
				content = context.getResources().getString(
						R.string.msg_login_out_content);
			}
			showDialogType1(context,
					context.getResources().getString(R.string.msg_login_out),
					content, R.string.confirm, actionType);
		}
		
		//保存消息
		if(!actionType.equals("14")){
			// Only messages whose action is not "14" reach here, including those with an empty
			// action. Each is stored with 0 and the current time as its last two values.
			saveMsg(new Message(userName, title, msgContent, msgTime,
				0, actionType, extras, url, System.currentTimeMillis()));
		}
	}
	/**
	 * @Description: 分割字符串获取用户名
	 * @param content
	 */
	private void getUserName(String content) {
		// Example: "[abc]hello" gives index 4, and split yields "[abc" and "hello", so userName
		// becomes "abc" and msgContent becomes "hello". Only the text between the first and second
		// "]" is kept as content. A "]" at index 0, or none at all, keeps the text unchanged and
		// uses the logged-in user's name.
		int lastNum = content.indexOf("]");
		if(lastNum > 0){
			String[] nameArray = content.split("]", -1);
			userName = nameArray[0].replace("[", "");//用户名
			msgContent = nameArray[1];//消息内容
		}else{
			userName = ConApplication.getUserInfo().getUserName();
		}	
	}

	// 通过浏览器打开url
	private void openUrl(String url, Context context) {
		try {
			// Any failure to parse or launch, such as no app handling the URI, is caught and only
			// logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存信息到本地，发送广播通知消息栏数目发生变化
	 * 
	 * @param message
	 */
	private void saveMsg(Message message) {
		MsgDb db = MsgDb.getInstance(ConApplication.getContext());
		// The row is inserted before the broadcast, so receivers that query MsgDb on the broadcast
		// already see the new message.
		db.addMsg(message);
		Intent msgReceiveAction = new Intent("com.sh.collectiondata.MESSAGE_RECEIVED_ACTION");
		ConApplication.getContext().sendBroadcast(msgReceiveAction);
	}

	// 展示弹框，用于登录超时等操作
	private void showDialogType1(Context mContext, String titleStr,
			String contentStr, int strId, String messageAction) {
		if (mContext == null) {
			return;
		}

		// These key names are what NewTaskShowDialogActivity reads. The map is wrapped in a
		// SafetyCustomViewPolicy with the value 100.
		Map<String, String> args = new HashMap<String, String>();
		args.put("TITLE_TEXT", titleStr);
		args.put("CONTENT_TITLE", contentStr);
		args.put("BUTTON_TEXT", (String) mContext.getText(strId));
		args.put("ACTION_TYPE", messageAction);
		args.put("NEED_NEGATIVE", null);

		startActivity(new NewTaskShowDialogActivity.SafetyCustomViewPolicy(100, args));
	}

	/**
	 * Starts the dialog activity from the application context, which is why FLAG_ACTIVITY_NEW_TASK
	 * is added. The policy travels as the "customViewPolicy" extra, and a null policy is rejected
	 * with IllegalArgumentException.
	 */
	private static void startActivity(NewTaskShowDialogActivity.IViewPolicy viewPolicy) {
		if (viewPolicy == null) {
			throw new IllegalArgumentException("viewPolicy不能为null");
		}
		Context context = ConApplication.getContext();
		Intent intent = new Intent(context, NewTaskShowDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("customViewPolicy",
				viewPolicy);
		context.startActivity(intent);
	}
}

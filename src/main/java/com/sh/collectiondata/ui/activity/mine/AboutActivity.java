/*
 * Shows an about screen with a fixed version label, an optional approval number, the user's
 * account name and several tappable rows. init builds the views and routes back, rules, privacy
 * and the group row through one click handler, while the account name has its own listener. The
 * rules and privacy rows both open StatementActivity, and clip puts any given text on the system
 * clipboard.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String URL_PRIVATE = "https://cache.amap.com/h5/h5/publish/238/index.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage("About");
		setUMengActivityPageName("About");
	}
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_about);
		ImageView back = (ImageView) findViewById(R.id.btn_back_common);
		RelativeLayout rules = (RelativeLayout) findViewById(R.id.rl_rule);
		RelativeLayout privateStatement = (RelativeLayout) findViewById(R.id.rl_private);
		TextView tvQq = (TextView) findViewById(R.id.tv_qq);
		
		TextView about_version_tv = (TextView) findViewById(R.id.about_version_tv);
		about_version_tv.setText("V4.4.6");
		
		TextView approvalNumTV = (TextView) findViewById(R.id.textview_check_map_num);
		// INVISIBLE rather than GONE keeps the label's space in the layout when no number exists.
		if (TextUtils.isEmpty(CollectionDataPublicUtil.getApprovalNumber())) {
			approvalNumTV.setVisibility(View.INVISIBLE);
		} else {
			approvalNumTV.setText("审图号：" + CollectionDataPublicUtil.getApprovalNumber() + "号");
			approvalNumTV.setVisibility(View.VISIBLE);
		}
		TextView userName = (TextView) findViewById(R.id.tv_userName);
		userName.setText("拍拍账号：" + ConApplication.getUserInfo().getUserName());
		((TextView) findViewById(R.id.tv_userName)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is fetched again at click time, so the copied text has no "拍拍账号："
				// prefix.
				clip(ConApplication.getUserInfo().getUserName());
				CommonToast.showShortToast("拍拍账号已复制到手机剪贴板");
			}
		});
		
		
		
		back.setOnClickListener(this);
		rules.setOnClickListener(this);
		privateStatement.setOnClickListener(this);
		tvQq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_common:
			finish();
			break;
		case R.id.rl_rule:
			Intent intentRule = new Intent(AboutActivity.this,StatementActivity.class);
			intentRule.putExtra("sourceFrom",  ConApplication.getFromWhere());
			// The rules and privacy intents differ only in this url extra: empty here, and built
			// from Urls.getBase() for privacy.
			intentRule.putExtra("url", "");
			startActivity(intentRule);
			// Only the rules row logs an analytics event.
			UmengUtil.onEvent(this, "rule");
			break;
		case R.id.rl_private:
			Intent intentPrivate = new Intent(AboutActivity.this,StatementActivity.class);
			intentPrivate.putExtra("sourceFrom",  ConApplication.getFromWhere());
			intentPrivate.putExtra("url", Urls.getBase()+"buslamb/xsgl/privacy.html");
			startActivity(intentPrivate);
			break;
		case R.id.tv_qq:
			// Copies a fixed number string instead of a user name; the helper only needs text.
			clip("123456789");
			CommonToast.showShortToast("官方QQ群已复制到手机剪贴板");
			break;
		default:
			break;
		}
	}
	
	private void clip(String userName){
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		ClipData clip = ClipData.newPlainText("label", userName);
		cm.setPrimaryClip(clip);
	}

	@Override
	public void finishLifecycle() {
		// Finishing the activity is all this lifecycle hook does here.
		finish();
	}
}

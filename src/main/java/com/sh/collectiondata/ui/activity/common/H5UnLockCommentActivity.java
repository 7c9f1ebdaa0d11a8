/*
 * Shows the web page named by the "h5url" intent extra and lets that page's script call into the
 * app through an object registered as "appeal". The page can ask to go back or to unlock a
 * comment. Both requests are posted to the UI thread through the shared Handler. An unlock request
 * sends the filtered comment with the common request parameters. The server reply, or a fixed
 * error object, is passed back by calling the page function whose name arrives in the obj
 * argument.
 */
package com.sh.collectiondata.ui.activity.common;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.sh.busstationcollection.common.BaseActivity;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.util.HashMap;

public class H5UnLockCommentActivity extends BaseActivity {

	private WebView webView;
	private Handler handler = new Handler();
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_un_lock_comment);
		// If there are no extras, or "h5url" is null or empty, a toast shows and the activity
		// finishes before initView, so webView is never set.
		if (!getUrl()) {
			Toast.makeText(this, R.string.h5container_url_error, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.ac_h5unlockcomment_WV);
		initWebView(webView);
	}

	@SuppressWarnings("deprecation")
	private void initWebView(WebView view) {

		WebSettings settings = view.getSettings();

		settings.setJavaScriptEnabled(true);

		settings.setDefaultTextEncodingName("UTF-8");
		// 是否允许JS网页开启新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setAppCacheEnabled(false);

		view.clearCache(true);
		settings.setSavePassword(false);

		// Removes these interface names from the WebView, so page script cannot reach objects
		// under them.
		view.removeJavascriptInterface("searchBoxJavaBridge_");
		view.removeJavascriptInterface("accessibilityTraversal");
		view.removeJavascriptInterface("accessibility");

		view.setWebViewClient(new WebViewClient() {
			/**
			 * 证书错误时不加载页面
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}
		});
		view.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

		});
		// Exposes JSInterface to page script as window.appeal; only its @JavascriptInterface
		// methods can be called.
		view.addJavascriptInterface(new JSInterface(), "appeal");

		view.loadUrl(url);

	}

	private boolean getUrl() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return false;
		}
		url = intent.getStringExtra("h5url");

		if (url == null || url.length() == 0)
			return false;
		return true;
	}

	class JSInterface {

		@JavascriptInterface
		public void back() {
			// Bridge methods are called on a WebView background thread, so the work is posted to
			// the Handler created with the activity on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					pressKeyBack();
				}
			});

		}

		@JavascriptInterface
		public void unLockComment(String myIds, final String myId,
				final String comment, final String obj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The myId argument goes into the "myIds" request field; the page's myIds
					// argument is not used here.
					UnLockComment(myId, checkComment(comment), obj);
				}
			});

		}
	}

	private String checkComment(String comment) {
		if (!TextUtils.isEmpty(comment)) {
			String value = EmojiFilter.stringFilter(comment, 1);
			// Null or empty comments are returned unchanged; a 300-character filtered comment is
			// cut to its first 255 characters.
			if(value.length() > 255) {
				value = value.substring(0, 255);
			}
			return value;
		}
		return comment;
	}

	@Override
	public void pressKeyBack() {
		// Back moves through the web history first and closes the activity only when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (!webView.canGoBack()) {
				finish();
			}
		}

	}

	private void UnLockComment(String myId, final String comment, final String obj) {
		// Starts from the common base parameters; "myId" is always "0" and "deleteTime" is the
		// current epoch milliseconds.
		HashMap<String, String> map = (HashMap<String, String>) CommonReqParams.getBaseParams();
		map.put("myIds", myId);
		map.put("myId", "0");
		map.put("userComment", comment);
		map.put("deleteTime",String.valueOf(System.currentTimeMillis()));
		StationRequestManager.unLockComment(map, new RequestCallBack<String>() {

			@Override
			public void successCallBack(String result) {
				if (webView != null) {
					// The reply is escaped to stay one quoted string argument of the page's callback.
					String url = "javascript:" + obj + "('" + CollectionDataPublicUtil.escapeJs(result) + "')";
					webView.loadUrl(url);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				if (webView != null) {
					// On failure the page's callback still runs, with a fixed JSON error object,
					// so it handles both outcomes in one function.
					String url = "javascript:" + obj + "('"
							+ "{\"code\":\"BS_CODE0001\",\"message\":\"请求错误\"}" + "')";
					webView.loadUrl(url);
				}

			}
		});

	}

}

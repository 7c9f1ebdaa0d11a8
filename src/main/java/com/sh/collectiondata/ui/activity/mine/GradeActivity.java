/*
 * Shows a grade page in a WebView whose URL ends in the logged-in user's name, and lets that
 * page's script ask the app for data through a bridge named "appeal". init builds the layout,
 * configures the WebView and loads the page. The page calls requestServer with the name of a
 * JavaScript function, and the server reply is handed back by loading a javascript: URL that calls
 * that function. The back button and the back key share the page counter: at 1 they finish the
 * activity, otherwise they decrement it and reload the first page.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

public class GradeActivity extends BaseActivity {
	private WebView webView;
	private ImageView ivBack;
	/**
	 * Counter read by both back handlers; it starts at 1, and no shown code raises it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setUMengActivityPageName("GradeLevel");
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_grade_h5);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		webView = (WebView) findViewById(R.id.webview);
		setWebView();
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page == 1) {
					finish();
				} else {
					page--;
					showFirstPage();
				}
			}
		});
	}

	private void showFirstPage() {
		// The user name is appended directly to the base URL, so getUserInfo must return a
		// logged-in user before this runs.
		String url = Urls.paipai.H5_COLLECTION_GRADE + ConApplication.getUserInfo().getUserName();
		webView.loadUrl(url);
	}

	private void setWebView() {
		WebSettings webSettings = webView.getSettings();
		//启动javascript功能
		webSettings.setJavaScriptEnabled(true);
		//设置默认编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		//启动JavaScript可以打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//禁用应用缓存
		webSettings.setAppCacheEnabled(false);
		//初始化不使用缓存
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Cancelling aborts the load on any certificate error, so the page does not appear
				// in that case.
				sslErrorHandler.cancel();
			}
		});
		//初始化js对象
		//和js交互是app抛事件出来，js去接收，同时也可以使js执行一些方法
		webView.addJavascriptInterface(new JSInterface(), "appeal");

		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 这个是对于js调用alert，confirm等操作时的回调
			 */
			@Override
			public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
				return super.onJsAlert(webView, s, s1, jsResult);
			}
		});
		showFirstPage();

	}

	class JSInterface {
		@JavascriptInterface
		public void requestServer(final String backObj) {
			// Skips the request once the activity is finishing or the WebView is missing.
			if (!isFinishing() && webView != null) {
				MainRequestManager.getCashData(new RequestCallBack<String>() {

					@Override
					public void successCallBack(String data) {
						//将服务器返回的数据转义后传给页面的回调方法
						String safeData = CollectionDataPublicUtil.escapeJs(data);
						// backObj becomes the function name unchanged, e.g. backObj "onData" with
						// escaped data x gives javascript:onData('x').
						String uri = "javascript:" + backObj + "('" + safeData + "')";
						webView.loadUrl(uri);
					}

					@Override
					public void failedCallBack(ResponseError error) {
						// Failures are only logged, and the page callback is never called, so the
						// page gets no reply.
						LogUtil.i("李明", "获得用户信息时出现异常！可能是网络原因");
					}
				});
			}
		}
	}

	@Override
	public void finishLifecycle() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (page == 1) {
					finish();
				} else {
					page--;
					showFirstPage();
				}
				break;
		}
		// Returns true for every key code, so no key event falls through to default handling.
		return true;
	}
}

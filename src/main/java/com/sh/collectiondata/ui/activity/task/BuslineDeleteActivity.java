/*
 * Hosts a web page in a WebView that can ask the app to unlock a bus-line comment, and hands the
 * server's reply back to that page. onCreate reads the page address from the launching intent and
 * closes the screen if it is missing; initView then configures the WebView and exposes JSInterface
 * to the page as "appeal". Calls from the page are reposted through the shared handler to the UI
 * thread, where the comment is filtered and trimmed before the request is sent. The reply returns
 * by running a JavaScript function whose name the page passed in as backObj.
 */
package com.sh.collectiondata.ui.activity.task;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.util.HashMap;

/**
 * 公交－站点评论删除
 */
public class BuslineDeleteActivity extends NewBaseActivity {

    private WebView webView;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busline_delete);
        // Must run before initView, because loadUrl uses the url field that getUrl fills in.
        if (!getUrl()) {
            CommonToast.showShortToast(R.string.h5container_url_error);
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.web_view_delete);
        WebSettings settings = webView.getSettings();
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is turned off and the existing cache cleared, so each open fetches the page
        // fresh.
        settings.setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load instead of continuing it.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }
        });

        // Only methods marked @JavascriptInterface are callable from the page, for example
        // appeal.back().
        webView.addJavascriptInterface(new JSInterface(), "appeal");
        webView.loadUrl(url);
    }

    private boolean getUrl() {
        boolean isSuccess = false;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Null or empty "h5url" leaves isSuccess false; a missing extras bundle does too.
            url = intent.getStringExtra("h5url");
            if (url != null && url.length() != 0) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Null or empty input is returned unchanged; otherwise emoji are filtered and the result cut
     * to 255 characters, so a 300-character comment keeps its first 255.
     */
    private String checkComment(String comment) {
        if (!TextUtils.isEmpty(comment)) {
            String str = EmojiFilter.stringFilter(comment, 1);
            if (str.length() > 255) {
                str = str.substring(0, 255);
            }
            return str;
        }
        return comment;
    }

    /**
     * Walks back through WebView history first and finishes the activity only when there is no
     * page to return to.
     */
    protected void pressKeyBack() {
        if (webView.canGoBack()) {
            webView.goBack();

        } else if (!webView.canGoBack()) {
            finish();
        }
    }

    /**
     * 解锁评论。
     */
    private void UnLockComment(String lineId, String myId, String comment, final String backObj) {
        // The base request parameters are cast to HashMap and extended; deleteTime is the current
        // epoch time in milliseconds, as a string.
        HashMap<String, String> params = (HashMap<String, String>) CommonReqParams.getBaseParams();
        params.put("lineId", lineId);
        params.put("myId", myId);
        params.put("userComment", comment);
        params.put("deleteTime", String.valueOf(System.currentTimeMillis()));

        BuslineRequestManager.unLockComment(params, new RequestCallBack<String>() {
            @Override
            public void successCallBack(String result) {
                if (webView != null) {
                    // 转义后放入JS单引号字符串
                    String escaped = CollectionDataPublicUtil.escapeJs(result);
                    // Calls the page's function by name with the reply as one single-quoted
                    // argument, for example backObj "onDone" gives javascript:onDone('...').
                    String url = "javascript:" + backObj + "('" + escaped + "')";
                    webView.loadUrl(url);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                if (webView != null) {
                    // Any failure gives the page the same fixed JSON code and message, not the
                    // error details.
                    String failedRequest = "{\"code\":\"BS_CODE0001\",\"message\":\"请求错误\"}";
                    String url = "javascript:" + backObj + "('" + failedRequest + "')";
                    webView.loadUrl(url);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed here so the WebView history is walked before the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pressKeyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class JSInterface {
        @JavascriptInterface
        public void back() {
            // JavaScript interface calls arrive off the UI thread, so WebView work is posted to
            // the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pressKeyBack();
                }
            });
        }

        @JavascriptInterface
        public void unLockComment(final String lineId, final String myId, final String comment, final String backObj) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("Test", "comment=" + comment);
                    // The comment is filtered on the UI thread just before the request, after the
                    // raw text is logged.
                    UnLockComment(lineId, myId, checkComment(comment), backObj);
                }
            });
        }
    }
}

/*
 * Hosts a web page in a WebView and lets the page's script start an unlock-comment request through
 * a JavaScript bridge. onCreate reads the page address from the launching intent and closes the
 * screen if it is missing. Otherwise initView sets up the WebView, registers the bridge under the
 * name "appeal" and loads the page. Bridge methods are called on a background thread, so each one
 * posts its work to the main-thread handler. The request result goes back to the page by loading a
 * javascript: URL that calls the callback function name the page supplied.
 */
package com.sh.collection.busline.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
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
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collection.busline.utils.AsyncTaskUtil;
import com.sh.paipai.R;

import java.util.HashMap;

public class H5UnLockCommentActivity extends BaseActivity {

    /**
     * Created on the main thread along with the activity, so the bridge's posted runnables touch
     * the WebView and the activity only from that thread.
     */
    private Handler handler = new Handler();
    private AsyncTaskUtil asyncTaskUtil;
    private String url = "";
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_un_lock_comment);
        // getUrl fills the url field as a side effect. On failure the method returns before
        // initView, so nothing is loaded with a missing address.
        if (!getUrl()) {
            CommonToast.showShortToast(R.string.h5container_url_error);
            finish();
            return;
        }
        initView();
    }
    private void initView() {
        webView = (WebView) findViewById(R.id.ac_h5unlockcomment_WV);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);
        // Passing true also removes cached disk files, so each opening fetches the page fresh
        // instead of from cache.
        webView.clearCache(true);

        // 证书错误时中止加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Page scripts reach this object as window.appeal, and only the methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new H5UnLockCommentActivity.JSInterface(), "appeal");
        webView.loadUrl(url);
    }
    class JSInterface {
        @JavascriptInterface
        public void back() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pressKeyBack();
                }
            });
        }

        @JavascriptInterface
        public void unLockComment(final String neededMetroStationId, final String neededStationId, final String comment,final String CallBackFunction) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("Test","comment="+comment);
                    UnLockComment(neededMetroStationId, neededStationId, comment,CallBackFunction);
                }
            });
        }
    }

    /**
     * Returns false when the intent has no extras or when the "h5url" extra is null or empty.
     * Otherwise url holds the address to load.
     */
    private boolean getUrl() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }
        url = intent.getStringExtra("h5url");
        return !(url == null || url.length() == 0);
    }
    @Override
    protected void pressKeyBack() {

        // The back action first steps through the WebView's history and finishes the activity only
        // when there is no earlier page.
        if(webView.canGoBack()){
            webView.goBack();
        } else if(!webView.canGoBack()){
            this.finish();
        }
    }

    private void UnLockComment(String neededMetroStationId,String neededStationId,String comment,String CallBackFunction){
        // Starts from the common request parameters and adds both ids, the comment text and the
        // current time in milliseconds as deleteTime.
        HashMap<String, String> params = (HashMap<String, String>) CommonReqParams.getBaseParams();
        params.put("lineId", neededMetroStationId);
        params.put("myId", neededStationId);
        params.put("userComment", comment);
        params.put("deleteTime", String.valueOf(System.currentTimeMillis()));
        BuslineRequestManager.unLockComment(params, new RequestCallBack<String>() {
            @Override
            public void successCallBack(String responseObj) {
                if (webView != null) {
                    // The escaped response is wrapped in single quotes so it reaches the page
                    // function as one string argument. For example, the callback "onDone" yields
                    // javascript:onDone('<escaped response>').
                    String url = "javascript:" + CallBackFunction + "('" + CollectionDataPublicUtil.escapeJs(responseObj) + "')";
                    webView.loadUrl(url);
                }
            }
            @Override
            public void failedCallBack(ResponseError reason) {
                if (webView != null) {
                    // On failure the page receives a fixed JSON string with code BS_CODE0001
                    // through the same callback, so the page handles both outcomes in one place.
                    String url = "javascript:" + CallBackFunction + "('{\"code\":\"BS_CODE0001\",\"message\":\"请求错误\"}')";
                    webView.loadUrl(url);
                }
            }
        });
    }
}

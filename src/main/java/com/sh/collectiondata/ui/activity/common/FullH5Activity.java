/*
 * Full-screen WebView that plays the bundled new-user guide, index.html in the assets, and exposes
 * a JavaScript bridge named appeal with two exits. close finishes this screen and opens
 * H5ContainerActivity on the novice help URL, while clickKonw only finishes. Both post their work
 * through the handler field, which is created on the main thread with the activity, because bridge
 * methods are invoked off the main thread.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.autonavi.paipai.common.net.Urls;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.paipai.R;

public class FullH5Activity extends Activity {
    private Handler handler = new Handler();
    private WebView webView;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which is the latest point at which a window feature can
        // still be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_h5);
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.wv_container);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);

        webView.clearCache(true);
        // Password saving is turned off. The three names removed below are interfaces that some
        // older Android WebViews inject on their own.
        webSettings.setSavePassword(false);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Certificate errors cancel the load rather than continuing it.
                sslErrorHandler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s2, JsResult jsResult) {
                return super.onJsAlert(webView, s, s2, jsResult);
            }
        });

        // Registered before loadUrl so the guide page can call window.appeal.close and
        // window.appeal.clickKonw.
        webView.addJavascriptInterface(new JSInterface(), "appeal");
        webView.loadUrl("file:///android_asset/newguide/index.html");
    }

    class JSInterface {
        @JavascriptInterface
        public void close() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    // The help screen starts after this one has been told to finish, carrying
                    // h5url and logName extras. FLAG_ACTIVITY_SINGLE_TOP reuses an instance
                    // already on top instead of stacking a second one.
                    Intent activity = new Intent(FullH5Activity.this, H5ContainerActivity.class);
                    activity.putExtra("h5url", Urls.paipai.H5_NOVICE_HELP);
                    activity.putExtra("logName", "NewGuide");
                    activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(activity);
                }
            });
        }

        @JavascriptInterface
        public void clickKonw() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}

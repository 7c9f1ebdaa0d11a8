/*
 * Sets up the WebView from the layout, enables JavaScript and DOM storage, and loads the URL from
 * the h5url extra; a missing or empty URL leaves the view blank. The WebChromeClient copies each
 * received page title into the title bar. The bar's back button goes through onBackPressed, so it
 * too steps back in history before closing.
 */
package com.sh.collectiondata.h5;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sh.paipai.R;

/**
 * Shows the web page named by the extra "h5url" under the common title bar; the page's title
 * becomes the bar's title, back goes back in the page history before closing.
 */
public class H5ContainerActivity extends Activity {
    public static final String H5_URL_KEY = "h5url";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_container);
        final TextView title = (TextView) findViewById(R.id.tv_title_common);
        findViewById(R.id.btn_back_common).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.wv_h5_container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        String url = getIntent().getStringExtra(H5_URL_KEY);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed here because the activity owns it for its whole life.
            webView.destroy();
        }
        super.onDestroy();
    }
}

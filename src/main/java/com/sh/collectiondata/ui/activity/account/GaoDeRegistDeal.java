/*
 * Shows the registration agreement page bundled in the app's assets inside a WebView, under a
 * fixed title and with a back button that closes the screen.
 */
package com.sh.collectiondata.ui.activity.account;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sh.paipai.R;

public class GaoDeRegistDeal extends Activity {

    WebView webView;
    ImageButton btn_back_common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_regist_deal);
        webView = (WebView) findViewById(R.id.wb_view_regist_deal);
        webView.loadUrl("file:///android_asset/gaode_regist.html");
        TextView  tv_title_common = (TextView) findViewById(R.id.tv_title_common);
        tv_title_common.setText("" +
                "高德用户注册协议");


        // Any SSL certificate error during loading is answered with cancel, so the load stops
        // rather than proceeding past the error.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });
        btn_back_common = (ImageButton) findViewById(R.id.btn_back_common);
        btn_back_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}

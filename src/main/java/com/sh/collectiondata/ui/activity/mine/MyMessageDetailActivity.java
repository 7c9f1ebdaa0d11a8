/*
 * Shows one message passed in through Intent extras, either as a web page or as title, time and
 * text. initView sets up a WebView that follows links inside itself and cancels loading on any SSL
 * error. initInfo then shows one layout or the other based on actionType and url, using the same
 * 11 or 13 rule as the message list.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.paipai.R;

/**
 * [消息详情]
 */
public class MyMessageDetailActivity extends Activity implements View.OnClickListener {
    private Button btn_back;
    private TextView tv_title;

    private TextView tv_msg_title;
    private RelativeLayout layout_msgContent;
    private TextView tv_msg_time;
    private TextView tv_msg_content;
    private ImageView iv_msg;
    private RelativeLayout layout_msgUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage_detail);

        initView();
        initInfo();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        View view = findViewById(R.id.title_msgDetail);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        tv_msg_title = (TextView) findViewById(R.id.tv_msgDetail_title);
        layout_msgContent = (RelativeLayout) findViewById(R.id.layout_msgDetail_content);
        tv_msg_time = (TextView) findViewById(R.id.tv_msgDetail_time);
        tv_msg_content = (TextView) findViewById(R.id.tv_msgDetail_content);
        iv_msg = (ImageView) findViewById(R.id.iv_msgDetail);
        layout_msgUrl = (RelativeLayout) findViewById(R.id.layout_msgDetail_url);
        webView = (WebView) findViewById(R.id.web_msgDetail);
        WebSettings webSettings = webView.getSettings();

        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // Wide viewport plus overview mode scale a page to fit the screen width, since zoom is
        // turned off above.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link loads in this same WebView; returning true stops the system
                // from handling it elsewhere.
                view.loadUrl(url);
                return true;  // 在当前WebView中打开链接
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

        });
    }

    private void initInfo() {
        btn_back.setOnClickListener(this);

        tv_title.setText(getResources().getString(R.string.title_msgdetail_title));

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        String content = intent.getStringExtra("content");
        String actionType = intent.getStringExtra("actionType");
        String url = intent.getStringExtra("url");

        // Web mode needs type 11 or 13 and a non-empty url. An empty url, for example from
        // unparseable extra JSON on the list screen, falls back to showing the text.
        if (!TextUtils.isEmpty(actionType)
                && (actionType.equals("11") || actionType.equals("13")) && !TextUtils.isEmpty(url)) {
            layout_msgContent.setVisibility(View.GONE);
            layout_msgUrl.setVisibility(View.VISIBLE);

            webView.loadUrl(url);
        } else {
            layout_msgContent.setVisibility(View.VISIBLE);
            layout_msgUrl.setVisibility(View.GONE);

            // Missing extras arrive as null and show as empty text.
            tv_msg_title.setText(title);
            tv_msg_time.setText(time);
            tv_msg_content.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

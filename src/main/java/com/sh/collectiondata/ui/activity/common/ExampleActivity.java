/*
 * Shows bundled example pictures in a WebView. onCreate reads the url extra into flag, and
 * initView loads example.html from the assets with a JavaScript bridge named appeal. The page
 * calls getImageInfo to receive a JSON array of asset paths for the images that match flag, and
 * calls back to close the screen with a fade. The WebView allows zooming and a wide viewport,
 * bypasses the cache, and cancels loading on SSL errors.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class ExampleActivity extends Activity {

    private Handler handler = new Handler();

    private WebView wb;
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);

        // flag selects the image set in getImageInfo, where it is compared with equals, so the
        // extra is expected to be present.
        flag = getIntent().getStringExtra("url");

        initView();
    }

    private void initView() {
        wb = (WebView) findViewById(R.id.ac_image_h5_WV);

        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Zero is fully transparent in ARGB, so the page is drawn over the layout's own
        // background.
        wb.setBackgroundColor(0); // 设置背景色
        // The app cache is off and the cache is cleared each time the screen opens, so the page
        // and images load fresh.
        wb.clearCache(true);

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // onJsAlert only delegates to the default, so JavaScript alerts behave as WebChromeClient
        // handles them.
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        // Registered before loadUrl so the page's scripts can reach it as window.appeal from the
        // first load.
        wb.addJavascriptInterface(new JSInterface(), "appeal");
        wb.loadUrl("file:///android_asset/example.html");
    }

    class JSInterface {
        @JavascriptInterface
        public String getImageInfo() {
            // Each known flag maps to one to four asset paths, kept in order. For example,
            // exit_street yields four images and line_struct yields two. A flag that matches none
            // of the cases yields an empty list, returned as "[]".
            List<String> datas = new ArrayList<>();
            if (flag.equals("line_runmap")) {
                datas.add("file:///android_asset/img/line_runmap.jpg");
            } else if (flag.equals("line_ticket")) {
                datas.add("file:///android_asset/img/line_ticket.jpg");
            } else if (flag.equals("line_struct")) {
                datas.add("file:///android_asset/img/line_struct.jpg");
                datas.add("file:///android_asset/img/line_struct_second.jpg");
            } else if (flag.equals("line_time")) {
                datas.add("file:///android_asset/img/line_time.jpg");
            } else if (flag.equals("exit_property")) {
                datas.add("file:///android_asset/img/exit_property.jpg");
            } else if (flag.equals("exit_board")) {
                datas.add("file:///android_asset/img/exit_board.jpg");
            } else if (flag.equals("exit_direct")) {
                datas.add("file:///android_asset/img/exit_direct_ground.jpg");
                datas.add("file:///android_asset/img/exit_direct_house.jpg");
            } else if (flag.equals("exit_street")) {
                datas.add("file:///android_asset/img/exit_street_1.jpg");
                datas.add("file:///android_asset/img/exit_street_2.jpg");
                datas.add("file:///android_asset/img/exit_street_3.jpg");
                datas.add("file:///android_asset/img/exit_street_4.jpg");
            } else if (flag.equals("exit_sketch")) {
                datas.add("file:///android_asset/img/exit_sketch.jpg");
            } else if (flag.equals("flow_forward")) {
                datas.add("file:///android_asset/img/flow_forward.jpg");
            } else if (flag.equals("flow_back")) {
                datas.add("file:///android_asset/img/flow_back.jpg");
            } else if (flag.equals("station_forward")) {
                datas.add("file:///android_asset/img/station_forward.jpg");
            } else if (flag.equals("station_back")) {
                datas.add("file:///android_asset/img/station_back.jpg");
            }

            Gson gson = new Gson();
            return gson.toJson(datas);
        }

        @JavascriptInterface
        public void back() {
            // Finishing and the fade transition are posted as a Runnable to a Handler created on
            // the calling bridge thread, instead of running inside the JavaScript call itself.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.fading_in,R.anim.fading_out);
                }
            });
        }
    }
}

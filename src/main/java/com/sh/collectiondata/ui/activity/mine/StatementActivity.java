/*
 * Shows the statement web page and, unless opened from the source that
 * ConApplication.getFromWhere() names, makes the user agree or disagree before going on. init
 * reads the intent extras and opens the "init_info" preferences, then builds the views, then loads
 * the page. This order matters because the view setup checks sourceFrom and the loading step needs
 * the web view. The WebViewClient switches between the page and a no-network view, and enables the
 * agree button only after a load succeeds. Agreeing stores the first-start flag and the app
 * version code and opens Guide1Activity, as do most branches of the update-check callback.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.net.Urls;
import com.sh.collectiondata.ui.activity.MyWebView;
import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.collectiondata.utils.UpgradeUtils;
import com.sh.paipai.R;

public class StatementActivity extends BaseActivity implements View.OnClickListener,
        UpgradeUtils.CheckUpdateListener {

    /**
     * Default page address, built from the base server address plus a fixed path.
     */
    public static final String AGREE_DRV_ABOUT = Urls.getBase() + "buslamb/xsgl/paipai.html";

    private Button agreeBtn;
    /**
     * Editor on the "init_info" preferences; only the agree button writes through it.
     */
    private SharedPreferences.Editor editor;
    private MyWebView webView;
    private RelativeLayout rlNoBetworkView;
    private ProgressDialog progressDialog;

    /**
     * sourceFrom and url come from the launching intent and are null when the extras are absent.
     */
    private String sourceFrom;
    private String url;

    @Override
    protected void init() {

        initData();

        initView();

        webViewLoading();

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            sourceFrom = intent.getStringExtra("sourceFrom");
            url = intent.getStringExtra("url");
        }
        SharedPreferences sp = this.getSharedPreferences("init_info", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    private void initView() {
        createPage("About");
        setContentView(R.layout.activity_statement_online);
        initTitle(R.string.statement);

        //网络异常提示
        rlNoBetworkView = (RelativeLayout) findViewById(R.id.no_network_view);
        //重新加载
        TextView reconnectBtn = (TextView)findViewById(R.id.reconnect_button);
        reconnectBtn.setOnClickListener(this);
        //同意
        agreeBtn = (Button) findViewById(R.id.agree_btn);
        agreeBtn.setOnClickListener(this);
        //不同意
        Button disagreeBtn = (Button)findViewById(R.id.disagree_btn);
        disagreeBtn.setOnClickListener(this);

        //返回按钮
        ImageButton iBbtnBack = (ImageButton)findViewById(R.id.btn_back_common);
        iBbtnBack.setOnClickListener(this);
        LinearLayout lLLinline = (LinearLayout)findViewById(R.id.confirm_line);


        // When the caller's source matches getFromWhere(), the agree/disagree row is hidden and
        // back stays usable; otherwise back is made invisible so leaving goes through agree or
        // disagree. The isEmpty check keeps equals from running on a null value.
        if(!TextUtils.isEmpty(sourceFrom) && sourceFrom.equals(ConApplication.getFromWhere())) {
            lLLinline.setVisibility(View.GONE);

        }else {
            findViewById(R.id.btn_back_common).setVisibility(View.INVISIBLE);
            lLLinline.setVisibility(View.VISIBLE);

        }

        webView = (MyWebView)findViewById(R.id.h5_webview);

    }

    private void webViewLoading() {

        // The dialog is created once per activity and is not shown if the activity is already
        // finishing.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.custom_dialog);
            if (!StatementActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false keeps every followed link inside this WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!StatementActivity.this.isFinishing()) {
                    progressDialog.dismiss();
                }
                // onPageFinished also fires after a failed load, so the page counts as loaded only
                // when some network is connected.
                if(isNetworkAvalible(StatementActivity.this)) {
                    webViewLoadSuccess();
                }else {
                    webviewLoadFailed();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!StatementActivity.this.isFinishing()) {
                    progressDialog.dismiss();
                }
                webviewLoadFailed();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page never appears.
                handler.cancel();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.post(new Runnable() {
            @Override
            public void run() {

                String urlS = AGREE_DRV_ABOUT;
                // The intent's url replaces the default, and the title switches to the private
                // statement title, only when the source matches and url is non-empty; a null
                // sourceFrom makes equals return false, so the default page loads.
                if(ConApplication.getFromWhere().equals(sourceFrom)&& !TextUtils.isEmpty(url)) {
                    urlS = url;
                    initTitle(R.string.statement_private);
                }
                webView.loadUrl(urlS);
            }
        });

    }

    private void webViewLoadSuccess() {
        rlNoBetworkView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Agree is enabled only after a successful load, so no choice can be stored for a page
        // that was not shown.
        agreeBtn.setEnabled(true);
    }

    private void webviewLoadFailed() {
        rlNoBetworkView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Disabling agree on failure also undoes an earlier success, for example when a reload
        // fails.
        agreeBtn.setEnabled(false);
    }

    @Override
    public void checkResult(boolean result, boolean isForceUpdate, boolean needUpdate) {
        // Outcome table: result false opens Guide1Activity with isfrom_statement true. With result
        // true, a needed forced update closes all activities and ends the process, and an optional
        // update does nothing here. With no update needed, the force flag opens the guide with the
        // extra and its absence opens it without the extra.
        if (result) {

            if (needUpdate && isForceUpdate) {
                // All activities are finished before System.exit, so no screen remains when the
                // process ends.
                ConApplication.finishAllActivity();
                finish();
                System.exit(0);
            } else if (needUpdate && !isForceUpdate) {

            } else if (!needUpdate && isForceUpdate) {

                Intent intent = new Intent();
                intent.putExtra("isfrom_statement", true);
                intent.setClass(this, Guide1Activity.class);
                startActivity(intent);
                finish();
            } else if (!needUpdate && !isForceUpdate) {

                Intent intent = new Intent();
                intent.setClass(this, Guide1Activity.class);
                startActivity(intent);
                finish();
            }
        } else {

            Intent intent = new Intent();
            intent.putExtra("isfrom_statement", true);
            intent.setClass(this, Guide1Activity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reconnect_button:
                webView.reload();
                break;
            //返回按钮
            case R.id.btn_back_common :
                // Back first walks the web history and closes the screen only when none is left.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
            //关闭网页
            case R.id.disagree_btn:
                finish();
                break;
            case R.id.agree_btn:
                // Both values go out in one commit. If the package lookup fails, only the
                // first-start flag is saved. commit is synchronous, so the values are stored
                // before the guide screen starts.
                editor.putBoolean("first_start", false);
                try {
                    PackageInfo info = getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                    int versionCode = info.versionCode;
                    editor.putInt("versionCode", versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("isfrom_statement", true);
                intent.setClass(this, Guide1Activity.class);
                startActivity(intent);
                finish();
                break;
            default:
            	break;
        }

    }

    // 判断网络是否连接
    private boolean isNetworkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo[] netWorkInfos = manager
                .getAllNetworkInfo();
        if (netWorkInfos != null) {
            // Returns true as soon as any listed network is CONNECTED; a null or empty array gives
            // false.
            for (int i = 0; i < netWorkInfos.length; i++) {
                NetworkInfo.State state = netWorkInfos[i].getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through web history and consumes the key; with no history it finishes and
        // still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()){
                webView.goBack();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}

package com.ixtanix.together.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.WebShareWidget;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * In-app browser. Opens "web_view_url" under "web_view_title" (or the page's own title); with a
 * "web_view_share_url" the share button opens WebShareWidget for that link. together:// links in
 * the page go through URLJumpHelper; the register link opens LoginActivity, whose
 * "com.ddtapp.together.webview.jump" broadcast after the login reloads the page.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    protected WebView webView;
    protected TextView tv_title;
    private WebShareWidget shareWidget;
    private String title;
    private String shareUrl;
    private Tencent mTencent;
    private BroadcastReceiver jumpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webView.reload();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_web_view);
        webView = (WebView) findViewById(R.id.web);
        tv_title = (TextView) findViewById(R.id.tv_title);
        shareWidget = (WebShareWidget) findViewById(R.id.share_widget);
        title = getIntent().getStringExtra("web_view_title");
        shareUrl = getIntent().getStringExtra("web_view_share_url");
        tv_title.setText(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("together://m.app.example/ykgotoregister?") || url.contains("together://a/ykgotoregister?")) {
                    startActivity(new Intent(activityContext, LoginActivity.class).putExtra("webview", true));
                } else if (url.contains("together://")) {
                    URLJumpHelper.jump(activityContext, url.replaceAll("m.app.example", "a"), "");
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (StringUtils.isEmpty(title)) {
                    title = pageTitle;
                    tv_title.setText(pageTitle);
                }
            }
        });
        if (!StringUtils.isEmpty(shareUrl)) {
            findViewById(R.id.share).setVisibility(View.VISIBLE);
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            shareWidget.setActivity(this, WebShareWidget.SHARE_TYPE_RECIPE, new OnClickInterface() {
                @Override
                public void result(Object object) {
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("targetUrl", shareUrl);
                    mTencent.shareToQQ(WebViewActivity.this, params, new IUiListener() {
                        public void onComplete(Object o) { }
                        public void onError(UiError uiError) { }
                        public void onCancel() { }
                    });
                }
            });
        }
        registerReceiver(jumpReceiver, new IntentFilter("com.ddtapp.together.webview.jump"));
        webView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                shareWidget.setDataBean(shareUrl, title);
                shareWidget.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(jumpReceiver);
    }
}

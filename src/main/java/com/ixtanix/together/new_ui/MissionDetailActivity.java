/*
 * Shows one mission passed in the launching intent: title, description, condition, progress,
 * dates, two images, an embedded web page and a claim-state badge. onCreate reads the MissionBean
 * first, because every later step reads it. The WebView is set up before setData loads the
 * mission's URL into it. The custom WebViewClient sorts each link: app-scheme links go to the
 * login screen or URLJumpHelper, one http host and tel: links go to outside apps, and all other
 * links load in the same WebView.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MissionBean;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class MissionDetailActivity extends BaseActivity{
    @ViewInject(id = R.id.web)
    private WebView webView;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_content)
    private TextView tv_content;
    @ViewInject(id = R.id.tv_times)
    private TextView tv_times;
    @ViewInject(id = R.id.tv_tiaojian)
    private TextView tv_tiaojian;
    @ViewInject(id = R.id.tv_time)
    private TextView tv_time;
    @ViewInject(id = R.id.img_pic)
    private ImageView img_pic;
    @ViewInject(id = R.id.img_mission_photo1)
    private RoundedImageView img_mission_photo1;
    @ViewInject(id = R.id.progressBar1)
    private ProgressBar progressBar;
    @ViewInject(id = R.id.img_lingqu)
    private ImageView img_lingqu;
    @ViewInject(id = R.id.lay_mission_state)
    private LinearLayout lay_mission_state;
    private MissionBean missionBean;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mission_detail);
        // The mission arrives as a Serializable MissionBean under the "mission" extra; the title
        // and setData both read from it.
        missionBean = (MissionBean) getIntent().getSerializableExtra("mission");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_title.setText(missionBean.title);
        initWebView();
        setData();
    }

    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The client is installed before setData calls loadUrl, so links followed inside the
        // loaded page pass through it.
        MyWebViewClient myclient = new MyWebViewClient();
        webView.setWebViewClient(myclient);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("----------------------shouldOverrideUrlLoading 。。 url:" + url);
            // A register link in either host form opens LoginActivity for a result with the
            // "webview" flag, and this screen stays open.
            if (url != null && (url.contains("together://m.app.example/ykgotoregister?") || url.contains("together://a/ykgotoregister?"))) {
                Intent intent = new Intent(activityContext, LoginActivity.class);
                intent.putExtra("webview", true);
                startActivityForResult(intent, 0);
            } else if (url != null && url.contains("together://")) {
                // Any other app-scheme link has its long host name replaced by the short host "a"
                // before URLJumpHelper handles it.
                URLJumpHelper.jump(MissionDetailActivity.this, url.replaceAll("m.app.example", "a"), "");
            } else if (url.contains("http://h.huajiao.com/")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                finish();
            } else if (url.startsWith("tel:")) {
                // tel: links are passed through ACTION_VIEW to an app that can handle them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MissionDetailActivity.this.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            // Each branch returns true, so the WebView never navigates by itself; ordinary links
            // load only through the explicit loadUrl call.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }

    private void setData(){
        tv_content.setText(missionBean.desc);
        tv_tiaojian.setText("条件：" + missionBean.condition);
        // Progress reads current/count, so a mission with current 3 and count 5 shows 3/5.
        tv_times.setText("进度：" + missionBean.current + "/" + missionBean.count + "次");
        tv_time.setText("时间：" +missionBean.start_date + "至" + missionBean.end_date);
        if (!StringUtils.isEmpty(missionBean.pic)) {
            GlideUtil.loadImageView(App.app, missionBean.pic, img_pic);
        }
        if (!StringUtils.isEmpty(missionBean.icon)) {
            GlideUtil.loadImageView(App.app, missionBean.icon, img_mission_photo1);
        }
        if (!StringUtils.isEmpty(missionBean.url)) {
            webView.loadUrl(missionBean.url);
        }
        // The bar shows current out of count, so current 3 and count 5 fills three fifths of it.
        progressBar.setSecondaryProgress(missionBean.current);
        progressBar.setProgress(missionBean.current);
        progressBar.setMax(missionBean.count);
        // Status 1 and 3 hide the badge, 2 shows the claimed icon and 4 the unclaimed icon; any
        // other value leaves the layout's default visibility and image.
        if (missionBean.status == 1) {
            lay_mission_state.setVisibility(View.GONE);
        } else if (missionBean.status == 2) {//已领取
            lay_mission_state.setVisibility(View.VISIBLE);
            img_lingqu.setImageResource(R.mipmap.icon_mission_yilingqu);
        } else if (missionBean.status == 3) {
            lay_mission_state.setVisibility(View.GONE);
        } else if (missionBean.status == 4) {//未领取
            lay_mission_state.setVisibility(View.VISIBLE);
            img_lingqu.setImageResource(R.mipmap.icon_mission_weilingqu);
        }
    }
}

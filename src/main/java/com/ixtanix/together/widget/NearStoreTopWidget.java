/*
 * Header for a store detail page that shows either a banner image or an HTML block in a WebView,
 * plus name, verified badge, per-person price, address and phone numbers. onFinishInflate finds
 * the views and fixes the banner height from the device width. refreshView then fills everything
 * from a StoreDetailBean, and its url argument decides between the image and the WebView. The
 * reload, resume and pause helpers each just reload the WebView.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

public class NearStoreTopWidget extends LinearLayout {
    private int imgHeight;
    private TextView perPrice;
    private TextView telphone;
    private TextView address;
    private TextView name;
    private ImageView img;
    private ImageView verify;
    private WebView webView;
    public NearStoreTopWidget(Context context) {
        super(context);
    }

    public NearStoreTopWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearStoreTopWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The banner keeps a 720:332 ratio against the screen width; on a 1080 px wide screen the
        // height is 1080/720*332 = 498 px, truncated to int.
        imgHeight = (int)((float)Device.getInstance(App.app).getDeviceWidth()/720f*332f);
        img = (ImageView) findViewById(R.id.img);
        // Replaces the image's layout params, so any height given in the layout XML is overridden;
        // the cast assumes the parent is a LinearLayout.
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,imgHeight);
        img.setLayoutParams(lp);
        name = (TextView) findViewById(R.id.name);
        perPrice = (TextView) findViewById(R.id.price);
        verify = (ImageView) findViewById(R.id.verify_icon);
        address = (TextView)findViewById(R.id.address);
        telphone = (TextView)findViewById(R.id.telphone);
        webView = (WebView)findViewById(R.id.webview);
    }

    public void setWidth(int width){
    }

    public void reloadWebView(){
        webView.reload();
    }

    public void onResumeWebView(){
        webView.reload();
    }

    public void onPauseWebView(){
        webView.reload();
    }

    public void refreshView(Activity activity, StoreDetailBean bean,String url){
        // Clearing the drawable when there is no image URL keeps an earlier store's picture from
        // staying on screen.
        if(TextUtils.isEmpty(bean.iu)){
            img.setImageDrawable(null);
        }else{
            GlideUtil.loadImageView(getContext(),bean.iu,img);
        }
        name.setText(bean.n);
        // Only ve == 1 shows the verified badge; any other value hides it.
        if(bean.ve==1){
            verify.setVisibility(View.VISIBLE);
        }else{
            verify.setVisibility(View.GONE);
        }

        // A price of zero or below leaves the text empty instead of showing a zero average.
        if(bean.pc>0)
            perPrice.setText("人均："+bean.pc);
        else
            perPrice.setText("");

        if(TextUtils.isEmpty(bean.lo)){
            address.setVisibility(GONE);
        }else{
            address.setVisibility(VISIBLE);
            address.setText("地址："+bean.lo);
        }

        // Each phone number is appended after the label with a trailing space, so two numbers A
        // and B give "电话:A B ".
        if(bean.tes.isEmpty()){
            telphone.setVisibility(View.GONE);
        }else{
            telphone.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("电话:");
            for (int i = 0; i < bean.tes.size(); i++) {
                builder.append(bean.tes.get(i).te + " ");
            }
            telphone.setText(builder);
        }
        // An empty url means no HTML header: the banner shows and the WebView is hidden; otherwise
        // the reverse.
        if(StringUtils.isEmpty(url)){
            webView.setVisibility(GONE);
            img.setVisibility(VISIBLE);
        }else{
            img.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
            WebChromeClient wvcc = new WebChromeClient();
            webView.setWebChromeClient(wvcc);

            // Wide viewport with overview mode scales the content to fit the view's width;
            // JavaScript and plugins are then enabled for the loaded content.
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // The url string is passed as the HTML data with no base URL, so it is rendered as
            // markup rather than fetched as an address.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            Logger.d("topUrl",url);

        }


    }

}

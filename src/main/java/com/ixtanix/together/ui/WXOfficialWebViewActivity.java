package com.ixtanix.together.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.together.R;

/**
 * A WeChat article ("web_view_url") in the in-app browser, titled with the account
 * ("wxofficial_title") above its author ("wxofficial_name").
 */
public class WXOfficialWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("web_view_title", getIntent().getStringExtra("wxofficial_title"));
        super.onCreate(savedInstanceState);
        TextView name = (TextView) findViewById(R.id.tv_sub_title);
        name.setText(getIntent().getStringExtra("wxofficial_name"));
        name.setVisibility(View.VISIBLE);
    }
}

package com.ixtanix.together.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtanix.api.DamaiWebAPI;

/**
 * "我要加盟": the franchise application page, shown in the in-app browser beside the about, help
 * and feedback pages of SettingActivity. The app has no server call of its own for it: the page
 * comes from the server the HOST setting names.
 */
public class MyOpenStoreActivity extends WebViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("web_view_url", DamaiWebAPI.HOST + "/page/joinus").putExtra("web_view_title", "我要加盟");
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the a_help_set_bast layout and does nothing else.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;

public class HelpSetBastActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_help_set_bast);
    }
}

/*
 * Shows the tools screen. Its only button opens GramsCalculatorActivity, so this activity just
 * links to that one calculator.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;

public class TogetherLittleTools extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tools);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activityContext, GramsCalculatorActivity.class));
            }
        });
    }
}

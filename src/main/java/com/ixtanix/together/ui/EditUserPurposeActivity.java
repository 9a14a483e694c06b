/*
 * Lets the user edit their manifesto text, starting from the "user_manifesto" intent extra, and
 * saves it from the save menu item. While typing, a counter shows the length as "n/45" and a clear
 * button appears. A trimmed, non-empty text is sent to the server. On success it is saved through
 * UserInfoInstance, the server message is shown and the screen closes. Failures show a toast
 * instead. Callbacks are posted to a Handler and dropped once the activity is destroyed. onDestroy
 * cancels the request and clears pending posts.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.user.UserInfoInstance;

public class EditUserPurposeActivity extends BaseActivity {
    private EditText purpose;
    private Protocol protocol;
    private String sUserPurpose = "";
    private Handler handler = new Handler();
    private TextView number;
    private View clearView;

    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_purpose);
        try {
            // Any exception while reading the extra is only logged, and initView still runs with
            // the text read so far.
            sUserPurpose = getIntent().getStringExtra("user_manifesto");
        } catch (Exception e) {
            Logger.w(e);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (submit()) {
                    saveUserPurpose();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels any request still running before starting one, so at most one callback sequence is
     * active. The trimmed field text is then sent.
     */
    private void saveUserPurpose() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = DamaiWebAPI.userSetmanifesto(App.app, purpose.getText().toString().trim());
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {
                    public void run() {
                        // Posted work checks isDestroy first, so nothing runs after the activity
                        // ends. Any exception here is logged rather than thrown.
                        try {
                            if (isDestroy) {
                                return;
                            }
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean rpb = (DamaiBaseBean) bean;
                            /**
                             * 保存用户宣言到sp
                             */
                            UserInfoInstance.getInstance(App.app).saveUserManifesto(App.app,
                                    purpose.getText().toString().trim());
                            TogetherCommon.showToast(activityContext, rpb.msg, Toast.LENGTH_SHORT);
                            finish();
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            TogetherCommon.dimissProgres();
                            // Server errors arriving as WebAPIException show their message. Any
                            // other failure shows the IOExceptionPoint string.
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(activityContext, getResources().getString(R.string
                                        .IOExceptionPoint), Toast.LENGTH_SHORT);
                            }
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the views and sets the starting text last. The watcher uses number and clearView, so
     * both must be found before purpose.setText runs.
     */
    private void initView() {
        purpose = (EditText) findViewById(R.id.purpose);
        purpose.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the untrimmed length, so "ab " reads "3/45". An empty field
                // hides the counter and the clear button.
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                    number.setVisibility(View.VISIBLE);
                    number.setText(s.length() + "/45");
                } else {
                    number.setVisibility(View.GONE);
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        number = (TextView) findViewById(R.id.number);
        clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purpose.setText("");
            }
        });
        // setText fires the watcher, which sets the counter and clear button for the starting
        // text. The cursor is then moved to the end.
        purpose.setText(sUserPurpose);
        purpose.setSelection(purpose.getText().toString().length());
    }


    /**
     * Rejects text that is empty after trimming, with a toast, and returns whether saving may go
     * ahead.
     */
    private boolean submit() {
        // validate
        String purposeS = purpose.getText().toString().trim();
        if (TextUtils.isEmpty(purposeS)) {
            TogetherCommon.showToast(this, "内容不能为空", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
}

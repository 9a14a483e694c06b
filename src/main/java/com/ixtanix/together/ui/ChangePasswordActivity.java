/*
 * Lets the user change their password with two fields, each with a clear button that shows only
 * while the field holds text. A confirm button checks that both fields are non-empty, MD5-hashes
 * the trimmed values and sends them through DamaiWebAPI.changePassword. The request's callbacks
 * are posted back through the activity's Handler, so the UI is touched on the main thread. The
 * protocol field holds one request at a time: a new confirm cancels the previous request, and
 * onDestroy cancels it and drops any queued callbacks.
 */
package com.ixtanix.together.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Tools;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.TogetherCommon;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Old and new password inputs; submit validates their trimmed text, and that same trimmed text
     * is hashed before sending.
     */
    private EditText oPassword, nPassword;
    private TextView confirm;

    private View clearNewPwd, clearOldPwd;

    private Protocol protocol;

    /**
     * Created with the activity on the main thread, so runnables posted from the network callbacks
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_chang_password);
        initView();
    }

    private void initView() {
        clearNewPwd = findViewById(R.id.clear_new_password);
        clearNewPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nPassword is assigned further down in initView and is set before any click can
                // arrive; emptying the field fires its TextWatcher, which hides this button again.
                nPassword.setText("");
            }
        });
        clearOldPwd = findViewById(R.id.clear_old_password);
        clearOldPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oPassword.setText("");
            }
        });

        oPassword = (EditText) findViewById(R.id.old_password);
        oPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field is non-empty. The check uses the
                // untrimmed text, so a field holding only spaces still shows it.
                if (s.toString().length() > 0)
                    clearOldPwd.setVisibility(View.VISIBLE);
                else
                    clearOldPwd.setVisibility(View.GONE);
            }
        });

        nPassword = (EditText) findViewById(R.id.new_password);
        nPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    clearNewPwd.setVisibility(View.VISIBLE);
                else
                    clearNewPwd.setVisibility(View.GONE);
            }
        });

        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either trimmed field is empty, submit shows a toast and returns false, and no
                // request is sent. Otherwise both values are hashed with the same trimming submit
                // checked, e.g. " abc " is sent as the MD5 of "abc".
                if (submit()) {
                    changePassword(Tools.MD5encode(oPassword.getText().toString().trim()), Tools.MD5encode(nPassword.getText().toString().trim()));
                }
            }
        });
    }

    private void changePassword(String oldP, String newP) {
        TogetherCommon.showProgress(activityContext);
        // Cancels any earlier request, so repeated taps leave only the newest one able to report
        // back.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = DamaiWebAPI.changePassword(App.app, oldP, newP);
        // The response is parsed as DamaiBaseBean; its msg is shown whatever the outcome, and the
        // screen then closes.
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI work if the activity was destroyed between the response and
                        // this runnable running.
                        if (!isDestroy) {
                            DamaiBaseBean bean = (DamaiBaseBean) o;
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the progress is dismissed and the screen stays open so the
                        // user can try again.
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Returns true only when both trimmed fields hold text. The old password is checked first, so
     * only one toast shows when both are empty.
     */
    private boolean submit() {
        String number = oPassword.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        String password = nPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here and clearing the handler's queue keeps a late response from touching the
        // views of the destroyed activity.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

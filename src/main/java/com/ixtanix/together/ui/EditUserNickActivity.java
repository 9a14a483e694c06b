/*
 * Lets the user edit their nickname, starting from the "user_nick" intent extra, and saves it from
 * the toolbar's save item. A trimmed, non-empty nick is sent to the server. On success it is
 * stored through UserInfoInstance, the server's message is shown and the screen closes. Failures
 * show a toast and keep the screen open. Protocol callbacks are posted to a Handler and skipped
 * once the activity is destroyed. onDestroy cancels the request and clears the posts.
 */
package com.ixtanix.together.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class EditUserNickActivity extends BaseActivity {

    private EditText userNick;
    private Protocol protocol;
    private String sUserNick = "";
    private Handler handler = new Handler();
    private InputMethodManager imm;
    private View clearView;
    /**
     * The Toolbar here is not found in onCreate with findViewById; it is used right after
     * setContentView, so it must already be set by then.
     */
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_user_nick);
        Intent intent = getIntent();
        if (intent != null) {
            sUserNick = intent.getStringExtra("user_nick");
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        initView();
    }

    /**
     * The clear button appears only while the field has text, and tapping it empties the field.
     */
    private void initView() {
        userNick = (EditText) findViewById(R.id.user_nick);
        userNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // clearView must be found before setText below. setText fires afterTextChanged, which
        // reads clearView.
        clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNick.setText("");
            }
        });
        // Setting the starting text here also sets the clear button's first visibility through the
        // watcher. The cursor is then put at the end.
        userNick.setText(sUserNick);
        userNick.setSelection(userNick.getText().toString().length());
        userNick.setFocusable(true);
        userNick.setFocusableInTouchMode(true);
    }


    /**
     * Returns false and shows a toast when the trimmed nick is empty. Spaces-only input counts as
     * empty.
     */
    private boolean submit() {
        // validate
        String nick = userNick.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            TogetherCommon.showToast(this, "nick不能为空", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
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
            // Saving runs only after submit passes. The item is still passed to super.
            case R.id.action_save:
                if (submit()) {
                    saveUserNick();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows progress and cancels any earlier request, so only one save callback can arrive. Then
     * it sends the trimmed field text.
     */
    private void saveUserNick() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = DamaiWebAPI.userSetNickName(App.app, userNick.getText().toString().trim());
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // isDestroy guards work posted after the activity ends. It ends early
                        // without dismissing the progress.
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        DamaiBaseBean rpb = (DamaiBaseBean) bean;
                        /**
                         * 保存用户昵称到sp
                         */
                        UserInfoInstance.getInstance(App.app).saveUserNick(App.app,
                                userNick.getText().toString().trim());
                        TogetherCommon.showToast(activityContext, rpb.msg, Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        // A WebAPIException shows its own message. Any other failure shows the
                        // string resource IOExceptionPoint.
                        if (e instanceof WebAPIException) {

                            TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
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
}

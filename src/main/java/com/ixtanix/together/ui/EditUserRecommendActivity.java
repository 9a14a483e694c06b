/*
 * Lets the user edit a recommender nickname and send it to the server. onCreate reads the starting
 * text from the "user_nick" extra, and initView fills the EditText and wires a clear button whose
 * visibility follows whether the field has text. Choosing the save menu item runs submit as a
 * non-empty check before saveUserNick sends the trimmed text. The network callbacks are posted to
 * the main-thread handler; on success the activity returns RESULT_OK with the text under
 * "user_recommend" and finishes. The protocol and handler fields are shared with onDestroy, which
 * cancels the request and drops pending posts.
 */
package com.ixtanix.together.ui;

import android.app.Activity;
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

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class EditUserRecommendActivity extends BaseActivity {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    private EditText userNick;
    private View clearView;

    private InputMethodManager imm;

    /**
     * Holds the initial nickname taken from the launching intent; it is only read once, when
     * initView fills the field.
     */
    private String sUserNick = "";

    /**
     * Keeps the in-flight save request so that a new save or onDestroy can cancel it.
     */
    private Protocol protocol;
    /**
     * Built on the thread that creates the activity, so posted runnables run on the main thread
     * and may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_user_recommend);
        Intent intent = getIntent();
        if (intent != null) {
            sUserNick = intent.getStringExtra("user_nick");
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clears the toolbar title before installing the toolbar as the action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        initView();
    }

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
                // Shows the clear button only while the field has at least one character;
                // INVISIBLE keeps its layout space, so the field does not shift.
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNick.setText("");
            }
        });

        // Setting the text fires afterTextChanged, so clearView must already be assigned above or
        // the watcher would use a null field.
        userNick.setText(sUserNick);
        // Puts the cursor after the prefilled text, e.g. "Tom" places it at offset 3.
        userNick.setSelection(userNick.getText().toString().length());
        userNick.setFocusable(true);
        userNick.setFocusableInTouchMode(true);
    }

    /**
     * Passes only when the trimmed text is non-empty; input "   " trims to "", shows an error
     * toast and returns false.
     */
    private boolean submit() {
        String nick = userNick.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            TogetherCommon.showToast(this, "推荐人不能为空", Toast.LENGTH_SHORT);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The request is only sent when submit passes; either way the event still falls through to
        // the superclass.
        if (item.getItemId() == R.id.action_save) {
            if (submit()) {
                saveUserNick();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveUserNick() {
        // The progress indicator is dismissed in whichever callback runs, but only while the
        // activity is not destroyed.
        TogetherCommon.showProgress(activityContext);
        // Cancels any earlier save so repeated taps leave a single live callback.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.userRecommend(App.app, userNick.getText().toString().trim());
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean result) {
                // Posting moves the result onto the main thread, and onDestroy's
                // removeCallbacksAndMessages discards it if it has not run yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean damaiBaseBean = (DamaiBaseBean) result;
                            TogetherCommon.showToast(activityContext, damaiBaseBean.msg, Toast.LENGTH_SHORT);
                            // Returns the field's current trimmed text to the caller, not a value
                            // from the server reply.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("user_recommend", userNick.getText().toString().trim()));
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
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // Server-side WebAPIException messages are shown as they are; any
                            // other failure gets the generic string resource.
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the request and clearing the handler together keep both result paths from
        // running after destroy.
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

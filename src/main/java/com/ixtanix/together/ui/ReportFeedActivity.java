/*
 * Lets the user type report text into a field prefilled from the "user_manifesto" intent extra,
 * with a clear button and a live "n/300" character counter. The confirm menu item runs submit(),
 * which only checks that the trimmed text is not empty. When the text is not empty, the activity
 * shows the "已举报" toast and finishes. A Protocol field and a Handler are used by the network code
 * in saveUserPurpose, and onDestroy releases both so no pending request or posted callback
 * outlives the screen.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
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
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class ReportFeedActivity extends BaseActivity {

	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;

	private EditText purpose;
	private View clearView;
	private TextView number;

	private Protocol protocol;
	/**
	 * Keeps "" only if reading the extra throws; a missing extra makes getStringExtra return null,
	 * which replaces this default.
	 */
	private String sUserPurpose = "";
	/**
	 * Created with the activity on the main thread, so runnables posted from protocol callbacks
	 * run there; onDestroy drops any still queued.
	 */
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_report_detail);

		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		// A failure to read the extra is logged and ignored, so the screen still opens with
		// whatever sUserPurpose holds.
		try {
			sUserPurpose = getIntent().getStringExtra("user_manifesto");
		} catch (Exception e) {
			Logger.w(e);
		}

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a running request from delivering to this finished activity, and
		// removing all handler messages drops results already posted but not yet run.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_confirm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_confirm:
				// On empty text submit() has already shown its own toast and the screen stays
				// open; either way the event is then passed on to super.
				if (submit()) {
					TogetherCommon.showToast(this, "已举报", 0);
					finish();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveUserPurpose() {
		TogetherCommon.showProgress(activityContext);
		// A new save replaces any request still in flight, so only the latest request can reach
		// the callbacks below.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = DamaiWebAPI.userSetmanifesto(App.app, purpose.getText().toString().trim());
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Skips all UI work once the activity is destroyed, since its views
							// and progress dialog would belong to a dead window.
							if (isDestroy) {
								return;
							}
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							UserInfoInstance.getInstance(App.app).saveUserManifesto(App.app,
									purpose.getText().toString().trim());
							TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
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
					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							TogetherCommon.dimissProgres();
							// A WebAPIException's message is shown as it is; any other failure
							// shows the generic IOExceptionPoint string.
							if (e instanceof WebAPIException) {
								TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
							} else {
								TogetherCommon.showToast(activityContext,
										getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
							}
						} catch (Resources.NotFoundException e1) {
							Logger.w(e1);
						}
					}
				});
			}
		});
	}

	private void initView() {
		purpose = (EditText) findViewById(R.id.purpose);
		// The watcher is added before the text is set at the end of initView, so
		// setText(sUserPurpose) fires it and the counter and clear button match the prefilled
		// text.
		purpose.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {

				// Example: after 12 characters the counter reads "12/300". When the field is
				// emptied the clear button is hidden, but the counter stays visible showing
				// "0/300".
				if (arg0.length() > 0) {
					clearView.setVisibility(View.VISIBLE);
					number.setVisibility(View.VISIBLE);
					number.setText(arg0.length() + "/300");
				} else {
					clearView.setVisibility(View.INVISIBLE);
					number.setText("0/300");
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

		purpose.setText(sUserPurpose);
		// Moves the cursor past the last character so typing continues after the prefilled text.
		purpose.setSelection(purpose.getText().toString().length());
	}

	private boolean submit() {

		// Trimming means input made only of spaces counts as empty and is rejected with the
		// "内容不能为空" toast.
		String purposeS = purpose.getText().toString().trim();
		if (TextUtils.isEmpty(purposeS)) {
			TogetherCommon.showToast(this, "内容不能为空", 0);
			return false;
		}
		return true;
	}

}

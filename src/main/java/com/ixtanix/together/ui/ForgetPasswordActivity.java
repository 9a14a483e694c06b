/*
 * Runs the forgotten-password screen: the user enters a phone number, asks for a verification
 * code, then submits a new password with that code. Two web requests are involved, and each keeps
 * its Protocol handle in a field. Starting a request again cancels the one still running, and
 * onDestroy cancels both. Result callbacks are posted through one Handler, and onDestroy clears
 * that Handler first, so late results cannot show toasts or finish a destroyed activity. A
 * successful reset shows the server's message and closes the screen.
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
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.util.Tools;

public class ForgetPasswordActivity extends BaseActivity {
	private View clearPasswordView;
	private View clearPhoneView;

	private EditText phoneNumber;
	private EditText password;
	private EditText verifyCode;
	private TextView getVerify;
	private TextView confirm;

	/**
	 * These handles are kept so that a repeat tap cancels the earlier request of the same kind,
	 * and so that onDestroy can cancel whatever is still pending.
	 */
	private Protocol restPasswordProtocol;
	private Protocol getVerifyCodeProtocol;
	/**
	 * This Handler is created while the activity is constructed, so it is bound to the main
	 * thread; every network callback below posts its UI work through it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_forget_password);
		initView();
	}

	private void initView() {
		clearPasswordView = findViewById(R.id.clear_password);
		clearPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});

		clearPhoneView = findViewById(R.id.clear_phone);
		clearPhoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumber.setText("");
			}
		});

		phoneNumber = (EditText) findViewById(R.id.phone_number);
		phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear button is shown only while its field holds text, so an empty field
				// never offers a clear action.
				if (s.toString().length() > 0) {
					clearPhoneView.setVisibility(View.VISIBLE);
				} else {
					clearPhoneView.setVisibility(View.GONE);
				}
			}
		});

		password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					clearPasswordView.setVisibility(View.VISIBLE);
				} else {
					clearPasswordView.setVisibility(View.GONE);
				}
			}
		});

		verifyCode = (EditText) findViewById(R.id.verify_code);

		getVerify = (TextView) findViewById(R.id.get_verify);
		confirm = (TextView) findViewById(R.id.confirm);

		getVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canGetVerfyCode()) {
					// The number is trimmed the same way canGetVerfyCode trimmed it, so the value
					// checked and the value sent are the same.
					getCaptcha(phoneNumber.getEditableText().toString().trim());
				}
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canSubmit()) {
					// All three values are trimmed to match the checks in canSubmit, and the
					// password is passed through Tools.MD5encode before it is sent.
					restPassword(phoneNumber.getText().toString().trim(),
							Tools.MD5encode(password.getText().toString().trim()),
							verifyCode.getText().toString().trim());
				}
			}
		});

	}

	private void restPassword(String mobile, String password, String verifyCode) {
		TogetherCommon.showProgress(activityContext);
		// A second tap while a reset is pending cancels the earlier request, so only the newest
		// request's callbacks drive the UI.
		if (this.restPasswordProtocol != null) {
			this.restPasswordProtocol.cancel();
			this.restPasswordProtocol = null;
		}
		this.restPasswordProtocol = DamaiWebAPI.restPassword(App.app, mobile, password, verifyCode);
		this.restPasswordProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(final Bean data) {
				// UI work is posted to the main-thread handler instead of being done inside the
				// callback.
				handler.post(new Runnable() {

					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						DamaiBaseBean bean = (DamaiBaseBean) data;
						TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
						// Any onResult closes the screen after showing the server's msg text.
						finish();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TogetherCommon.dimissProgres();

						// A WebAPIException carries a server-side message, so that message is
						// shown as is; any other exception shows the generic IOExceptionPoint
						// string.
						if (e instanceof WebAPIException) {
							TogetherCommon
									.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
						} else {
							TogetherCommon
									.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
						}
					}

				});
			}
		});
	}

	protected void getCaptcha(String phoneContent) {
		TogetherCommon.showProgress(activityContext);
		if (getVerifyCodeProtocol != null) {
			getVerifyCodeProtocol.cancel();
			getVerifyCodeProtocol = null;
		}
		getVerifyCodeProtocol = DamaiWebAPI.resetVerifyCode(App.app, phoneContent);
		getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(Bean data) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// On success the code request only hides the progress dialog; the user
						// then types the received code into verifyCode.
						TogetherCommon.dimissProgres();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TogetherCommon.dimissProgres();

						if (e instanceof WebAPIException) {
							TogetherCommon
									.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
						} else {
							TogetherCommon
									.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
						}

					}
				});
			}

		});
	}

	/**
	 * Only the phone field is required before a code is requested; an empty or all-space entry
	 * shows a prompt and returns false.
	 */
	private boolean canGetVerfyCode() {
		String number = phoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			TogetherCommon.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * The fields are checked in order: phone, then new password, then code. Only the first empty
	 * one is reported.
	 */
	private boolean canSubmit() {
		String number = phoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			TogetherCommon.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
			return false;
		}

		String passwordS = password.getText().toString().trim();
		if (TextUtils.isEmpty(passwordS)) {
			TogetherCommon.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
			return false;
		}

		String code = verifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			TogetherCommon.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending posted runnables are removed before the requests are cancelled, so a result that
		// already arrived cannot call finish or show a toast after destruction.
		handler.removeCallbacksAndMessages(null);
		if (restPasswordProtocol != null) {
			restPasswordProtocol.cancel();
			restPasswordProtocol = null;
		}

		if (getVerifyCodeProtocol != null) {
			getVerifyCodeProtocol.cancel();
			getVerifyCodeProtocol = null;
		}
	}
}

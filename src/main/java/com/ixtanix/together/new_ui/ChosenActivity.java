/*
 * Shows one ChosenBean, passed in the intent under "chosen", in a ChosenFragment with a title bar,
 * a back button and a QQ share flow. onCreate reads the bean, sets the title and wires the share
 * widgets before adding the fragment. Sharing runs from the share button through the
 * ClubShareWidget callback to shareToQQ. QQ reports back via onActivityResult into
 * qqShareListener, which on success calls getMissionShare.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.widget.ClubShareWidget;
import com.ixtanix.together.widget.SavePicShareWidget;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ChosenActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.title)
	private TextView tv_title;
	private BaseFragment fragments;
	private ChosenBean bean;
	/**
	 * These are static, so each new ChosenActivity overwrites them with its own widgets; they are
	 * cleared when the activity whose widgets they hold is destroyed.
	 */
	public static ClubShareWidget shareWidget;
	public static SavePicShareWidget savePicShareWidget;
	private Tencent mTencent;
	private BaseUiListener qqShareListener = new BaseUiListener();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chosen);

		// The extra is required: if it is missing, bean is null and the setText below throws.
		bean = (ChosenBean) getIntent().getSerializableExtra("chosen");

		tv_title.setText(bean.content);
		initView();
		showFragment();
	}

	@Override
	protected void onDestroy() {
		// The widgets are compared by reference, so a newer activity's widgets already stored in
		// the statics are left in place.
		if (shareWidget == findViewById(R.id.share_widget)) {
			shareWidget = null;
		}
		if (savePicShareWidget == findViewById(R.id.share_pic)) {
			savePicShareWidget = null;
		}
		super.onDestroy();
	}

	private void initView() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		shareWidget = (ClubShareWidget) findViewById(R.id.share_widget);
		// This widget callback is the only place in this class that calls shareToQQ.
		shareWidget.setActivity(this, 1, new OnClickInterface() {
			@Override
			public void result(Object object) {
				shareToQQ();
			}
		});
		shareWidget.setDataBean(bean);
		// Both widgets start hidden; btn_share1 shows the share widget on demand.
		shareWidget.setVisibility(View.GONE);

		savePicShareWidget = (SavePicShareWidget) findViewById(R.id.share_pic);
		savePicShareWidget.setVisibility(View.GONE);
	}

	private void shareToQQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// Reads the static ChosenFragment.bean rather than this activity's bean, so that field
		// must be non-null when sharing. The title joins the bean's title and content with a
		// space.
		params.putString("title", ChosenFragment.bean.title + " " + ChosenFragment.bean.content);
		params.putString("summary", ChosenFragment.bean.subContent);
		params.putString("targetUrl", "http://m.bakery.example/beginer/cook?id=" + ChosenFragment.bean.id);
		params.putString("imageUrl", ChosenFragment.bean.cover);
		params.putString("appName", "一块烘焙");
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object o) {
			// On success, passes the root view and "other" to getMissionShare before logging the
			// SDK response.
			getMissionShare(findViewById(R.id.root), "other");
			Logger.d("share", "分享成功：" + o.toString());
		}

		@Override
		public void onError(UiError uiError) {
			Logger.d("share", "分享出错：" + uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			Logger.d("share", "取消分享");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back
			case R.id.btn_back1:
				finish();
				break;
			case R.id.btn_share1:
				shareWidget.show();
				break;
		}
	}

	private void showFragment() {
		try {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			BaseFragment f = null;
			try {
				// The fragment's tag is its class's simple name, so an instance already held by
				// the fragment manager is reused instead of being added a second time.
				f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(ChosenFragment.class.getSimpleName());
			} catch (Exception e) {
				Logger.w(e);
			}
			if (null == f) {
				fragments = new ChosenFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("chosen", bean);
				bundle.putBoolean("isHome", false);
				fragments.setArguments(bundle);
				f = fragments;
				transaction.add(R.id.fragment_container, f, f.getClass().getSimpleName());
			} else {
				fragments = f;
			}
			transaction.show(f);
			f.showFragment();

			try {
				// commit throws once the activity's state has been saved; the fallback still
				// applies the change, but the change may be lost on restore.
				transaction.commit();
			} catch (Exception e) {
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each result to the Tencent SDK, which passes share outcomes to qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		// QQ share request / result codes
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}
}

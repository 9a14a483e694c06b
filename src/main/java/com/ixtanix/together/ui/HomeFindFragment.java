/*
 * Hosts a home tab of entry buttons: city, category, dish set, search and tools. Each opens its
 * own activity through a single click handler. Search is gated on login, and if the user is not
 * logged in the host activity's login prompt is shown instead.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.user.UserInfoInstance;

public class HomeFindFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container's layout params are not applied
		// to the root view.
		View rootView = inflater.inflate(R.layout.f_home_find, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void showFragment() {

	}

	private void initView(View rootView) { 
		rootView.findViewById(R.id.dish_set).setOnClickListener(this);
		rootView.findViewById(R.id.category).setOnClickListener(this);
		rootView.findViewById(R.id.seek).setOnClickListener(this);
		rootView.findViewById(R.id.city).setOnClickListener(this);
		rootView.findViewById(R.id.tools).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
			super.onResume();
		}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; any id not listed here does nothing.
		switch (v.getId()) {
			case R.id.city:
				startActivity(new Intent(App.app, FindCityActivity.class));
				break;
			case R.id.category:
				startActivity(new Intent(App.app, CategoryAllActivity.class));
				break;
			case R.id.dish_set:
				startActivity(new Intent(App.app, DishSetActivity.class));
				break;
			case R.id.seek:
				// Search opens only for a logged-in user; otherwise the click is handed to the
				// host BaseActivity's onLoginClick with the need_login message, so the host must
				// be a BaseActivity.
				if (UserInfoInstance.getInstance(App.app).hasLogin()) {
					startActivity(new Intent(App.app, SeekRecipesActivity.class));
				} else {
					((BaseActivity) getActivity()).onLoginClick(getString(R.string.need_login));
				}
				break;
			case R.id.tools:
				startActivity(new Intent(App.app, TogetherLittleTools.class));
				break;
		}
	}
}

/*
 * Activity that only delegates onCreate to BaseActivity and adds no behaviour of its own.
 */
package com.ixtanix.together.beacon;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtanix.together.BaseActivity;

public class BeaconActivity extends BaseActivity {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

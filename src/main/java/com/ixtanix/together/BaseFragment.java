package com.ixtanix.together;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ddtapp.treyo.afinal.FinalActivity;

/**
 * Base of the app's tab fragments: fills @ViewInject fields from the fragment's view and tells
 * late network answers that the fragment is gone.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isDestroy;

    /** Called by the host each time it brings this fragment to the front. */
    public abstract void showFragment();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FinalActivity.initInjectedView(this, view);
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }
}

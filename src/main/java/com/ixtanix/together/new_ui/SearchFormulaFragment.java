/*
 * A fragment that only inflates the f_search_formula layout and returns it; it loads no data, and
 * showFragment does nothing.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;

public class SearchFormulaFragment extends BaseFragment {
    @Override
    public void showFragment() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.f_search_formula, null);
        return rootView;
    }
}

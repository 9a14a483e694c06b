/*
 * Search page fragment whose showFragment hook does nothing.
 */
package com.ixtanix.together.new_ui;

import com.ixtanix.together.BaseFragment;

public class HomeSearchFragment extends BaseFragment {
    @Override
    public void showFragment() {

    }
}

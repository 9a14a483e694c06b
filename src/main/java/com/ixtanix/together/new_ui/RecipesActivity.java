/*
 * Hosts one HomeRecipeFragment in R.id.fragment_container. showFragment reuses the fragment the
 * manager already holds under the class's simple name, or adds a new one under that tag, then
 * shows it and calls its showFragment before committing.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.ui.HomeRecipeFragment;

public class RecipesActivity extends BaseActivity {
    private BaseFragment fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe);
        showFragment();

    }

    private void showFragment() {
        try {
            FragmentTransaction tasction = this.getSupportFragmentManager().beginTransaction();// 开启一个事务
            BaseFragment f = null;
            try {
                // Finds a fragment restored by the fragment manager; on a fresh start f stays
                // null.
                f = (BaseFragment) this.getSupportFragmentManager().findFragmentByTag(HomeRecipeFragment.class.getSimpleName());
            } catch (Exception e) {
                Logger.w(e);
            }

            if (f == null) {//得到要显示的fragment,显示，添加
                fragments = new HomeRecipeFragment();
                f = fragments;
                // The tag is the same simple name used for the lookup, so a recreated activity
                // finds this instance instead of adding a second one.
                tasction.add(R.id.fragment_container, f, fragments.getClass().getSimpleName());
            } else {
                fragments = f;
            }

            tasction.show(f);
            f.showFragment();
            try {
                // commit throws once state has been saved, and then the same transaction is
                // committed allowing state loss.
                tasction.commit();
            } catch (Exception e1) {
                tasction.commitAllowingStateLoss();
            }

        } catch (Exception ex) {
            // Any other failure while building or showing the fragment is only logged, leaving the
            // container empty.
            Logger.w(ex);
        }
    }
}

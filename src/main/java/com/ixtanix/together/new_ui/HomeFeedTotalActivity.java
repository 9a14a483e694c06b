/*
 * Hosts a HomeFeedTotalFragment for the id and title read from a VIEW intent's URI query. The
 * fragment is created with that id and added under its class's simple name, unless the fragment
 * manager already holds one under that tag, in which case that one is reused.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;

public class HomeFeedTotalActivity extends BaseActivity {

    /**
     * Taken from the URI's id parameter; it stays null when the intent is not a VIEW intent, and
     * is still passed to the fragment.
     */
    private String no;
    private BaseFragment fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_shootingpoint);
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("android.intent.action.VIEW")) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    no = uri.getQueryParameter("id");
                    String title = uri.getQueryParameter("title");
                    getSupportActionBar().setTitle(title);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        }
        showFragment();
    }

    private void showFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            BaseFragment fragment = null;
            try {
                // Finds a fragment restored by the fragment manager, if any.
                // fragment stays null on the first call and a new one is created.
                fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(HomeFeedTotalFragment.class.getSimpleName());
            } catch (Exception e) {
                Logger.w(e);
            }
            if (fragment == null) {
                fragments = HomeFeedTotalFragment.newInstance(activityContext,no);
                fragment = fragments;
                // The tag is the class's simple name, the same key that the lookup above searches
                // for.
                ft.add(R.id.fragment_container, fragment, fragment.getClass()
                        .getSimpleName());
            } else {
                fragments = fragment;
            }
            ft.show(fragment);
            // Called on both a new and a found fragment, so the fragment's own showFragment logic
            // runs on every creation.
            fragment.showFragment();
            try {
                // If commit throws, the transaction is committed again with state loss allowed.
                ft.commit();
            } catch (Exception e) {
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any other failure while setting up the fragment is logged, leaving the container
            // empty.
            Logger.w(e);
        }
    }
}

/*
 * Shows a HomeHelpTotalFragment in one container, taking an id and a title from the query of a
 * VIEW intent's URI. onCreate parses the URI and sets the action bar title. showFragment then
 * reuses the fragment found by its class-name tag, or adds a new one built with the parsed id,
 * shows it, calls its showFragment and commits.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;

public class HomeHelpTotalActivity extends BaseActivity
{
    private BaseFragment fragments;

    /**
     * Value of the "id" query parameter; stays null when the activity is not opened by an
     * ACTION_VIEW URI, and is passed to newInstance.
     */
    private String no;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_powerpoint);

        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                try
                {
                    // A missing parameter gives null. Any exception here is only logged, leaving
                    // no and title as far as they were set.
                    no = uri.getQueryParameter("id");
                    title = uri.getQueryParameter("title");
                    getSupportActionBar().setTitle(title);
                    Logger.d("title",title);
                }catch(Exception e)
                {
                    Logger.w(e);
                }

            }
        }


        // Runs whether or not a URI was parsed, so the fragment may be built with a null id.
        showFragment();
    }

    private void showFragment()
    {
        try
        {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            BaseFragment fragment = null;

            try
            {
                // Looks up a fragment already held by the manager. Any exception is logged and a
                // new fragment is created below.
                fragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(HomeHelpTotalFragment.class.getSimpleName());
            }catch(Exception e)
            {
                Logger.w(e);
            }


            if(fragment == null)
            {
                fragments = HomeHelpTotalFragment
                        .newInstance(activityContext,no);

                fragment = fragments;

                // The tag is the class's simple name, the same tag searched above, so a fragment
                // restored after recreation is reused instead of added twice.
                transaction.add(R.id.fragment_container, fragment,
                        fragment.getClass().getSimpleName());

            }else
            {
                fragments = fragment;
            }

            transaction.show(fragment);

            fragment.showFragment();
            try
            {
                // commit throws once the activity state is saved; the fallback commits anyway,
                // accepting that the change may be lost on restore.
                transaction.commit();
            }catch(Exception e)
            {
                transaction.commitAllowingStateLoss();
            }
        }catch(Exception e)
        {
            Logger.w(e);
        }
    }
}

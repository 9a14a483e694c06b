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

/**
 * Hosts one ShootingFragment, or a PowerPointFragment for a together://a/makeskill link. When
 * opened by an ACTION_VIEW link, the link's "id" query parameter
 * is passed to the fragment and its "title" becomes the action bar title.
 */
public class ShootingPointActivity extends BaseActivity {
    private BaseFragment fragments;
    private String no;
    private boolean makeSkill;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_shootingpoint);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    try {
                        no = data.getQueryParameter("id");
                        makeSkill = "/makeskill".equals(data.getPath());
                        String title = data.getQueryParameter("title");
                        // A failure reading the link or setting the title is only logged, and the
                        // screen still opens with whatever no was read.
                        getSupportActionBar().setTitle(title);
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }
        }
        showFragment();

    }

    private void showFragment() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            BaseFragment f = null;
            try {
                // Looks up a fragment restored by the fragment manager; if none exists, f stays
                // null, which leads to creating a new fragment.
                f = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag((makeSkill ? PowerPointFragment.class : ShootingFragment.class).getSimpleName());
            } catch (Exception e) {
                Logger.w(e);
            }
            if (f == null) {
                fragments = makeSkill ? PowerPointFragment.newInstance(activityContext, no) : ShootingFragment.newInstance(activityContext, no);
                f = fragments;
                // The tag is the class's simple name, the same key the lookup above searches for.
                transaction.add(R.id.fragment_container, f, f.getClass().getSimpleName());
            } else {
                fragments = f;
            }
            transaction.show(f);
            f.showFragment();
            try {
                // commit throws once the activity state has been saved. The fallback still applies
                // the transaction, accepting that it may be lost on restore.
                transaction.commit();
            } catch (Exception e) {
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }
}

/*
 * Displays one of five fixed link images in a single ImageView, chosen by the "position" integer
 * in the fragment arguments.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;

public class LinkFragment extends BaseFragment {
    private int position = 0;
    private ImageView img;

    public LinkFragment() {

    }

    @Override
    public void showFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.f_link,null);
        // Arguments must be set before the view is created; a missing "position" key defaults to
        // 0, the first image.
        position = getArguments().getInt("position", 0);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        img = (ImageView) rootView.findViewById(R.id.link_img);
        // Positions 0 to 4 map to link_01 through link_05; any other value leaves the image view
        // as the layout defines it.
        if (position == 0) {
            img.setImageResource(R.mipmap.link_01);
        } else if (position == 1) {
            img.setImageResource(R.mipmap.link_02);
        } else if (position == 2) {
            img.setImageResource(R.mipmap.link_03);
        } else if (position == 3) {
            img.setImageResource(R.mipmap.link_04);
        } else if (position == 4) {
            img.setImageResource(R.mipmap.link_05);
        }
    }
}

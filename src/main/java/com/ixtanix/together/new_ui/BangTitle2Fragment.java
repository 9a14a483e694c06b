/*
 * Shows the group description from the "desc" argument. A null, empty or literal "null" value is
 * shown as empty text.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.util.StringUtils;

/***
 * 帮派主页 头部的 帮派信息
 */
public class BangTitle2Fragment extends Fragment{
   private TextView tv_desc;
    private View rooView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rooView = inflater.inflate(R.layout.v_bang_title2, null);
        tv_desc = (TextView) rooView.findViewById(R.id.bang_title_desc);
        // Arguments must be set before the view is created, or this throws.
        String desc = getArguments().getString("desc");
        // The literal string "null" is treated like a missing description.
        if (!StringUtils.isEmpty(desc)&&!desc.equals("null")){
            tv_desc.setText(desc);
        }else {
            tv_desc.setText("");
        }
        return rooView;
    }
}

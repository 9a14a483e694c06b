/*
 * Renders one badge page. It reads the BadgeBean stored under the "badge" argument and writes its
 * title into two text views, along with its condition and profit text. It picks the image from lvR
 * using the bean's id. The fragment must be created with that argument set, as BadgeActivity's
 * adapter does before returning it.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.BadgeBean;

public class BadgeFragment extends Fragment {
    private View rootView;
    private TextView tv_name, tv_name1;
    private TextView tv_quanyi;
    private TextView tv_tiaojian;
    private ImageView img;
    private BadgeBean bean;
    /**
     * One image per badge, indexed by bean id; id 0 gives the first entry and id 11 the last. An
     * id outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private int[] lvR = {R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9, R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_badge, null);
        // Read before init, because init dereferences bean to fill every view.
        bean = (BadgeBean) getArguments().getSerializable("badge");
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_name1 = (TextView) rootView.findViewById(R.id.badge_tv_name);
        tv_quanyi = (TextView) rootView.findViewById(R.id.badge_tv_quanyi);
        tv_tiaojian = (TextView) rootView.findViewById(R.id.badge_tv_condition);
        img = (ImageView) rootView.findViewById(R.id.badge_img);

        tv_name.setText(bean.getTitle());
        tv_name1.setText(bean.getTitle());
        tv_tiaojian.setText(bean.getCond());
        tv_quanyi.setText(bean.getProfit());
        // The bean id picks the image, so ids must stay aligned with the array order.
        img.setImageResource(lvR[bean.getId()]);

    }
}

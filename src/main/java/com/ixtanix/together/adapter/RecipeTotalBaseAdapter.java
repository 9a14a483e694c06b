/*
 * Gives a ViewPager endless pages by cycling through a fixed list of prebuilt views, mapping each
 * position onto that list by modulo. isViewFromObject matches by identity because instantiateItem
 * returns the view itself. getView separately builds a group page with a title and up to four
 * covers; tapping it opens RecipeTotalActivity with the whole group passed as the extra "list".
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TotalBean;
import com.ixtanix.together.new_ui.RecipeTotalActivity;
import com.ixtanix.together.util.glide.GlideUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipeTotalBaseAdapter extends PagerAdapter {
    /**
     * Prebuilt pages that are handed out again in a cycle, so one view can be asked for at several
     * positions.
     */
    private List<View> listviews;
    private Context context;
    private ArrayList<ArrayList<TotalBean>> totalBeanArrayList;

    public RecipeTotalBaseAdapter(Context context, ArrayList<ArrayList<TotalBean>> totalBeanArrayList, List<View> listviews) {
        this.listviews = listviews;
        this.context = context;
        this.totalBeanArrayList = totalBeanArrayList;
    }

    @Override
    public int getCount() {
        // A near-endless count; positions wrap onto listviews and totalBeanArrayList, so neither
        // may be empty.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, and with few views the same one is asked for at nearby
        // positions, so it is detached first. With 3 views, position 4 reuses view 1.
        if (listviews.get(position % listviews.size()).getParent() != null)
            ((ViewPager) listviews.get(position % listviews.size()).getParent()).removeView(listviews.get(position % listviews.size()));

        ((ViewPager) container).addView(listviews.get(position % listviews.size()), 0);
        return listviews.get(position % listviews.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.w_recipe_total, null);
            viewHolder = new ViewHolder();
            viewHolder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
            viewHolder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
            viewHolder.img_3 = (ImageView) convertView.findViewById(R.id.img_3);
            viewHolder.img_4 = (ImageView) convertView.findViewById(R.id.img_4);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Wraps the position onto a group: with 2 groups, position 5 gives index 1. Every group
        // needs at least one bean for get(0).
        final int index = position % totalBeanArrayList.size();
        viewHolder.tv_title.setText(totalBeanArrayList.get(index).get(0).t);
        // Loads as many of the four slots as there are beans, up to four, so a group of 2 fills
        // img_1 and img_2.
        if (totalBeanArrayList.get(index).size() < 2)
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(0).co, viewHolder.img_1);
        else if (totalBeanArrayList.get(index).size() < 3) {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(0).co, viewHolder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(1).co, viewHolder.img_2);
        } else if (totalBeanArrayList.get(index).size() < 4) {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(0).co, viewHolder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(1).co, viewHolder.img_2);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(2).co, viewHolder.img_3);
        } else {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(0).co, viewHolder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(1).co, viewHolder.img_2);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(2).co, viewHolder.img_3);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(3).co, viewHolder.img_4);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, RecipeTotalActivity.class);
                // The group is sent as the extra "list"; the cast works because ArrayList
                // implements Serializable.
                intent.putExtra("list", (Serializable) totalBeanArrayList.get(index));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the title and four image views of a page inflated in getView.
     */
    public class ViewHolder {
        public ImageView img_1;
        public ImageView img_2;
        public ImageView img_3;
        public ImageView img_4;
        public TextView tv_title;
    }
}

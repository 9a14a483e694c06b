/*
 * Gives a pager pages that seem endless. getCount reports Integer.MAX_VALUE and getView maps each
 * position onto the groups list by modulo, reusing inflated pages through a ViewHolder stored as
 * the view tag. Group 0 is a fixed discussion page with up to nine cover images, and tapping it
 * opens DiscussReciepResultActivity with a fixed search key. Every other group shows its first
 * bean's title and up to four covers, and tapping it opens RecipeTotalActivity with that bean's
 * cid and title. The groups list must not be empty, since it is the modulo divisor.
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TotalBean;
import com.ixtanix.together.new_ui.DiscussReciepResultActivity;
import com.ixtanix.together.new_ui.RecipeTotalActivity;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

public class RecipeTotalAdapter extends RecyclingPagerAdapter {

    private Context context;
    /**
     * One inner list per page; each bean's co is a cover image, and for groups after 0 the first
     * bean also supplies title t and cid.
     */
    private ArrayList<ArrayList<TotalBean>> totalBeanArrayList;

    public RecipeTotalAdapter(Context context, ArrayList<ArrayList<TotalBean>> totalBeanArrayList) {
        this.context = context;
        this.totalBeanArrayList = totalBeanArrayList;

    }

    @Override
    public int getCount() {
        // A near-endless count lets the pager scroll without a visible end, while getView wraps
        // positions back onto the real groups.
        return Integer.MAX_VALUE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        // Views are looked up once at inflation and kept in the tag, so a recycled page reuses the
        // same holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.w_recipe_total, null);
            viewHolder = new ViewHolder();
            viewHolder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
            viewHolder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
            viewHolder.img_3 = (ImageView) convertView.findViewById(R.id.img_3);
            viewHolder.img_4 = (ImageView) convertView.findViewById(R.id.img_4);
            viewHolder.img_5 = (ImageView) convertView.findViewById(R.id.img_5);
            viewHolder.img_6 = (ImageView) convertView.findViewById(R.id.img_6);
            viewHolder.img_7 = (ImageView) convertView.findViewById(R.id.img_7);
            viewHolder.img_8 = (ImageView) convertView.findViewById(R.id.img_8);
            viewHolder.img_9 = (ImageView) convertView.findViewById(R.id.img_9);
            viewHolder.lay_newest = (LinearLayout) convertView.findViewById(R.id.lay_newest);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Wraps the huge position onto a real group: with 3 groups, position 7 gives index 1 and
        // position 9 gives index 0. It is final so the click listener below can capture it.
        final int index = position % totalBeanArrayList.size();
        if (index == 0) {
            viewHolder.tv_title.setText("大家都在讨论的食谱");
            // Group 0 reshows lay_newest, img_5 and img_6, because a recycled page may come from
            // the other branch, which hid them.
            viewHolder.lay_newest.setVisibility(View.VISIBLE);
            viewHolder.img_5.setVisibility(View.VISIBLE);
            viewHolder.img_6.setVisibility(View.VISIBLE);
            // Beans map to slots out of order: 0 and 1 go to img_1 and img_2, 2 to img_5, 3 and 4
            // to img_3 and img_4, 5 to img_6, and 6 to 8 to img_7 through img_9. With four beans,
            // img_1, img_2, img_5 and img_3 load and the other five are cleared.
            if (totalBeanArrayList.get(index).size() > 0)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(0).co, viewHolder.img_1);
            else viewHolder.img_1.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 1)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(1).co, viewHolder.img_2);
            else viewHolder.img_2.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 2)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(2).co, viewHolder.img_5);
            else viewHolder.img_5.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 3)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(3).co, viewHolder.img_3);
            else viewHolder.img_3.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 4)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(4).co, viewHolder.img_4);
            else viewHolder.img_4.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 5)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(5).co, viewHolder.img_6);
            else viewHolder.img_6.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 6)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(6).co, viewHolder.img_7);
            else viewHolder.img_7.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 7)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(7).co, viewHolder.img_8);
            else viewHolder.img_8.setImageDrawable(null);
            if (totalBeanArrayList.get(index).size() > 8)
                GlideUtil.loadImageView(App.app, totalBeanArrayList.get(index).get(8).co, viewHolder.img_9);
            else viewHolder.img_9.setImageDrawable(null);
            // The listener is replaced on every bind, so a recycled page opens its new group
            // rather than its old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, DiscussReciepResultActivity.class);
                    intent.putExtra("search_key", "大家都在讨论的食谱");
                    context.startActivity(intent);
                }
            });
        } else {
            // Hides the extra slots used only by group 0.
            viewHolder.lay_newest.setVisibility(View.GONE);
            viewHolder.img_5.setVisibility(View.GONE);
            viewHolder.img_6.setVisibility(View.GONE);
            // Reads get(0), so every group after 0 needs at least one bean.
            viewHolder.tv_title.setText(totalBeanArrayList.get(index).get(0).t);
            // Clears img_2 to img_4 first so a recycled page keeps no old covers; the branches
            // below then fill as many as there are beans, so a group of 3 loads img_1 to img_3 and
            // leaves img_4 empty.
            viewHolder.img_2.setImageDrawable(null);
            viewHolder.img_3.setImageDrawable(null);
            viewHolder.img_4.setImageDrawable(null);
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
                    // Passes the first bean's cid and title, read when tapped, to the activity.
                    intent.putExtra("cid", totalBeanArrayList.get(index).get(0).cid);
                    intent.putExtra("title", totalBeanArrayList.get(index).get(0).t);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the looked-up child views of one inflated page so getView does not search for them
     * again on reuse.
     */
    public class ViewHolder {
        public ImageView img_1;
        public ImageView img_2;
        public ImageView img_3;
        public ImageView img_4;
        public ImageView img_5;
        public ImageView img_6;
        public ImageView img_7;
        public ImageView img_8;
        public ImageView img_9;
        public LinearLayout lay_newest;
        public TextView tv_title;
    }
}

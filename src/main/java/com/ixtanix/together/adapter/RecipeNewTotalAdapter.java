/*
 * Builds row views for a list of collections, where each collection is a list of TotalBean
 * entries; it follows the list adapter pattern without extending any adapter class. Each view
 * shows the title of the collection's first entry and up to four images taken from the co field of
 * its first four entries. Clicking a view opens RecipeTotalActivity and passes the whole
 * collection as the "list" extra. Positions wrap around the list size, so callers can ask for
 * indexes past the count.
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TotalBean;
import com.ixtanix.together.new_ui.RecipeTotalActivity;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

public class RecipeNewTotalAdapter {
    private LayoutInflater mInflater;
    /**
     * Each inner list is one collection. getView reads element 0 of it, so an inner list must not
     * be empty.
     */
    private ArrayList<ArrayList<TotalBean>> totalBeanArrayList;
    private Context context;

    public RecipeNewTotalAdapter(Context context, ArrayList<ArrayList<TotalBean>> totalBeanArrayList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.totalBeanArrayList = totalBeanArrayList;
    }


    public int getCount() {
        return totalBeanArrayList.size();
    }

    public Object getItem(int position) {
        return totalBeanArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView img_1;
        public ImageView img_2;
        public ImageView img_3;
        public ImageView img_4;
        public TextView tv_title;
    }

    /**
     * Reuses the holder tagged on a recycled view, or inflates a new view and tags a new holder on
     * it.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.w_recipe_total, null);
            holder = new ViewHolder();
            holder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
            holder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
            holder.img_3 = (ImageView) convertView.findViewById(R.id.img_3);
            holder.img_4 = (ImageView) convertView.findViewById(R.id.img_4);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The index wraps by modulo; for example, with 3 collections, index 7 shows collection 1.
        // An empty outer list makes this throw ArithmeticException.
        final int position=index %totalBeanArrayList.size();
        holder.tv_title.setText(totalBeanArrayList.get(position).get(0).t);
        // Slots 2 to 4 are cleared first, so a recycled view keeps no images from an earlier,
        // larger collection. Slot 1 is reloaded in every branch.
        holder.img_2.setImageDrawable(null);
        holder.img_3.setImageDrawable(null);
        holder.img_4.setImageDrawable(null);
        // One image is loaded per entry, up to four. Size 1 fills slot 1, size 2 fills slots 1 and
        // 2, size 3 fills slots 1 to 3, and size 4 or more fills all four slots and ignores the
        // remaining entries.
        if (totalBeanArrayList.get(position).size() < 2) {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(0).co, holder.img_1);
        } else if (totalBeanArrayList.get(position).size() < 3) {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(0).co, holder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(1).co, holder.img_2);
        } else if (totalBeanArrayList.get(position).size() < 4) {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(0).co, holder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(1).co, holder.img_2);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(2).co, holder.img_3);
        } else {
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(0).co, holder.img_1);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(1).co, holder.img_2);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(2).co, holder.img_3);
            GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).get(3).co, holder.img_4);
        }

        // A new listener is set on each bind, capturing the wrapped position, so a click opens the
        // collection this view currently shows. The ArrayList is passed through the Serializable
        // overload of putExtra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, RecipeTotalActivity.class);
                intent.putExtra("list", totalBeanArrayList.get(position));
                context.startActivity(intent);
            }
        });

        // Every view gets a fixed size of 500 by 700 pixels in LinearLayout params, which replaces
        // whatever size the inflated layout had.
        convertView.setLayoutParams(new LinearLayout.LayoutParams(500, 700));
        return convertView;
    }
}

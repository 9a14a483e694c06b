/*
 * Adapts a category list for a popup ListView, with an extra all-categories row placed ahead of
 * the categories.
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.together.bean.CategorysBean;

/**
 * The category filter of a popup list: row 0 is "全部", row n is the category bean.cs[n - 1].
 */
public class PopUpWindowAdapter extends BaseAdapter {
    private Context context;
    private CategorysBean bean;

    public PopUpWindowAdapter(Context context, CategorysBean bean) {
        this.context = context;
        this.bean = bean;
    }

    @Override
    public int getCount() {
        // One more than the number of categories, to make room for the leading row.
        return bean.cs.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no bean, so callers get null there; row 3 gives cs.get(2).
        return position == 0 ? null : bean.cs.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // Converts 12 dp to pixels, so it is 24 px at density 2.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // A recycled view can come from any row, so the text is set every time.
        view.setText(position == 0 ? "全部" : bean.cs.get(position - 1).n);
        return view;
    }
}

/*
 * Shows a paid order: creation time, total, discount and subtotal, plus one list row per order
 * item through the inner PayAdapter. Money fields arrive as strings in hundredths and are
 * converted to doubles and divided by 100 for display. refresh does nothing for a null order;
 * otherwise it builds a fresh adapter on each call, so the list follows the latest bean.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.OrderBean;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.widget.listview.AutoHighListView;

public class PayInfoWidget extends LinearLayout {

    private TextView tv_payTime;
    private TextView pay_tv_amount;
    private TextView pay_tv_youhui;
    private TextView pay_tv_money;
    private AutoHighListView listView;

    public PayInfoWidget(Context context) {
        super(context);
    }

    public PayInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayInfoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_payTime = (TextView) findViewById(R.id.pay_tv_time);
        pay_tv_amount = (TextView) findViewById(R.id.pay_tv_amount);
        pay_tv_youhui = (TextView) findViewById(R.id.pay_tv_youhui);
        pay_tv_money = (TextView) findViewById(R.id.pay_tv_money);
        listView = (AutoHighListView) findViewById(R.id.pay_list);
    }

    public void refresh(com.ixtanix.together.bean.OrderBean orderBean) {
          if (orderBean != null) {
              tv_payTime.setText(orderBean.creat_time);
              pay_tv_amount.setText("\u00a5" + StringUtils.toDouble(orderBean.total,0.0) / 100d);
              pay_tv_youhui.setText(StringUtils.toDouble(orderBean.discount,0.0) / 100d +"");
              pay_tv_money.setText(StringUtils.toDouble(orderBean.subtotal,0.0) / 100d+"");

              // A new adapter per refresh instead of swapping data inside the old one; the adapter
              // keeps a reference to this order bean.
              PayAdapter adapter = new PayAdapter(getContext(), orderBean);
              listView.setAdapter(adapter);


          }
    }

    /**
     * Adapter over orderBean.items; each position doubles as the item id.
     */
    public class PayAdapter extends BaseAdapter {

        private OrderBean orderBean;
        private Context context;

        public PayAdapter(Context context,OrderBean orderBean) {
            this.context = context;
            this.orderBean = orderBean;
        }


        @Override
        public int getCount() {
            return orderBean.items.size();
        }

        @Override
        public Object getItem(int position) {
            return orderBean.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // View holder pattern: the row is inflated and its four TextViews cached in the tag
            // only once, then reused when the list recycles the view.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout_ attributes of the row's root are not
                // applied against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_list_item, null);
                holder.tv_money = (TextView) convertView.findViewById(R.id.money);
                holder.tv_count = (TextView) convertView.findViewById(R.id.count);
                holder.tv_price = (TextView) convertView.findViewById(R.id.price);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(orderBean.items.get(position).name);
            holder.tv_price.setText(StringUtils.toDouble(orderBean.items.get(position).price,0.0) / 100d + "");
            holder.tv_count.setText(orderBean.items.get(position).qty);
            // The line amount is quantity times unit price, then divided by 100: qty "3" and price
            // "250" give 3*250/100 = 7.5.
            holder.tv_money.setText(StringUtils.toDouble(orderBean.items.get(position).qty,0.0)
                    *
                    StringUtils.toDouble(orderBean.items.get(position).price,0.0)/ 100d + "");
            return convertView;
        }
    }
    /**
     * Holds the TextViews of one list row so getView avoids repeated findViewById calls.
     */
    public class ViewHolder {
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_count;
        private TextView tv_money;
    }

}

/*
 * Fills one consumption-record row from a VipConsumeBean. refresh may run only after inflation has
 * bound the fields. It sets the name and date, then picks the amount text, colors and arrow
 * visibility from the sign of cv. One scheme applies when moneyType is "2" and another otherwise.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.VipConsumesBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.StringUtils;

public class VipCardItemWidget extends LinearLayout{
    /**
     * Bound in onFinishInflate; refresh dereferences them without checks.
     */
    private TextView tv_shopName,tv_date,tv_money,tv_money_dao,tv_rmb;
    private ImageView img_toRight;

    private OnClickInterface onClickInterface;

    public VipCardItemWidget(Context context) {
        super(context);
    }

    public VipCardItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipCardItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_shopName = (TextView) findViewById(R.id.tv_shop_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_money = (TextView) findViewById(R.id.tv_shop_amount);
        tv_money_dao = (TextView) findViewById(R.id.tv_shop_amount_dao);
        img_toRight = (ImageView) findViewById(R.id.to_right);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);

    }
    /**
     * moneyType must be non-null, since equals is called on it.
     */
    public void refresh(final Activity context, final VipConsumesBean.VipConsumeBean bean, String moneyType){
        tv_shopName.setText(bean.sname);
        tv_date.setText(bean.wc);
        if (moneyType.equals("2")){
            // cv is parsed with 0 as the fallback. Example: cv "-5" shows "-5" in the e05251 color
            // with the arrow visible. cv "12.5" shows "+12.5" in the 2ec366 color, with the arrow
            // invisible but still taking space.
            if (StringUtils.toDouble(bean.cv,0)<0){
                tv_money.setText(bean.cv);
                tv_money.setTextColor(context.getResources().getColor(R.color.text_e05251));
                tv_money_dao.setTextColor(context.getResources().getColor(R.color.text_e05251));
                tv_rmb.setTextColor(context.getResources().getColor(R.color.text_e05251));
                img_toRight.setVisibility(VISIBLE);
            }else if (StringUtils.toDouble(bean.cv,0)>0){
                tv_money.setText("+"+bean.cv);
                tv_money.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                tv_money_dao.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                tv_rmb.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                img_toRight.setVisibility(INVISIBLE);
            }else {
                // Zero or unparseable shows "0" in green with the arrow hidden.
                tv_money.setText("0");
                tv_money.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                tv_money_dao.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                tv_rmb.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                img_toRight.setVisibility(INVISIBLE);
            }
            // tv_rmb is recolored above but always hidden here.
            tv_rmb.setVisibility(GONE);

        }else {
            // Colors are the reverse of the "2" branch. cv "3" shows "+3" in e05251, while zero,
            // negative or unparseable values show cv unchanged in 2ec366.
            if (StringUtils.toDouble(bean.cv,0)>0){
                tv_money.setText("+"+bean.cv);
                tv_money.setTextColor(context.getResources().getColor(R.color.text_e05251));
            }else {
                tv_money.setTextColor(context.getResources().getColor(R.color.text_2ec366));
                tv_money.setText(bean.cv);
            }
            // The secondary amount is cleared, and the arrow and rmb label are removed from the
            // layout entirely.
            tv_money_dao.setText("");
            img_toRight.setVisibility(GONE);
            tv_rmb.setVisibility(GONE);

        }
    }
}

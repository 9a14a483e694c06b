/*
 * Renders one coupon card from a CouponBean into child views found after inflation. setCoupon
 * picks a colour scheme from the coupon type and a layout from the where argument. Branches 1 and
 * 2 are the two shown colour schemes; all others use green. For where 3 the card shows a get
 * button whose tap passes the coupon to the callback registered through ClickInterface. Each
 * branch only updates the views it names, so views it skips keep whatever state an earlier call
 * left them in.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.CouponBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.FormatNum;

/**
 * Constructors do no work; all child references are filled in initView after inflation.
 */
public class CouponWidget extends RelativeLayout {
    private TextView tv_couponType;
    private CustomTextView tv_coupon_line1;
    private TextView tv_coupon_line2;
    private TextView tv_coupon_line3;
    private TextView tv_coupon_createTime;
    private TextView tv_coupon_endTime;
    private LinearLayout lay_couponTop;
    private ImageView img_line;

    /**
     * Group holding the get button and its tip, shown only for where 3 when the coupon has not
     * been sent.
     */
    private LinearLayout lay_hasnoGet;
    private TextView tv_hasGet;
    private TextView tv_toGet;
    private TextView tv_getTips;
    private OnClickInterface onClickInterface;

    public CouponWidget(Context context) {
        super(context);
    }

    public CouponWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only once inflation finishes, so lookups must run here rather than in a
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        tv_couponType = (TextView) findViewById(R.id.tv_coupon_type);
        tv_coupon_line1 = (CustomTextView) findViewById(R.id.tv_coupon_line1);
        tv_coupon_line2 = (TextView) findViewById(R.id.tv_coupon_line2);
        tv_coupon_line3 = (TextView) findViewById(R.id.tv_coupon_line3);
        tv_coupon_endTime = (TextView) findViewById(R.id.tv_coupon_endTime);
        tv_coupon_createTime = (TextView) findViewById(R.id.tv_coupon_createTime);
        lay_couponTop = (LinearLayout) findViewById(R.id.lay_couponTop);
        img_line = (ImageView) findViewById(R.id.img_point_line);
        lay_hasnoGet = (LinearLayout) findViewById(R.id.lay_hasnoGet);
        tv_hasGet = (TextView) findViewById(R.id.tv_hasGetCoupon);
        tv_toGet = (TextView) findViewById(R.id.tv_getCoupon);
        tv_getTips = (TextView) findViewById(R.id.tv_couponGetTips);
    }

    /**
     * Register this before setCoupon is used with where 3, because the get button's handler calls
     * onClickInterface with no null check.
     */
    public void ClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * coupon.type must be non-null; for where 3 coupon.has_send must be too, since equals is
     * called on both. A where value outside 1 to 4 sets only the type label, colours and the first
     * two text lines.
     */
    public void setCoupon(final CouponBean coupon, int where, boolean isAtten) {
        String couponType = coupon.type;
        // Type "1" is the only branch using the blue background, label colour and dotted line
        // image.
        if (couponType.equals("1")) {//限 量 满 赠
            tv_couponType.setText(coupon.type_name);
            lay_couponTop.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            tv_couponType.setTextColor(getResources().getColor(R.color.bg_blue));
            img_line.setImageResource(R.mipmap.point_line_blue);
            tv_coupon_line1.setText(coupon.desc);
            tv_coupon_line2.setText(coupon.shop_name);
            // For where 1 both times are shown as raw text with no formatting, and lay_hasnoGet
            // and tv_hasGet are left untouched.
            if (where == 1) {//自己
                tv_coupon_createTime.setText("创建时间：" + coupon.create_time);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_endTime.setText("有效期至：" + coupon.deal_time);
                tv_coupon_line3.setVisibility(GONE);
            } else if (where == 2) {//店铺
                tv_coupon_createTime.setVisibility(GONE);
                tv_coupon_line3.setVisibility(GONE);
                // Appending "000" turns a seconds value into a milliseconds string for FormatNum,
                // e.g. "1500000000" becomes "1500000000000"; only the text before the first space
                // of the result is kept.
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
            } else if (where == 3) {//别人
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_createTime.setVisibility(GONE);
                // Both get-related views are reset first so a reused card starts from a known
                // state before has_send decides.
                lay_hasnoGet.setVisibility(VISIBLE);
                tv_hasGet.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                // Only "0" counts as not yet sent; any other value shows the has-got label
                // instead.
                if (coupon.has_send.equals("0")) {//未领取
                    // isAtten only changes the button and tip text; the click action is the same
                    // in both cases.
                    if (isAtten) {//粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText(" 领取 ");
                        tv_getTips.setText("先领券后用券");

                    } else {//没粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText("关注店铺");
                        tv_getTips.setText("先关注后领券");

                    }
                    // The callback receives the coupon itself, so the caller must use its own
                    // state to tell a get tap from a follow tap.
                    tv_toGet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickInterface.result(coupon);
                        }
                    });

                } else {//已领取
                    // Hides the get group and shows the has-got label in its place.
                    lay_hasnoGet.setVisibility(GONE);
                    tv_hasGet.setVisibility(VISIBLE);
                }
            } else if (where == 4) {
                tv_coupon_line3.setVisibility(VISIBLE);
                tv_coupon_line3.setText("已领取：" + coupon.has_send_amount);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_createTime.setText("创建时间：" + FormatNum.getTimemillisecondtoTime(coupon.create_time + "000").split(" ")[0]);
            }
        } else if (couponType.equals("2")) {//限量设定金额
            tv_couponType.setText(coupon.type_name);
            lay_couponTop.setBackgroundColor(getResources().getColor(R.color.bg_green));
            tv_couponType.setTextColor(getResources().getColor(R.color.bg_green));
            img_line.setImageResource(R.mipmap.point_line_green);
            tv_coupon_line1.setText(coupon.desc);
            tv_coupon_line2.setText(coupon.shop_name);
            // Raw create_time and deal_time text, matching the type "1" handling for where 1.
            if (where == 1) {//自己
                tv_coupon_createTime.setText("创建时间：" + coupon.create_time);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_endTime.setText("有效期至：" + coupon.deal_time);
                tv_coupon_line3.setVisibility(GONE);
            } else if (where == 2) {//店铺
                tv_coupon_createTime.setVisibility(GONE);
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
            } else if (where == 3) {//别人
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_createTime.setVisibility(GONE);
                lay_hasnoGet.setVisibility(VISIBLE);
                tv_hasGet.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                // Same sent-state handling as type "1": "0" shows the get button, any other value
                // the has-got label.
                if (coupon.has_send.equals("0")) {//未领取
                    if (isAtten) {//粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText(" 领取 ");
                        tv_getTips.setText("先领券后用券");

                    } else {//没粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText("关注店铺");
                        tv_getTips.setText("先关注后领券");

                    }
                    tv_toGet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickInterface.result(coupon);
                        }
                    });

                } else {//已领取
                    lay_hasnoGet.setVisibility(GONE);
                    tv_hasGet.setVisibility(VISIBLE);
                }
            } else if (where == 4) {
                // Unlike where 1, where 4 formats create_time and hides nothing, so line3 and the
                // creation time are both visible.
                tv_coupon_line3.setVisibility(VISIBLE);
                tv_coupon_line3.setText("已领取：" + coupon.has_send_amount);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_createTime.setText("创建时间：" + FormatNum.getTimemillisecondtoTime(coupon.create_time + "000").split(" ")[0]);
            }
        } else if (!couponType.equals("5") && !couponType.equals("4")) {//3：现金折扣
            tv_couponType.setText(coupon.type_name);
            lay_couponTop.setBackgroundColor(getResources().getColor(R.color.bg_green));
            tv_couponType.setTextColor(getResources().getColor(R.color.bg_green));
            img_line.setImageResource(R.mipmap.point_line_green);
            tv_coupon_line1.setText(coupon.desc);
            tv_coupon_line2.setText(coupon.shop_name);
            if (where == 1) {//自己
                tv_coupon_createTime.setText("创建时间：" + coupon.create_time);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_endTime.setText("有效期至：" + coupon.deal_time);
                tv_coupon_line3.setVisibility(GONE);
            } else if (where == 2) {//店铺
                tv_coupon_createTime.setVisibility(GONE);
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
            } else if (where == 3) {//别人
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_createTime.setVisibility(GONE);
                lay_hasnoGet.setVisibility(VISIBLE);
                tv_hasGet.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                // Same sent-state rule: only has_send equal to "0" leaves the get button visible.
                if (coupon.has_send.equals("0")) {//未领取
                    if (isAtten) {//粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText(" 领取 ");
                        tv_getTips.setText("先领券后用券");

                    } else {//没粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText("关注店铺");
                        tv_getTips.setText("先关注后领券");

                    }
                    // The listener is replaced on each call with one holding the current coupon,
                    // so the tap always reports the latest bound coupon.
                    tv_toGet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickInterface.result(coupon);
                        }
                    });

                } else {//已领取
                    lay_hasnoGet.setVisibility(GONE);
                    tv_hasGet.setVisibility(VISIBLE);
                }
            } else if (where == 4) {
                tv_coupon_line3.setVisibility(VISIBLE);
                tv_coupon_line3.setText("已领取：" + coupon.has_send_amount);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_createTime.setText("创建时间：" + FormatNum.getTimemillisecondtoTime(coupon.create_time + "000").split(" ")[0]);
            }
        } else {//5：限量定额已用完  4：定金已转换
            tv_couponType.setText(coupon.type_name);
            lay_couponTop.setBackgroundColor(getResources().getColor(R.color.bg_green));
            tv_couponType.setTextColor(getResources().getColor(R.color.bg_green));
            img_line.setImageResource(R.mipmap.point_line_green);
            tv_coupon_line1.setText(coupon.desc);
            tv_coupon_line2.setText(coupon.shop_name);
            // Where 1 again shows unformatted times and hides the third line.
            if (where == 1) {//自己
                tv_coupon_createTime.setText("创建时间：" + coupon.create_time);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_endTime.setText("有效期至：" + coupon.deal_time);
                tv_coupon_line3.setVisibility(GONE);
            } else if (where == 2) {//店铺
                tv_coupon_createTime.setVisibility(GONE);
                tv_coupon_line3.setVisibility(GONE);
                // Only the date part of the formatted deal_time is shown, as in the other where 2
                // branches.
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
            } else if (where == 3) {//别人
                tv_coupon_line3.setVisibility(GONE);
                tv_coupon_createTime.setVisibility(GONE);
                lay_hasnoGet.setVisibility(VISIBLE);
                tv_hasGet.setVisibility(GONE);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                // Sent-state check identical to the other branches; a non-"0" value hides the get
                // group.
                if (coupon.has_send.equals("0")) {//未领取
                    if (isAtten) {//粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText(" 领取 ");
                        tv_getTips.setText("先领券后用券");

                    } else {//没粉过
                        lay_hasnoGet.setVisibility(VISIBLE);
                        tv_toGet.setText("关注店铺");
                        tv_getTips.setText("先关注后领券");

                    }
                    tv_toGet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickInterface.result(coupon);
                        }
                    });

                } else {//已领取
                    lay_hasnoGet.setVisibility(GONE);
                    tv_hasGet.setVisibility(VISIBLE);
                }
            } else if (where == 4) {
                // Third line is shown with the sent amount, followed by formatted expiry and
                // creation dates.
                tv_coupon_line3.setVisibility(VISIBLE);
                tv_coupon_line3.setText("已领取：" + coupon.has_send_amount);
                tv_coupon_endTime.setText("有效期至：" + FormatNum.getTimemillisecondtoTime(coupon.deal_time + "000").split(" ")[0]);
                tv_coupon_createTime.setVisibility(VISIBLE);
                tv_coupon_createTime.setText("创建时间：" + FormatNum.getTimemillisecondtoTime(coupon.create_time + "000").split(" ")[0]);
            }
        }
    }
}

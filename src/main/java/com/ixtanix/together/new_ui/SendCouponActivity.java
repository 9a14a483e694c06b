/*
 * Lets a shop user compose a coupon of one of three types and send it to the server, with a live
 * preview in CouponWidget. The single `couponBean` holds the preview state: each picker, dialog
 * and text watcher edits it and passes it back to the widget. On send, checkInput validates the
 * fields for the current type and stores the parsed values in fields. Then saveCoupon (types "1"
 * and "2") or saveCoupon4 (type "3") starts one request through `protocol`. Its callbacks are
 * posted to the main thread, where they close the activity with result 100 on success or show a
 * toast on failure.
 */
package com.ixtanix.together.new_ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CouponBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.CouponWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.Calendar;

public class SendCouponActivity extends BaseActivity{
    @ViewInject(id = R.id.lay_type)
    private RelativeLayout lay_type;
    @ViewInject(id = R.id.lay_endTime)
    private RelativeLayout lay_endTime;
    @ViewInject(id = R.id.lay_full)
    private RelativeLayout lay_full;
    @ViewInject(id = R.id.tv_typeName)
    private TextView tv_typeName;
    @ViewInject(id = R.id.tv_endTime)
    private TextView tv_endTime;
    /**
     * Built once in initView and reused each time the end-time row is tapped.
     */
    DatePickerDialog dialog;
    @ViewInject(id = R.id.w_coupon)
    private CouponWidget couponWidget;
    @ViewInject(id = R.id.lay_defaultCoupon)
    private LinearLayout lay_defaultCoupon;
    @ViewInject(id = R.id.lay_shareCoupon)
    private LinearLayout lay_shareCoupon;
    @ViewInject(id = R.id.ed_price)
    private EditText ed_price;
    @ViewInject(id = R.id.ed_full)
    private EditText ed_full;
    @ViewInject(id = R.id.ed_coupon_Name)
    private EditText ed_couponName;
    @ViewInject(id = R.id.ed_coupon_count)
    private EditText ed_couponCount;
    @ViewInject(id = R.id.ed_coupon_share_url)
    private EditText ed_couponShareUrl;
    @ViewInject(id = R.id.ed_coupon_get_url)
    private EditText ed_couponGetUrl;
    @ViewInject(id = R.id.ed_coupon_mobi_list)
    private EditText ed_couponMobiList;

    /**
     * The source both for the preview and for the type code and deal_time that are sent.
     */
    private CouponBean couponBean;
    /**
     * Amounts in yuan, set only by checkInput, so checkInput must run before saveCoupon reads
     * them.
     */
    private double price = 0;
    private double allMoney = 0;
    /**
     * These five strings are filled only for type "3" by checkInput and are sent as they are by
     * saveCoupon4.
     */
    private String couponName;
    private String couponCount;
    private String couponShareUrl;
    private String couponGetUrl;
    private String phoneList;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_send_coupon);
        couponBean = new CouponBean();
        initData();
        initView();
    }

    /**
     * Starts as type "1", with a description that has no amounts yet and today's value from
     * FormatNum as create and deal time. This way the preview and the type checks have a valid
     * state before the user touches anything.
     */
    private void initData(){
        couponBean.type = "1";
        couponBean.type_name = "满减";
        couponBean.create_time = FormatNum.getSystemData();
        couponBean.deal_time = FormatNum.getSystemData();
        couponBean.desc = "满元即减元";
        couponBean.shop_name = UserInfoInstance.getInstance(App.app).getN();
        couponWidget.setCoupon(couponBean,1,false);
    }

    private void initView(){
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are zero-based, so 1 is added; the same text goes to the
                    // label and to deal_time.
                    tv_endTime.setText(year+"-"+ FormatNum.format(month+1)+"-"+ FormatNum.format(day));
                    couponBean.deal_time = year+"-"+ FormatNum.format(month+1)+"-"+ FormatNum.format(day);
                    couponWidget.setCoupon(couponBean,1,false);
            }
        };
        // The picker opens on today's date taken from Calendar.
        dialog = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        lay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("选择优惠券类型");

                // The array position `which` becomes the type code `which + 1`: position 0 gives
                // "1", 1 gives "2" and 2 gives "3". checkInput, the text watchers and the send
                // button all branch on these codes.
                final String[] cities = {"满减", "立减", "专属"};
                builder.setItems(cities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_typeName.setText(cities[which]);
                        couponBean.type_name = cities[which];
                        couponBean.type = "" + (which + 1);
                        // Type "1" needs both the threshold row and the amount fields. Type "2"
                        // hides the threshold row. Type "3" swaps the amount fields for the share
                        // fields.
                        if(which == 0){
                            lay_defaultCoupon.setVisibility(View.VISIBLE);
                            lay_shareCoupon.setVisibility(View.GONE);
                            lay_full.setVisibility(View.VISIBLE);
                            couponBean.desc = "满"+ ed_full.getText().toString()+"元即减"+ ed_price.getText().toString()+"元";
                        }else if(which == 1){
                            lay_defaultCoupon.setVisibility(View.VISIBLE);
                            lay_shareCoupon.setVisibility(View.GONE);
                            lay_full.setVisibility(View.GONE);
                            couponBean.desc = "任意消费立减"+ ed_price.getText().toString()+"元";
                        }else{
                            lay_defaultCoupon.setVisibility(View.GONE);
                            lay_shareCoupon.setVisibility(View.VISIBLE);
                            lay_full.setVisibility(View.GONE);
                            couponBean.desc = "分享优惠券";
                        }
                        couponWidget.setCoupon(couponBean,1,false);
                    }
                });
                builder.show();
            }
        });

        lay_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        ed_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only type "2" gets the immediate-discount wording; any other code, "3" included,
                // gets the threshold wording built from both amount fields.
                if(couponBean.type.equals("2")){
                    couponBean.desc = "任意消费立减"+editable+"元";
                }else{
                    couponBean.desc = "满"+ ed_full.getText().toString()+"元即减"+editable+"元";
                }
                couponWidget.setCoupon(couponBean,1,false);
            }
        });
        ed_full.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This always writes the threshold wording, whatever the current type.
                couponBean.desc = "满"+ editable+"元即减"+ ed_price.getText().toString()+"元";
                couponWidget.setCoupon(couponBean,1,false);
            }
        });
        ed_couponName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The typed coupon name replaces the whole description shown in the preview.
                couponBean.desc = editable.toString();
                couponWidget.setCoupon(couponBean,1,false);
            }
        });
        findViewById(R.id.btn_sendCoupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation must pass first, because it is what fills the amount and share-field
                // values the save methods send.
                if(checkInput()){
                    if(couponBean.type.equals("1") || couponBean.type.equals("2")){
                        saveCoupon();
                    }else{
                        saveCoupon4();
                    }
                }
            }
        });
    }
    /**
     * Holds the one request in flight; each save cancels any earlier one before starting.
     */
    private Protocol protocol;
    /**
     * Created with the activity on the main thread, so posted callbacks run where the UI may be
     * touched.
     */
    private Handler handler = new Handler();
    /**
     * Returns true only when every field needed by the current type is present. Otherwise it shows
     * a toast for the first missing one and returns false. Amounts are parsed with 0 as the
     * fallback passed in, so a blank or zero entry counts as missing.
     */
    private boolean checkInput(){
        boolean flag = false;
        Logger.d("num",price+"-"+allMoney);
        if(couponBean.type.equals("1")){
            // For type "1", both the discount and the threshold must be non-zero; the same message
            // is shown for either.
            price = StringUtils.toDouble(ed_price.getText().toString(),0);
            allMoney = StringUtils.toDouble(ed_full.getText().toString(),0);
            if(price == 0){
                TogetherCommon.showToast(activityContext,"请输入满减金额！",Toast.LENGTH_SHORT);
            }else if(allMoney == 0){
                TogetherCommon.showToast(activityContext,"请输入满减金额！",Toast.LENGTH_SHORT);
            }else if(StringUtils.isEmpty(couponBean.deal_time)){
                TogetherCommon.showToast(activityContext,"请选择截止使用时间！",Toast.LENGTH_SHORT);
            }else{
                flag = true;
            }
        }else if(couponBean.type.equals("2")){
            price = StringUtils.toDouble(ed_price.getText().toString(),0);
            if(price == 0){
                TogetherCommon.showToast(activityContext,"请输入立减金额！",Toast.LENGTH_SHORT);
            }else if(StringUtils.isEmpty(couponBean.deal_time)){
                TogetherCommon.showToast(activityContext,"请选择截止使用时间！",Toast.LENGTH_SHORT);
            }else{
                flag = true;
            }
        }else{
            // For type "3", the name, count, phone list and deal time must be non-empty. The share
            // and receive URLs are read but may be left blank.
            couponName = ed_couponName.getText().toString();
            couponCount = ed_couponCount.getText().toString();
            couponShareUrl = ed_couponShareUrl.getText().toString();
            couponGetUrl = ed_couponGetUrl.getText().toString();
            phoneList = ed_couponMobiList.getText().toString();
            if(StringUtils.isEmpty(couponName)){
                TogetherCommon.showToast(activityContext,"请输入优惠券名称！",Toast.LENGTH_SHORT);
            }else if(StringUtils.isEmpty(couponCount)){
                TogetherCommon.showToast(activityContext,"请输入优惠券数量！",Toast.LENGTH_SHORT);
            }else if(StringUtils.isEmpty(phoneList)){
                TogetherCommon.showToast(activityContext,"请输入用户手机号列表！",Toast.LENGTH_SHORT);
            }else if(StringUtils.isEmpty(couponBean.deal_time)){
                TogetherCommon.showToast(activityContext,"请选择截止使用时间！",Toast.LENGTH_SHORT);
            }else{
                flag = true;
            }
        }
        return flag;
    }
    /**
     * Sends a type "1" or "2" coupon using the amounts stored by checkInput. Type "1" sends both
     * the discount and the threshold; type "2" sends only the discount.
     */
    private void saveCoupon(){
        TogetherCommon.showProgress(activityContext);
        Logger.d("num",price+"-"+allMoney);
        // Cancelling the previous request keeps a double tap from leaving two uploads running.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        if(couponBean.type.equals("1")){
            // Amounts go out in hundredths of a yuan as text. For example, 12.5 becomes
            // round(1250.0) = 1250, which is cast back to double and sent as "1250.0".
            protocol = TogetherWebAPI.couponAdd(App.app, "" + UserInfoInstance.getInstance(App.app).getStore(), couponBean.type,
                    "" + (double) Math.round(price * 100), "" + (double) Math.round(allMoney * 100), couponBean.deal_time);
        }else{
            protocol = TogetherWebAPI.couponAdd(App.app, "" + UserInfoInstance.getInstance(App.app).getStore(), couponBean.type,
                    "" + (double) Math.round(price * 100), couponBean.deal_time);
        }
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                // The network callback may arrive off the main thread, so the UI work is posted to
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the activity is destroyed, the result is dropped instead of
                        // touching dead views, and the progress dialog is left as it is.
                        if (isDestroy) {
                            return;
                        }

                        TogetherCommon.dimissProgres();
                        DamaiBaseBean bean = (DamaiBaseBean) o;
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        // Result code 100 tells the caller that a coupon was created; the server's
                        // message is toasted first.
                        setResult(100);
                        finish();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }

                        TogetherCommon.dimissProgres();
                        // A WebAPIException carries a message meant for the user; any other
                        // failure shows the generic I/O string resource.
                        if (e instanceof WebAPIException) {
                            TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }
    /**
     * Sends a type "3" coupon using the strings checkInput captured. It shares its cancel,
     * post-to-main and finish-with-100 handling with saveCoupon.
     */
    private void saveCoupon4(){
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.couponAdd4(App.app,couponName,couponCount,phoneList,couponShareUrl,couponGetUrl,couponBean.deal_time);
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }

                        TogetherCommon.dimissProgres();
                        DamaiBaseBean bean = (DamaiBaseBean) o;
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        setResult(100);
                        finish();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }

                        TogetherCommon.dimissProgres();
                        if (e instanceof WebAPIException) {
                            TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Shows the signed-in user's member card: a barcode and the text of the value from getPn, the
 * score and amount from a user-detail request, and the latest consume record from a second
 * request. onCreate draws the barcode, shows a progress indicator and then starts getUserInfo and
 * getRecord, which run on their own. Each success posts to its own handler and dismisses the
 * shared progress indicator, so it closes when the first request finishes. An error from either
 * request shows a toast and finishes the activity. When a record exists, tapping the info area
 * opens VIPCardDetailActivity.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.VipConsumesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class VIPCardActivity extends BaseActivity implements View.OnClickListener {
    private VIPCardActivity mActivity;
    @ViewInject(id = R.id.lay_showInfo)
    private LinearLayout lay_showInfo;
    @ViewInject(id = R.id.vipCard_img_phone)
    private ImageView img_card;
    @ViewInject(id = R.id.vipCard_tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.vipCard_tv_name)
    private TextView tv_name;
    @ViewInject(id = R.id.vidpCard_img_user_photo)
    private RoundedImageView img_photo;
    @ViewInject(id = R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(id = R.id.tv_date)
    private TextView tv_date;
    @ViewInject(id = R.id.to_right)
    private ImageView to_right;
    @ViewInject(id = R.id.vipCard_tv_times)
    private TextView tv_times;
    @ViewInject(id = R.id.vipCard_tv_level)
    private TextView tv_level;
    @ViewInject(id = R.id.vipCard_tv_amount)
    private TextView tv_amount;
    private Drawable defaultPhoto;
    private Protocol protocol;
    private Handler handler = new Handler();
    /**
     * Last consume-record response; its es list holds the records.
     */
    private VipConsumesBean bean;
    /**
     * Separate from handler so the user-detail callbacks post independently of the record
     * callbacks.
     */
    private Handler codeHandler = new Handler();
    private Protocol codeProtocol;
    private UserDetailBean userDetailBean;
    private VipConsumesBean codeBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vipcard);
        mActivity = this;
        defaultPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        try {
            // Encoding and the phone text share one try block, so a WriterException leaves both
            // the barcode and the phone number text empty.
            img_card.setImageBitmap(CreateOneDCode(UserInfoInstance.getInstance(App.app).getPn()));
            tv_phone.setText(UserInfoInstance.getInstance(App.app).getPn());
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Shown once for both requests; the first callback to dismiss it closes it.
        TogetherCommon.showProgress(activityContext);
        initView();
        getUserInfo();
        getRecord();
    }

    private void initView() {
    }

    /**
     * Asks for consume records of this user with the arguments "2", 0 and 1, and shows only the
     * first entry.
     */
    private void getRecord() {
        // Cancels any earlier record request before replacing it.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getVipConsume(App.app, UserInfoInstance.getInstance(App.app).getId(), "2"
                , 0, 1);
        protocol.startTrans(new OnJsonProtocolResult(
                VipConsumesBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            bean = (VipConsumesBean) o;
                            // With at least one record, the arrow is shown and tv_date gets the
                            // first record's sname and wc joined by a slash, e.g. "A/B". The info
                            // area then opens the detail screen. With no records, the arrow is
                            // hidden, no click listener is set here, and a fixed notice is shown.
                            if (bean.es.size() > 0) {
                                to_right.setVisibility(View.VISIBLE);
                                tv_date.setText(bean.es.get(0).sname + "/" + bean.es.get(0).wc);
                                lay_showInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(mActivity, VIPCardDetailActivity.class));
                                    }
                                });
                            } else {
                                to_right.setVisibility(View.GONE);
                                tv_date.setText("消费记录将从下次消费后开始同步");
                            }
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            // A failed record load closes the whole screen after the toast.
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the user detail for the signed-in id and fills in the score and amount. It uses
     * codeProtocol rather than protocol, so this request and getRecord do not cancel each other.
     */
    private void getUserInfo() {
        if (codeProtocol != null) {
            codeProtocol.cancel();
            codeProtocol = null;
        }
        codeProtocol = TogetherWebAPI.getUserDetail(App.app, UserInfoInstance.getInstance(App.app).getId());
        codeProtocol.startTrans(new OnJsonProtocolResult(
                UserDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                codeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        if (!isDestroy) {
                            userDetailBean = (UserDetailBean) o;
                            // An empty score is shown as zero with its unit suffix. The amount is
                            // appended as it is, with its own suffix.
                            if (StringUtils.isEmpty(userDetailBean.score)) {
                                tv_times.setText("0分");
                            } else {
                                tv_times.setText(userDetailBean.score + "分");
                            }
                            tv_amount.setText(userDetailBean.amount + "元");
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                codeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders content as a Code 128 barcode bitmap. The encoder is asked for 500 by 100, but width
     * and height are read back from the matrix. Pixels start at 0, which is fully transparent in
     * ARGB_8888, and each set module becomes opaque black, so the gaps stay transparent rather
     * than white. Throws WriterException if encoding fails.
     */
    public Bitmap CreateOneDCode(String content) throws WriterException {
        // 生成一维条码,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.CODE_128,500, 100);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: in a 500-wide matrix, module (3, 2) goes to 2 * 500 + 3 =
                    // 1003.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Only the back view finishes the activity; any other id does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one recipe comment. onCreate reads the recipe and comment ids from the launching Intent,
 * initView binds the views, and getDetail fetches the comment. The network callbacks return
 * through the shared Handler to the UI thread. There the result is stored in bean and refreshView
 * copies it into the views; on failure the screen closes instead. The avatar click listener also
 * reads bean, and onDestroy cancels the request and drops queued callbacks.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeCommentDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.StarWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class RecipeCommentDetailActivity extends BaseActivity {

    private StarWidget star;
    private ImageView img;
    private RoundedImageView userPhoto;
    private ImageView level_icon;
    private TextView user_nick;
    private TextView score_text;
    private TextView descripe;

    private Protocol protocol;
    private RecipeCommentDetailBean bean;
    /**
     * Built when the activity is constructed, so its runnables run on the UI thread's looper;
     * network callbacks post through it before touching any view.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_comment_detail);

        Intent intent = getIntent();
        String recipeId = intent.getStringExtra("recipe_id");
        String id = intent.getStringExtra("comment_id");
        // The request needs both ids, so if either is null or empty the screen shows an error
        // toast and closes without building views or fetching.
        if (TextUtils.isEmpty(recipeId) || TextUtils.isEmpty(id)) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
        } else {
            initView();
            getDetail(recipeId, id);
        }
    }

    private void getDetail(String recipeId, String id) {
        TogetherCommon.showProgress(activityContext);

        // Cancels any request still in flight so that only one callback can write bean.
        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getCommentDetail(App.app, recipeId, id);
        protocol.startTrans(new OnJsonProtocolResult(RecipeCommentDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The update is skipped once isDestroy is set, because the activity may
                        // have been torn down between posting and running.
                        if(!isDestroy) {
                            TogetherCommon.dimissProgres();
                            bean = (RecipeCommentDetailBean) o;

                            refreshView();
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // On any failure the progress indicator is dismissed and the screen
                            // closes, with no error message shown here.
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void refreshView() {
        GlideUtil.loadImageView(this, bean.iu, img);
        star.setSize(1);
        star.setScore(bean.sc);
        if(bean.cu != null) {
            GlideUtil.loadImageView(this, bean.cu.p, userPhoto);
            user_nick.setText(bean.cu.n);
            // An iv of 1 shows the bundled VIP icon; any other value loads the image at cu.lv
            // instead.
            if(bean.cu.iv == 1)
                level_icon.setImageResource(R.mipmap.icon_vip);
            else
                GlideUtil.loadImageView(this, bean.cu.lv, level_icon);
        }
        descripe.setText(bean.cc);
        // Concatenating with an empty string turns the score into a CharSequence, so the text
        // overload of setText is the one called.
        score_text.setText("" + bean.sc);
    }

    private void initView() {
        star = (StarWidget) findViewById(R.id.score);
        img = (ImageView) findViewById(R.id.img);
        // The image fills the width and gets a height equal to the device width, making it square,
        // e.g. 1080 by 1080 on a screen 1080 pixels wide.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Device.getInstance(App.app).getDeviceWidth().intValue());
        img.setLayoutParams(lp);
        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks make a click do nothing before the detail has loaded, or when the
                // comment has no user id.
                if(bean != null && bean.cu != null && !TextUtils.isEmpty(bean.cu.id)) {
                    Intent intent = new Intent(activityContext, UserActivity.class);
                    intent.putExtra("user_id", bean.cu.id);
                    startActivity(intent);
                }
            }
        });
        level_icon = (ImageView) findViewById(R.id.level_icon);
        user_nick = (TextView) findViewById(R.id.user_nick);
        score_text = (TextView) findViewById(R.id.score_text);
        descripe = (TextView) findViewById(R.id.descripe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }

        // Removes runnables that callbacks have posted but that have not run yet.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Profile editing screen that shows the avatar, nickname, city and signature from
 * UserInfoInstance, refreshing them on create and on every onStart so edits made in child screens
 * appear on return. Clicks open the nickname and signature screens directly, open the
 * recommendation (100) and city (101) screens for a result, or set type and open the picture
 * chooser. onGetPicture uses type to upload the picked file as either the avatar or the cover.
 * Each network request cancels the previous one of its kind, shows progress, posts results to the
 * main thread and returns early if the activity is destroyed. The jump and start buttons both send
 * a broadcast when launched with isWebView, then finish.
 */
package com.ixtanix.together.new_ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.UserCoverBean;
import com.ixtanix.together.bean.UserPhotoBean;
import com.ixtanix.together.ui.EditUserCityActivity;
import com.ixtanix.together.ui.EditUserNickActivity;
import com.ixtanix.together.ui.EditUserPurposeActivity;
import com.ixtanix.together.ui.EditUserRecommendActivity;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.KeyBoardUtil;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class EditUserActivity extends SelecteImageActivity implements View.OnClickListener {

    @ViewInject(id = R.id.editUser_lay_user_recommend)
    private RelativeLayout editUser_lay_user_recommend;


    @ViewInject(id = R.id.editUser_rimg_photo)
    private RoundedImageView img_photo;
    private Drawable dwDefalutUserPhoto;
    @ViewInject(id = R.id.editUser_tv_nick)
    private TextView tv_nick;
    @ViewInject(id = R.id.editUser_tv_city)
    private TextView tv_city;
    @ViewInject(id = R.id.editUser_tv_sign)
    private TextView tv_sing;
    @ViewInject(id = R.id.editUser_tv_user_recommend)
    private TextView tv_user_recommend;
    /**
     * Only one city update runs at a time; a new one cancels the old.
     */
    private Protocol setCityProtocol;


    /**
     * Decides what onGetPicture does with a picked image: 1 uploads the avatar, 2 uploads the
     * cover, and the initial 0 does nothing.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_user);
        dwDefalutUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // Defaults to false, so the broadcast on leaving is sent only when the launcher sets this
        // extra.
        isWebView = getIntent().getBooleanExtra("isWebView", false);
        updateView();
    }

    private boolean isWebView = false;

    /**
     * Reads cached profile values; the default drawable is used for the photo. The recommendation
     * text is not set here, only from an activity result.
     */
    private void updateView() {
        GlideUtil.loadImageView(this, UserInfoInstance.getInstance(App.app).getP(), img_photo, dwDefalutUserPhoto);
        tv_nick.setText(UserInfoInstance.getInstance(App.app).getN());
        tv_city.setText(UserInfoInstance.getInstance(App.app).getCt());
        tv_sing.setText(UserInfoInstance.getInstance(App.app).getM());
    }

    /**
     * Refreshing here picks up changes saved by the nickname and signature screens, which return
     * no result.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The jump and start buttons behave identically.
            case R.id.editUser_btn_jump:
                if (isWebView) {
                    Intent msgIntent = new Intent("com.ddtapp.together.webview.jump");
                    sendBroadcast(msgIntent);
                }
                finish();
                break;
            case R.id.editUser_lay_user_recommend:
                startActivityForResult(new Intent(this, EditUserRecommendActivity.class), 100);
                break;
            case R.id.editUser_lay_photo:
                type = 1;
                showChoseDialog();
                break;
            case R.id.editUser_lay_nick:
                startActivity(new Intent(this, EditUserNickActivity.class));
                break;
            case R.id.editUser_lay_bg:
                type = 2;
                showChoseDialog();
                break;
            case R.id.editUser_lay_sign:
                startActivity(new Intent(this, EditUserPurposeActivity.class));
                break;
            case R.id.editUser_lay_city:
                startActivityForResult(new Intent(this, EditUserCityActivity.class), 101);
                break;
            case R.id.editUser_btn_start:
                if (isWebView) {
                    Intent msgIntent = new Intent("com.ddtapp.together.webview.jump");
                    sendBroadcast(msgIntent);
                }
                finish();
                break;
        }
    }

    /**
     * type keeps its value after a pick, so a later picture is routed the same way until another
     * button changes it.
     */
    @Override
    protected void onGetPicture(String path) {

        super.onGetPicture(path);
        Log.d("city", path);
        if (type == 1) {
            uploadUserPhoto(path);
        } else if (type == 2) {
            upLoadUserBg(path);
        }

    }

    private Protocol uploadUserPhotoProtocol;

    /**
     * On success it stores the returned photo URL in UserInfoInstance, deletes the local file and
     * refreshes the view. On failure it keeps the file and shows an error toast.
     */
    private void uploadUserPhoto(final String path) {
        TogetherCommon.showProgress(activityContext);
        if (uploadUserPhotoProtocol != null) {
            uploadUserPhotoProtocol.cancel();
            uploadUserPhotoProtocol = null;
        }
        uploadUserPhotoProtocol = DamaiWebAPI.eidtUserPhoto(App.app, path);
        uploadUserPhotoProtocol.startTrans(new OnJsonProtocolResult(UserPhotoBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        UserPhotoBean bean = (UserPhotoBean) o;
                        UserInfoInstance.getInstance(App.app).saveUserPhoto(App.app, bean.up);
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        TogetherCommon.dimissProgres();
                        FileHelper.deleteFile(path);
                        updateView();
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
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    private Handler handler = new Handler();

    /**
     * Resizes the image before sending. On success it stores the returned cover and deletes the
     * file, without calling updateView, since no cover view is bound here.
     */
    public void upLoadUserBg(final String path) {
        TogetherCommon.showProgress(EditUserActivity.this);
        TogetherCommon.resizeUserPhotoPic(path);
        if (uploadUserCover != null) {
            uploadUserCover.cancel();
            uploadUserCover = null;

        }
        uploadUserCover = DamaiWebAPI.eidtUserCover(App.app, path);
        uploadUserCover.startTrans(new OnJsonProtocolResult(UserCoverBean.class) {
            @Override
            public void onResult(final Bean o) {
                // Success is posted through handler1 and failure through handler; both are created
                // on the main thread with the activity.
                handler1.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        UserCoverBean bean = (UserCoverBean) o;
                        UserInfoInstance.getInstance(App.app).saveUserCover(App.app, bean.uc);
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        TogetherCommon.dimissProgres();
                        FileHelper.deleteFile(path);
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
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    private Protocol uploadUserCover;
    private Handler handler1 = new Handler();

    /**
     * For 101 with RESULT_OK, it shows the chosen city name at once and then sends its id to the
     * server. For 100 with RESULT_OK, it only displays the returned recommendation text. Both read
     * data without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                CityBean cityBean = (CityBean) data.getSerializableExtra("user_city");
                Log.d("city", cityBean.n);
                tv_city.setText(cityBean.n);
                setUserCity(cityBean);
            }

        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String userRecommend = data.getStringExtra("user_recommend");
                tv_user_recommend.setText(userRecommend);
            }

        }
    }

    /**
     * When the request returns, it stores the city name locally and sets the text again; on an
     * exception it only dismisses progress and shows an error toast.
     */
    private void setUserCity(final CityBean bean) {

        TogetherCommon.showProgress(activityContext);
        if (setCityProtocol != null) {
            setCityProtocol.cancel();
            setCityProtocol = null;

        }

        setCityProtocol = DamaiWebAPI.setCity(App.app, bean.cid);
        setCityProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }

                        DamaiBaseBean baseBean = (DamaiBaseBean) o;
                        TogetherCommon.dimissProgres();
                        UserInfoInstance.getInstance(App.app).saveUserCityName(App.app, bean.n);
                        tv_city.setText(bean.n);
                        TogetherCommon.showToast(activityContext, baseBean.msg, Toast.LENGTH_SHORT);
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
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen resumes, including on return from the
        // text-editing screens.
        KeyBoardUtil.HideKeyboard(activityContext);
    }
}

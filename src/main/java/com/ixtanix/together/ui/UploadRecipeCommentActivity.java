/*
 * Lets the user rate a recipe with a photo, a star score and a short text. It needs a "recipe_id"
 * extra and closes with an error toast without one. Tapping the image opens the picture chooser.
 * onGetPicture resizes the pick and starts ClipPhotoActivity, whose result path is stored in
 * filePath and previewed. Upload is allowed only with a photo. It sends the photo, id, score and
 * trimmed text. On success it deletes the local file, sets result 200 and finishes.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.StarWidget;

public class UploadRecipeCommentActivity extends SelecteImageActivity implements View.OnClickListener {

    private Handler handler = new Handler();
    /**
     * An empty string means no photo. canSubmit refuses upload in that case, and the delete case
     * resets to it.
     */
    private String filePath = "";
    private ImageView stepImage;//步骤的图片
    private EditText etContent;
    private TextView tvNumber;
    private StarWidget score;//评分的控件
    private TextView uploadButton;//上传的按钮
    private TextView scoreText;//评分文本框

    private Protocol protocol;
    private String recipeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_recipe_comment);
        recipeId = getIntent().getStringExtra("recipe_id");
        if (TextUtils.isEmpty(recipeId)) {
            TogetherCommon.showToast(activityContext, R.string.error, 0);
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        etContent = (EditText) findViewById(R.id.cotent);
        tvNumber = (TextView) findViewById(R.id.number);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed characters against 45: "  hi " shows "2/45". The counter is
                // hidden at 0. It does not itself limit input.
                int num = s.toString().trim().length();
                if (num > 0) {
                    tvNumber.setVisibility(View.VISIBLE);
                    tvNumber.setText(num + "/" + 45);
                } else {
                    tvNumber.setVisibility(View.INVISIBLE);
                }
            }
        });
        stepImage = (ImageView) findViewById(R.id.step_image);
        score = (StarWidget) findViewById(R.id.score);
        // The star widget starts at 5 and can be edited. scoreText is set to "5" below to match,
        // and the listener keeps it in step afterwards.
        score.setSize(1);
        score.setScore(5);
        score.setisEdit(true);
        score.setOnScoreChangListener(new StarWidget.OnScoreChangListener() {
            @Override
            public void onChange(int scroe) {
                scoreText.setText("" + scroe);
            }
        });
        uploadButton = (TextView) findViewById(R.id.upload_button);
        uploadButton.setOnClickListener(this);
        scoreText = (TextView) findViewById(R.id.score_text);
        scoreText.setText("5");
        // Makes the photo view square, with each side equal to the device width.
        int width = Device.getInstance(App.app).getDeviceWidth();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        stepImage.setLayoutParams(lp);
        stepImage.setOnClickListener(this);
    }

    @Override
    protected void onGetPicture(String path) {
        BitmapTools.resizeRecipePic(path);
        jumpToClip(path);
    }

    private void jumpToClip(String path) {
        Intent intent = new Intent(this, ClipPhotoActivity.class);
        // The clipper receives the parent's tempClipPath under the key clip_photo_in_path. The
        // result comes back under the same key.
        intent.putExtra("clip_photo_in_path", tempClipPath);
        // The request code 10004 is matched in onActivityResult.
        startActivityForResult(intent, 10004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10004 && resultCode == RESULT_OK) {
            // Only a successful clip replaces filePath. A cancelled clip keeps the earlier photo.
            filePath = data.getStringExtra("clip_photo_in_path");
            GlideUtil.loadImageView(this, filePath, stepImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_image:
                showChoseDialog();
                break;
            case R.id.upload_button:
                if (canSubmit()) {
                    uploadComment();
                }
                break;
            case R.id.delete:
                filePath = "";
                stepImage.setImageDrawable(null);
                break;
        }
    }

    private void uploadComment() {
        // Shows a progress dialog and cancels any earlier upload, so only one upload callback can
        // arrive.
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.comemntRecipe(App.app, filePath, recipeId, score.getScroe(), etContent.getText().toString().trim());
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        // The photo file is deleted only after a successful upload. Result code
                        // 200 tells the caller a comment was posted.
                        FileHelper.deleteFile(filePath);
                        DamaiBaseBean bean = (DamaiBaseBean) result;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showToast(activityContext, "评分成功！", 0);
                        setResult(200);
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
                        // On failure filePath is kept, so the user can tap upload again with the
                        // same photo.
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                    }
                });
            }
        });
    }

    /**
     * Checks only that a photo exists. Empty text and any score are accepted.
     */
    private boolean canSubmit() {
        boolean can = false;
        if (TextUtils.isEmpty(filePath)) {
            TogetherCommon.showToast(activityContext, "上传作品图后才能提交评分", 0);
        } else {
            can = true;
        }
        return can;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the upload and drops queued callbacks, so none touches the finished activity.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

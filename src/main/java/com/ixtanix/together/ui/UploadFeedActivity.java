/*
 * Builds and publishes a post. Picked photos go into imgs and each starts uploading at once
 * through uploadImage, which sets the bean's uploadState and redraws every tile through
 * refreshImages. publish sends nothing until the user is logged in, there is text or at least one
 * picture, and every picture has reached state 2; it then chooses the request by feedType. All
 * network callbacks are posted to the handler, and onDestroy cancels the publish request and each
 * image upload before clearing pending messages.
 */
package com.ixtanix.together.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UploadImageWidget;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Composes a post: text and up to nine pictures, each uploaded by /image/upload as it is picked,
 * then published by the call of its "feed_type": 0 feed, 1 help (about "feed_recipe_id" when
 * given), 2 topic ("tid"), 3 my club. "feed_content" prefills the text.
 */
public class UploadFeedActivity extends BaseActivity {
    /**
     * Passed to GalleryFinal so the picker result can be matched to this request.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    /**
     * The limit is enforced three times: the picker's remaining size, the break while adding
     * results, and the hidden add button.
     */
    private final int MAX_IMAGES = 9;
    private int feedType;
    private String tid;
    private String recipeId;
    private EditText et_content;
    private LinearLayout lay_images;
    private View img_add;
    /**
     * Tile order follows this list; each bean carries its own upload request and state.
     */
    private ArrayList<UploadImageBean> imgs = new ArrayList<UploadImageBean>();
    private Protocol protocol;
    /**
     * Network callbacks post here so tile and toast updates run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_feed);
        feedType = getIntent().getIntExtra("feed_type", 0);
        tid = getIntent().getStringExtra("tid");
        recipeId = getIntent().getStringExtra("feed_recipe_id");
        // A missing recipe id becomes "" because it is passed on to the help and topic requests.
        if (recipeId == null) {
            recipeId = "";
        }
        et_content = (EditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("feed_content"))) {
            et_content.setText(getIntent().getStringExtra("feed_content"));
        }
        String[] titles = {"发布动态", "求助", "参与话题", "发布帮内动态"};
        ((TextView) findViewById(R.id.title)).setText(titles[feedType < 0 || feedType > 3 ? 0 : feedType]);
        lay_images = (LinearLayout) findViewById(R.id.lay_images);
        img_add = findViewById(R.id.img_add);
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                // Offers only the slots still free, so with 3 pictures already added the picker
                // allows 6 more.
                functionConfigBuilder.setMutiSelectMaxSize(MAX_IMAGES - imgs.size());
                functionConfigBuilder.setEnableCamera(true);
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfigBuilder.build(), onHanlderResultCallback);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Each picked photo is copied to a temp file, resized there and uploaded at once.
     */
    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            for (PhotoInfo photoInfo : resultList) {
                // Stops adding once nine pictures are held, even if the picker returned more.
                if (imgs.size() >= MAX_IMAGES) {
                    break;
                }
                // Each photo gets its own temp path, and the resize is applied to that copy rather
                // than to the picked file's path.
                tempClipPath = getTempClipPath();
                FileHelper.copyFile(photoInfo.getPhotoPath(), tempClipPath);
                BitmapTools.resizeRecipePic(tempClipPath);
                UploadImageBean bean = new UploadImageBean(tempClipPath);
                imgs.add(bean);
                // Upload starts right away, so uploading can finish while the user is still
                // writing.
                uploadImage(bean);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            TogetherCommon.showToast(activityContext, errorMsg, Toast.LENGTH_SHORT);
        }
    };

    /**
     * One tile a picture, showing its upload state; a failed tile retries on a tap.
     */
    private void refreshImages() {
        // Every tile is rebuilt from imgs on each call; the listeners capture their own bean, not
        // a position.
        lay_images.removeAllViews();
        for (final UploadImageBean bean : imgs) {
            UploadImageWidget widget = (UploadImageWidget) View.inflate(App.app, R.layout.i_upload_image, null);
            widget.refreshView(bean);
            widget.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A removed picture's upload is cancelled before the bean leaves the list,
                    // then the tiles are redrawn.
                    if (bean.protocol != null) {
                        bean.protocol.cancel();
                    }
                    imgs.remove(bean);
                    refreshImages();
                }
            });
            widget.setOnFailedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry reuses the same bean and its already resized file.
                    uploadImage(bean);
                }
            });
            lay_images.addView(widget);
        }
        // The add button disappears once nine pictures are held.
        img_add.setVisibility(imgs.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
    }

    /**
     * uploadState: 1 while uploading, 2 done (iu set), 3 failed.
     */
    private void uploadImage(final UploadImageBean bean) {
        // State 1 is set before the redraw below, so the tile shows as uploading at once.
        bean.uploadState = 1;
        // An earlier request for this bean, as on a retry, is cancelled so only one upload per
        // picture runs.
        if (bean.protocol != null) {
            bean.protocol.cancel();
        }
        bean.protocol = TogetherWebAPI.uploadImage(App.app, bean.file, 2, false);
        bean.protocol.startTrans(new OnJsonProtocolResult(UploadImageBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the server's image url is copied; the local bean keeps its file,
                        // request and state.
                        bean.iu = ((UploadImageBean) o).iu;
                        bean.uploadState = 2;
                        refreshImages();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bean.uploadState = 3;
                        refreshImages();
                    }
                });
            }
        });
        // This redraw shows the uploading state; each answer redraws again with state 2 or 3.
        refreshImages();
    }

    private void publish() {
        // Without a login the user is sent to the login prompt and nothing is sent.
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getString(R.string.need_login));
            return;
        }
        String content = et_content.getText().toString().trim();
        // Text is trimmed first, so whitespace-only text with no pictures counts as empty.
        if (TextUtils.isEmpty(content) && imgs.isEmpty()) {
            TogetherCommon.showToast(activityContext, "请输入内容", Toast.LENGTH_SHORT);
            return;
        }
        // Any picture not in state 2 blocks publishing; a failed one (state 3) must be retried or
        // deleted first.
        for (UploadImageBean bean : imgs) {
            if (bean.uploadState != 2) {
                TogetherCommon.showToast(activityContext, "图片还未上传完成", Toast.LENGTH_SHORT);
                return;
            }
        }
        TogetherCommon.showProgress(activityContext);
        // A repeated tap cancels the earlier publish request before sending a new one.
        if (protocol != null) {
            protocol.cancel();
        }
        if (feedType == 1) {
            // A help post carries the recipe id, which may be "", and the fixed value "0".
            protocol = TogetherWebAPI.uploadHelpFeed(App.app, content, recipeId, imgs, "0");
        } else if (feedType == 2) {
            // A topic post carries both the recipe id and the topic id from "tid".
            protocol = TogetherWebAPI.uploadTopicFeed(App.app, content, recipeId, imgs, tid);
        } else if (feedType == 3) {
            // A club post goes to the logged-in user's own group id.
            protocol = TogetherWebAPI.pulbishFeedBang(App.app, UserInfoInstance.getInstance(App.app).getGroup() + "", content, imgs);
        } else {
            protocol = TogetherWebAPI.uploadFeed(App.app, content, imgs);
        }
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
                        // Only errcode "0" closes the screen; any other code shows the server
                        // message and keeps the post for another try.
                        if ("0".equals(bean.errcode)) {
                            // TopicActivity reloads its posts on result 0.
                            setResult(0);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
        }
        for (UploadImageBean bean : imgs) {
            if (bean.protocol != null) {
                bean.protocol.cancel();
            }
        }
        // Drops runnables still queued, since the image callbacks do not check isDestroy before
        // redrawing tiles.
        handler.removeCallbacksAndMessages(null);
    }
}

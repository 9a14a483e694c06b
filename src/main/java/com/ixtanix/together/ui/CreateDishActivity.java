package com.ixtanix.together.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.DishBean;
import com.ixtanix.together.bean.UploadDishImageBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.eventbus.DishUploadEvent;
import com.ixtanix.together.util.upload.DishStepTask;
import com.ixtanix.together.util.upload.DishTask;
import com.ixtanix.together.util.upload.UploadRecipeQueue;
import com.ixtanix.together.util.glide.GlideUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Uploads a dish: each picked photo goes up at once through DishStepTask, and publishing queues
 * DishTask behind them with the text. The dish is a draft in DraftRepository while this screen is
 * open; it is dropped when the dish is published or the screen is left without publishing.
 */
public class CreateDishActivity extends SelecteImageActivity {
    private DishBean dish;
    private EditText edDes;
    private LinearLayout images;
    private boolean submitted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_dish);
        EventBus.getDefault().register(this);
        dish = new DishBean();
        dish.local_id = System.currentTimeMillis();
        DraftRepository.getInstance(App.app).saveDraft(dish);
        edDes = (EditText) findViewById(R.id.des);
        images = (LinearLayout) findViewById(R.id.images);
        findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoseDialog();
            }
        });
    }

    @Override
    protected void onGetPicture(String path) {
        super.onGetPicture(path);
        BitmapTools.resizeRecipePic(path);
        dish = DraftRepository.getInstance(App.app).getDish(dish.local_id);
        dish.imgs.add(new UploadDishImageBean(path));
        DraftRepository.getInstance(App.app).saveDraft(dish);
        UploadRecipeQueue.upload(new DishStepTask(App.app, dish.local_id, path));
        refreshImages();
    }

    private void refreshImages() {
        dish = DraftRepository.getInstance(App.app).getDish(dish.local_id);
        images.removeAllViews();
        for (final UploadDishImageBean img : dish.imgs) {
            View view = View.inflate(App.app, R.layout.i_dish_image, null);
            GlideUtil.loadImageView(App.app, img.file != null ? img.file : img.imagePath, (ImageView) view.findViewById(R.id.dish_image));
            TextView state = (TextView) view.findViewById(R.id.upload_state);
            if (img.uploadState == UploadRecipeQueue.STATE_FAILED) {
                state.setText("重试");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UploadRecipeQueue.upload(new DishStepTask(App.app, dish.local_id, img.file));
                        refreshImages();
                    }
                });
            } else if (img.uploadState != UploadRecipeQueue.STATE_SUCCESS) {
                state.setText("上传中");
            }
            images.addView(view);
        }
    }

    @Subscribe
    public void onEventMainThread(DishUploadEvent event) {
        if (isDestroy) {
            return;
        }
        if (DishTask.class.getSimpleName().equals(event.getUploadName())) {
            TogetherCommon.dimissProgres();
            if (event.getUploadState()) {
                DraftRepository.getInstance(App.app).deleteDraft(dish.local_id);
                TogetherCommon.showToast(activityContext, "作品发布成功", Toast.LENGTH_SHORT);
                finish();
            } else {
                submitted = false;
                TogetherCommon.showExceptionToast(activityContext, event.getException(), Toast.LENGTH_SHORT);
            }
        } else {
            refreshImages();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            dish = DraftRepository.getInstance(App.app).getDish(dish.local_id);
            if (dish.imgs.isEmpty()) {
                TogetherCommon.showToast(activityContext, "请添加作品图片", Toast.LENGTH_SHORT);
            } else if (!submitted) {
                submitted = true;
                dish.des = edDes.getText().toString().trim();
                DraftRepository.getInstance(App.app).saveDraft(dish);
                TogetherCommon.showProgress(activityContext);
                UploadRecipeQueue.upload(new DishTask(App.app, dish.local_id));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!submitted) {
            UploadRecipeQueue.cancelRecipeTask(dish.local_id);
            DraftRepository.getInstance(App.app).deleteDraft(dish.local_id);
        }
    }
}

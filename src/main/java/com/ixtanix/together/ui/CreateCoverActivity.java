/*
 * Lets the user set cover images for a draft recipe kept in DraftRepository, then submits the
 * recipe and posts it to the feed. onCreate loads the draft by recipe_local_id, initData pads its
 * cover list to five slots, and initView builds five cover widgets shown in a ViewPager with a dot
 * indicator. currentIndex tracks the page on screen and is the cover that picking, retrying and
 * deleting act on. A picked image is resized, stored on that cover, saved to the draft and queued
 * with UploadRecipeQueue, and EventBus events then reload the draft and redraw the page.
 * Submitting saves the draft and uploads the recipe; a new recipe is then posted to the feed and
 * its draft deleted.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.JustID;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.eventbus.UploadEvent;
import com.ixtanix.together.util.upload.RecipeCoverTask;
import com.ixtanix.together.util.upload.UploadRecipeQueue;
import com.ixtanix.together.widget.CreateRecipeCoverWidget;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateCoverActivity extends SelecteImageActivity {
    private ViewPager viewPager;
    private TextView preview;
    private PagerAdapter pagerAdapter;
    private ArrayList<CreateRecipeCoverWidget> itemViews = new ArrayList<>();
    private ArrayList<ImageView> pointViews = new ArrayList<>();
    /**
     * Fixed number of cover slots, pages and indicator dots.
     */
    private final int PAGE_SIZE = 5;
    private LinearLayout indicatorContainer;
    private final String TAG = CreateCoverActivity.class.getSimpleName();
    /**
     * Index of the page on screen, set in onPageSelected. The widgets' retry and delete listeners
     * act on this index, not on their own tag.
     */
    private int currentIndex = 0;
    private Protocol uploadFeedProtocol;
    private Handler handler = new Handler();
    /**
     * Key of the draft in DraftRepository; 0 or less means no draft was passed.
     */
    private long recipeLocalId;
    /**
     * Working copy of the draft. It is reloaded from the repository when a cover event arrives and
     * before a delete, which replaces any in-memory change not yet saved.
     */
    private RecipeBean recipeBean;
    private RecipeBean sourceBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_conver);
        // Registered before the checks below, so onDestroy unregisters even when the activity
        // finishes early.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            recipeLocalId = intent.getLongExtra("recipe_local_id", 0);
        }
        // Missing id or missing draft shows an error and finishes. Neither initData nor initView
        // runs in that case.
        if (recipeLocalId <= 0) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
        } else {
            recipeBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
            if (recipeBean == null) {
                TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
                finish();
            } else {
                sourceBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
                initData();
                initView();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Pad the cover list to PAGE_SIZE entries, giving each a fresh local id
    private void initData() {
        // Each slot's id is buildLocalId() + i, so the five ids differ even if buildLocalId
        // returns the same value each time. With 2 saved covers, slots 0 and 1 get new ids and
        // slots 2 to 4 get new empty covers; covers past the fifth keep their ids.
        ArrayList<RecipeBean.CoverBean> covers = recipeBean.cs;

        for (int i = 0; i < PAGE_SIZE; i++) {
            if (i < covers.size()) {
                covers.get(i).local_id = RecipeBean.CoverBean.buildLocalId() + i;
            } else {
                RecipeBean.CoverBean bean = new RecipeBean.CoverBean();
                bean.local_id = RecipeBean.CoverBean.buildLocalId() + i;
                covers.add(bean);
            }
        }

        recipeBean.cs = covers;
        // Saved so that later reloads of the draft carry these ids.
        DraftRepository.getInstance(App.app).saveDraft(recipeBean);
    }

    @Subscribe
    public void onEventMainThread(UploadEvent event) {
        // A successful upload shows a toast and finishes; a failed one finishes and then shows the
        // error.
        if (!isDestroy) {
            if (event.getUploadState()) {
                TogetherCommon.showToast(activityContext, "方子已审核，可在我的作品中查看审核状态", Toast.LENGTH_SHORT);
                finish();
            } else {
                finish();
                TogetherCommon.showExceptionToast(activityContext, event.getException(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(RecipeBean.CoverBean event) {
        if (!isDestroy) {
            recipeBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
            itemViews.get(currentIndex).refreshView();
        }
    }

    private void initView() {
        indicatorContainer = (LinearLayout) findViewById(R.id.navigation_container);

        // Builds the widgets and dots once, in index order; the pager and the page listener look
        // them up by position.
        for (int i = 0; i < PAGE_SIZE; i++) {
            final CreateRecipeCoverWidget adItemView = (CreateRecipeCoverWidget) View.inflate(App.app, R.layout.w_create_cover, null);
            adItemView.setTag(i);
            adItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoseDialog();
                }
            });
            adItemView.setTag(i);
            adItemView.setFailedViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadImage(currentIndex);
                }
            });
            adItemView.setDeleteViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleCover(currentIndex);
                }
            });
            itemViews.add(adItemView);

            final LinearLayout view = (LinearLayout) View.inflate(App.app, R.layout.v_navigation_item, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.navigation_item_image);

            // The dot for page 0 starts focused because currentIndex starts at 0.
            if (i == currentIndex) {
                imgView.setImageResource(R.drawable.icon_navigation_point_focus);
            } else {
                imgView.setImageResource(R.drawable.icon_navigation_point_normal);
            }

            pointViews.add(imgView);
            indicatorContainer.addView(view);
        }

        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen in review mode for this draft, but only if at least one
                // cover has an image.
                if (canSubmit()) {
                    Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                    intent.putExtra("recipe_review", true);
                    intent.putExtra("recipe_local_id", recipeLocalId);
                    startActivity(intent);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the ViewPager rebuild every page whenever the adapter
                // reports a data change.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reuses the widget built for this position instead of inflating a new one. If
                // binding fails, the widget is still returned.
                final CreateRecipeCoverWidget itemView = itemViews.get(position);
                try {
                    itemView.setCover(recipeLocalId, recipeBean.cs.get(position).local_id);
                    // Every page is drawn here as it is built; onPageSelected redraws the selected
                    // one.
                    itemView.refreshView();
                    container.addView(itemView);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return itemView;
            }

            @Override
            public int getCount() {
                return PAGE_SIZE;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object view) {
                try {
                    // Besides removing the page, clears the step_image drawable so the detached
                    // widget stops holding the image.
                    parent.removeView((View) view);
                    if (view != null) {
                        ((ImageView) (((View) view).findViewById(R.id.step_image))).setImageDrawable(null);
                    }
                } catch (Exception e) {
                    Logger.w(e);
                }

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves focus from the old dot to the new one before currentIndex changes, then
                // redraws the new page.
                pointViews.get(currentIndex).setImageResource(R.drawable.icon_navigation_point_normal);
                currentIndex = position;
                pointViews.get(currentIndex).setImageResource(R.drawable.icon_navigation_point_focus);
                itemViews.get(position).refreshView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void deleCover(int position) {
        // Reloads the draft and finds the cover by its local id. It deletes any local file, clears
        // the uploaded url and resets upload_state to 0, then saves.
        recipeBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
        RecipeBean.CoverBean bean = recipeBean.getCoverByLocalId(recipeBean.cs.get(position).local_id);
        if (!TextUtils.isEmpty(bean.local_path)) {
            FileHelper.deleteFile(bean.local_path);
            bean.local_path = "";
        }
        bean.iu = "";
        bean.upload_state = 0;
        DraftRepository.getInstance(App.app).saveDraft(recipeBean);

        itemViews.get(position).refreshView();
    }

    @Override
    protected void onGetPicture(String path) {
        super.onGetPicture(path);
        try {
            // If resizing fails, the error is logged and the unresized path is still used.
            BitmapTools.resizeRecipePic(path);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }

        // The picture goes to the cover on screen.
        RecipeBean.CoverBean bean = recipeBean.cs.get(currentIndex);
        bean.local_path = path;
        uploadImage(currentIndex);
    }

    private void uploadImage(int position) {
        // The draft is saved before the task is queued, and the task gets only the recipe and
        // cover local ids. The page is redrawn straight away.
        RecipeBean.CoverBean bean = recipeBean.cs.get(position);
        DraftRepository.getInstance(App.app).saveDraft(recipeBean);
        UploadRecipeQueue.upload(new RecipeCoverTask(App.app, recipeLocalId, bean.local_id));
        itemViews.get(position).refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        itemViews.clear();
        pointViews.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The upload action runs only after canSubmit passes. Home saves the draft with a toast
        // and then falls through to the default handling.
        if (item.getItemId() == R.id.action_upload) {
            if (canSubmit()) {
                upload();
            }
            handled = true;
        } else {
            if (item.getItemId() == android.R.id.home) {
                TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", Toast.LENGTH_SHORT);
                DraftRepository.getInstance(App.app).saveDraft(recipeBean);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True once any cover has either a local file or an uploaded url. If all five are empty, it
     * shows a prompt and returns false.
     */
    private boolean canSubmit() {
        boolean result = false;
        for (RecipeBean.CoverBean bean : recipeBean.cs) {
            if (!TextUtils.isEmpty(bean.local_path) || !TextUtils.isEmpty(bean.iu)) {
                result = true;
                break;
            }
        }

        if (!result) {
            TogetherCommon.showToast(activityContext, "上传成品图", Toast.LENGTH_SHORT);
        }

        return result;
    }

    /**
     * Saves the draft first, so the latest covers are stored even if the request fails.
     */
    private void upload() {

        DraftRepository.getInstance(App.app).saveDraft(recipeBean);
        Logger.d("result", "mes:开始提交" + recipeBean.toString());

        Protocol protocol = TogetherWebAPI.getUploadRecipe(App.app, recipeBean);
        TogetherCommon.showProgress(activityContext);
        protocol.startTrans(new OnJsonProtocolResult(JustID.class) {
            @Override
            public void onResult(Bean result) {
                JustID bean = (JustID) result;
                TogetherCommon.dimissProgres();

                // Success requires errcode "0". Any other code only dismisses the progress dialog,
                // and an exception only logs.
                if (bean != null && bean.errcode.equals("0")) {
                    Logger.d("result", "mes:" + bean.msg);
                    // Server-side id of the recipe, passed on to the feed post.
                    String id = bean.id;
                    if (TextUtils.isEmpty(recipeBean.id)) {
                        // 上传新的
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) result).msg + "~正在同步到动态~", Toast.LENGTH_SHORT);
                        // 同步动态
                        tongbuFeed(id);
                    } else {
                        // 更新的
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) result).msg, Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                TogetherCommon.dimissProgres();
                Logger.d("result", "mes:" + e.toString());
            }
        });

    }

    /**
     * Only the iu of the first cover that has one is sent as the feed image. A pending feed request is cancelled before
     * a new one starts.
     */
    private void tongbuFeed(String id) {
        TogetherCommon.showProgress(activityContext);
        if (uploadFeedProtocol != null) {
            uploadFeedProtocol.cancel();
            uploadFeedProtocol = null;
        }

        ArrayList<UploadImageBean> imgs = new ArrayList<>();
        UploadImageBean uploadImageBean = new UploadImageBean();
        // Falls back to the first cover's iu, which may be empty. The loop takes the first
        // non-empty iu instead: if covers 0 and 1 are empty and cover 2 has one, cover 2 is sent.
        uploadImageBean.iu = recipeBean.cs.get(0).iu;
        for (RecipeBean.CoverBean cover : recipeBean.cs) {
            if (!TextUtils.isEmpty(cover.iu)) {
                uploadImageBean.iu = cover.iu;
                break;
            }
        }
        imgs.add(uploadImageBean);

        uploadFeedProtocol = TogetherWebAPI.uploadNewFeed(App.app,
                recipeBean.de,
                imgs,
                id,
                "1");

        uploadFeedProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                // The result is posted to handler, and isDestroy skips the UI work once the
                // activity is gone.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showToast(activityContext, "已同步到动态~", Toast.LENGTH_LONG);
                            // Once posted to the feed, the draft is deleted, HomeActivity is
                            // opened with intent 0, and this screen finishes.
                            DraftRepository.getInstance(App.app).deleteDraft(recipeBean.getLocalId());

                            startActivity(new Intent(activityContext, HomeActivity.class).putExtra("intent", 0));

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the draft with a toast, then the key gets its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", Toast.LENGTH_SHORT);
            DraftRepository.getInstance(App.app).saveDraft(recipeBean);
        }
        return super.onKeyDown(keyCode, event);
    }
}

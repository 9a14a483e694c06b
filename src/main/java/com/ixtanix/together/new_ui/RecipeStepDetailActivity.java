/*
 * Shows one recipe step, loaded by the id in the launching Intent, together with its list of
 * replies, and lets the user post, answer or delete replies. getRecipeStepDetail fetches the bean.
 * Each network callback in this class is posted to the handler and dropped once isDestroy is set.
 * The result is kept in recipeStepDetailBean, and convertData rebuilds the whole screen from it.
 * replay and deleteReplay change the cs list locally after the server succeeds and then call
 * convertData again instead of reloading. tempReplayId carries the reply chosen by a row click or
 * the popup over to the next post.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.IDdefaultBean;
import com.ixtanix.together.bean.RecipeStepDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.dialog.FeedEditePopUpWindow;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.ReportFeedActivity;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.MyLinkMovementMethod;
import com.ixtanix.together.widget.RegexTextClickableSpan;
import com.ixtanix.together.widget.UploadRecipeStepReplayWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class RecipeStepDetailActivity extends BaseActivity {
    @ViewInject(id = R.id.step_img)
    private ImageView img_step;
    @ViewInject(id = R.id.descripe)
    private TextView descripe;
    @ViewInject(id = R.id.replay_container)
    private LinearLayout replayContainer;
    @ViewInject(id = R.id.upload)
    private UploadRecipeStepReplayWidget replayWidget;

    /**
     * Built with the no-argument constructor while the activity is created, so posted runnables
     * run on that thread's looper, where the views may be touched.
     */
    private Handler handler = new Handler();

    private Protocol protocol;

    /**
     * Null until the first detail response arrives. The menu handler and onDestroy check for null,
     * while convertData and replay expect it to be set.
     */
    private RecipeStepDetailBean recipeStepDetailBean;

    /**
     * Taken from the "recipe_detail_step_key" extra and passed unchanged to the detail request; it
     * is null if the extra is absent.
     */
    private String recipeStepId;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    /**
     * Loaded once and used both as the avatar when a reply has no picture URL and as the Glide
     * placeholder while one loads.
     */
    private Drawable dfUserPhoto;

    /**
     * One instance is shared by every reply name TextView so their clickable spans receive
     * touches.
     */
    private MyLinkMovementMethod circleMovementMethod;

    /**
     * Kept so a delete still in flight can be cancelled before a new one starts.
     */
    private Protocol deleteProtocol;

    private FeedEditePopUpWindow menuWindow;

    /**
     * Id of the reply the next post answers; when it is null or empty, replay sends "" instead.
     * Row clicks set it, while the popup's cancel and every convertData run clear it.
     */
    private String tempReplayId;

    private Protocol replayProtocol;

    /**
     * Only when the "isMessage" extra is true does the toolbar get the menu that links to the
     * whole recipe.
     */
    private boolean isMessage = false;

    @Override
    protected void onCreate(@Nullable Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.a_recipe_step_detail);
        dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        circleMovementMethod = new MyLinkMovementMethod(R.color.indicator_969696);
        recipeStepId = getIntent().getStringExtra("recipe_detail_step_key");
        isMessage = getIntent().getBooleanExtra("isMessage", false);
        toolbar.setTitle("");
        // The toolbar's own title is cleared before it becomes the action bar; the visible title
        // is tv_title, which is filled in convertData.
        setSupportActionBar(toolbar);
        getRecipeStepDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMessage) {
            getMenuInflater().inflate(R.menu.menu_see_recipe, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is ignored until the detail has loaded, because cid supplies the recipe_id
        // extra.
        if (item.getItemId() == R.id.action_save && recipeStepDetailBean != null) {
            //跳转到对应的菜谱
            startActivity(new Intent(activityContext, RecipeDetailActivity.class)
                    .putExtra("recipe_id", recipeStepDetailBean.cid));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the first entry of cs, which is where replies posted here are inserted, in the
        // static RecipeDetailActivity.stepReplayBeanTemp. With no data or an empty list, that
        // field keeps its earlier value.
        if (recipeStepDetailBean != null && recipeStepDetailBean.cs.size() > 0) {
            RecipeDetailActivity.stepReplayBeanTemp = recipeStepDetailBean.cs.get(0);
        }
    }

    private void getRecipeStepDetail() {
        protocol = TogetherWebAPI.recipeStep(App.app, recipeStepId);
        protocol.startTrans(new OnJsonProtocolResult(RecipeStepDetailBean.class) {

            @Override
            public void onResult(final Bean o) {
                // convertData runs on the handler's thread, and not at all once the activity is
                // destroyed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            recipeStepDetailBean = (RecipeStepDetailBean) o;
                            convertData();
                        }
                    }

                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                        } else {
                            // A failed load only shows a toast; nothing retries, so the step views
                            // stay unfilled.
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the screen from recipeStepDetailBean and may run many times. Reply rows in
     * replayContainer are reused by index, missing rows are inflated and surplus rows are hidden,
     * so the container never loses children.
     */
    private void convertData() {

        // The title joins po and cpo around a slash, so po 2 and cpo 5 show the prefix followed by
        // "2/5".
        tv_title.setText("步骤" + recipeStepDetailBean.po + "/" + recipeStepDetailBean.cpo);
        replayWidget.setFeedDetail(recipeStepDetailBean);
        // refreshView gets null and tempReplayId is cleared, so after every rebuild the next post
        // carries no parent reply id.
        replayWidget.refreshView(null);
        tempReplayId = null;
        // The listener is set again on each rebuild; it hides the keyboard and then sends the
        // entered text through replay.
        replayWidget.setOnUploadListener(new UploadRecipeStepReplayWidget.onUploadListener() {
            @Override
            public void upload(RecipeStepDetailBean temp, UserSimpleBean bean, String strObject) {
                TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
                replay(bean, strObject);

            }
        });

        // The step image is only loaded when iu is not empty; otherwise img_step keeps whatever it
        // showed before.
        if (!StringUtils.isEmpty(recipeStepDetailBean.iu))
            GlideUtil.loadImageView(App.app, recipeStepDetailBean.iu, img_step);

        descripe.setText(recipeStepDetailBean.de);

        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));

        // An empty cs hides the whole reply area, but its old rows stay inside it.
        if (recipeStepDetailBean.cs.isEmpty()) {
            replayContainer.setVisibility(View.GONE);
        } else {
            replayContainer.setVisibility(View.VISIBLE);
            // length counts rows left from earlier rebuilds. With 3 old rows and size 5, rows 0–2
            // are reused and 2 are inflated. With 5 old rows and size 2, rows 0–1 are reused and
            // the final loop hides rows 2–4.
            int i, length = replayContainer.getChildCount(), size = recipeStepDetailBean.cs.size();
            for (i = 0; i < size; i++) {
                final View contentView;
                if (i < length) {
                    contentView = replayContainer.getChildAt(i);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    // Inflated without a parent and then appended, so index i always matches child
                    // i.
                    contentView = LayoutInflater.from(activityContext).inflate(R.layout.w_feed_replay, null);
                    replayContainer.addView(contentView);
                }

                final TextView tv_name = (TextView) contentView.findViewById(R.id.user_name);

                final TextView tv_content = (TextView) contentView.findViewById(R.id.tv_replay_content);
                final RoundedImageView img_user = (RoundedImageView) contentView.findViewById(R.id.user_photo);
                final ImageView img_level = (ImageView) contentView.findViewById(R.id.level_icon);

                SpannableStringBuilder replayBuilder = new SpannableStringBuilder();

                final RecipeStepDetailBean.ReplayBean replayBean = recipeStepDetailBean.cs.get(i);
                // An empty p.n is overwritten in the bean itself with the placeholder followed by
                // p.id, so later rebuilds and the copy handed over in onDestroy see the filled
                // name.
                if (StringUtils.isEmpty(replayBean.p.n)) {
                    replayBean.p.n = "烘焙新手ID" + replayBean.p.id;
                }
                replayBuilder.append(replayBean.p.n);
                // The span covers exactly the characters of p.n, from 0 to the current length, and
                // a click opens that user's or shop's page through jumpToUser.
                replayBuilder.setSpan(new RegexTextClickableSpan(replayBean.p.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                    @Override
                    public void click(String content) {
                        jumpToUser(replayBean.p.id, replayBean.p.store);
                    }

                    @Override
                    public void setStyle(TextPaint tp) {
                        tp.setColor(getResources().getColor(R.color.text_959595));
                    }
                }), 0, replayBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With no r, the name just gets a colon. Otherwise the connector text is appended,
                // and temttt marks where r.n starts, so the second span covers only r.n plus its
                // colon. For p.n "A" and r.n "B", spans cover "A" and "B:".
                if (replayBean.r == null) {
                    replayBuilder.append(":");
                } else {
                    replayBuilder.append("回复");
                    int temttt = replayBuilder.length();
                    // Unlike p.n above, an empty r.n gets the placeholder text with no id
                    // appended, also written back into the bean.
                    if (StringUtils.isEmpty(replayBean.r.n)) {
                        replayBean.r.n = "烘焙新手ID";
                    }


                    replayBuilder.append(replayBean.r.n + ":");
                    replayBuilder.setSpan(new RegexTextClickableSpan(replayBean.r.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                        @Override
                        public void click(String content) {
                            jumpToUser(replayBean.r.id, replayBean.r.store);
                        }

                        @Override
                        public void setStyle(TextPaint tp) {
                            tp.setColor(getResources().getColor(R.color.text_959595));
                        }
                    }), temttt, replayBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv_name.setText(replayBuilder);
                tv_content.setText(replayBean.c);

                // An empty p.p shows the default avatar directly; otherwise Glide loads the URL
                // with the default as placeholder.
                if (TextUtils.isEmpty(replayBean.p.p)) {
                    img_user.setImageDrawable(dfUserPhoto);
                } else {
                    GlideUtil.loadImageView(activityContext, replayBean.p.p, img_user, dfUserPhoto);
                }
                img_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToUser(replayBean.p.id, replayBean.p.store);
                    }
                });

                // iv equal to 1 always wins with the VIP icon. Otherwise lv is loaded as a URL,
                // and an empty lv clears the image, which matters because rows are reused.
                if (replayBean.p.iv == 1) {
                    img_level.setImageResource(R.mipmap.icon_vip);
                } else if (TextUtils.isEmpty(replayBean.p.lv)) {
                    img_level.setImageDrawable(null);
                } else {
                    GlideUtil.loadImageView(activityContext, replayBean.p.lv, img_level);
                }

                // Without this movement method the ClickableSpans in the name line would not react
                // to taps.
                tv_name.setMovementMethod(circleMovementMethod);

                // For another user's reply, when the current role is not "2", the click targets
                // that reply for an answer and opens the keyboard. For one's own reply, or with
                // role "2", it opens the popup menu. Both branches set tempReplayId first.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!replayBean.p.id.equals(UserInfoInstance.getInstance(App.app).getId())&&!UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
                            tempReplayId = replayBean.id;
                            replayWidget.refreshView(replayBean);
                            refreshKeyboard();
                        } else {

                            tempReplayId = replayBean.id;
                            popUpDeletReplay(replayBean.p, replayBean);
                        }
                    }
                });
            }

            // Walks from the last old row down to index size and hides each one. If size is not
            // below length, it does nothing.
            for (int k = length; k > size; k--) {
                replayContainer.getChildAt(k - 1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The input gets focus first so the keyboard that opens is attached to it.
     */
    private void refreshKeyboard() {
        replayWidget.findViewById(R.id.content).requestFocus();
        TogetherCommon.showKeyboard(activityContext);
    }

    /**
     * A new popup is built on each call. Cancel clears tempReplayId. Replay keeps the id set by
     * the row click, so the next post answers this reply. Delete runs deleteReplay, and report
     * opens ReportFeedActivity.
     */
    private void popUpDeletReplay(final UserSimpleBean userBean, final RecipeStepDetailBean.ReplayBean replayBean) {
        menuWindow = new FeedEditePopUpWindow(this, userBean, 100, null, new OnClickInterface() {
            @Override
            public void result(Object object) {
                View v = (View) object;
                switch (v.getId()) {
                    case R.id.lay_cancel:
                        tempReplayId = null;
                        menuWindow.dismiss();
                        break;
                    case R.id.lay_delete:
                        menuWindow.dismiss();
                        deleteReplay(replayBean);
                        break;
                    case R.id.lay_replay:
                        menuWindow.dismiss();
                        replayWidget.refreshView(replayBean);
                        refreshKeyboard();
                        break;
                    case R.id.lay_jubao:
                        startActivity(new Intent(RecipeStepDetailActivity.this, ReportFeedActivity.class));
                        menuWindow.dismiss();
                        break;
                }
            }
        });
        // Called both before showing and on dismiss with 1f, so in this class the window stays
        // fully opaque around the popup.
        backgroundAlpha(1f);

        // The keyboard is hidden before the popup is shown at the bottom of R.id.root.
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));

        menuWindow.showAtLocation((View) findViewById(R.id.root),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }

        });

    }

    //设置添加屏幕的背景透明度
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Writes the alpha into the window's layout attributes; the calls in this class pass 1f.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void deleteReplay(final RecipeStepDetailBean.ReplayBean replayBean) {
        // The progress dialog appears and any earlier delete request is cancelled, so only the
        // latest result updates the list.
        TogetherCommon.showProgress(activityContext);
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        deleteProtocol = TogetherWebAPI.delRecipeStepComment(App.app, replayBean.id);
        deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // The bean is removed from cs locally and the screen is rebuilt, with
                            // no refetch of the step.
                            recipeStepDetailBean.cs.remove(replayBean);
                            convertData();
                        }
                    }

                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                        } else {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty userId does nothing. A store of "0" opens UserActivity, and any other value opens
     * ShopActivity, both with the id in "user_id" and FLAG_ACTIVITY_NEW_TASK set.
     */
    private void jumpToUser(String userId, String store) {
        if (!TextUtils.isEmpty(userId)) {
            if (store.equals("0")) {
                Intent userIntent = new Intent(App.app, UserActivity.class);
                userIntent.putExtra("user_id", userId);
                userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(userIntent);
            } else {
                Intent userIntent = new Intent(App.app, ShopActivity.class);
                userIntent.putExtra("user_id", userId);
                userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(userIntent);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning no child consumed them, hide the reply keyboard
        // before normal handling.
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
        return super.onTouchEvent(event);
    }

    /**
     * Sends strObject as a comment for sid and cid, with tempReplayId or "" as the parent. On
     * success, the widget's getReplay bean takes the id returned by the server and goes to the
     * front of cs before the rebuild.
     */
    private void replay(UserSimpleBean userSimpleBean, String strObject) {

        TogetherCommon.showProgress(activityContext);
        // A post still in flight is cancelled, so only the newest one updates the list.
        if (replayProtocol != null) {
            replayProtocol.cancel();
            replayProtocol = null;
        }

        String temp = "";
        if (!StringUtils.isEmpty(tempReplayId)) {
            temp = tempReplayId;
        }
        replayProtocol = TogetherWebAPI.recipeStepComment(App.app, recipeStepDetailBean.sid, recipeStepDetailBean.cid, temp, strObject);
        replayProtocol.startTrans(new OnJsonProtocolResult(IDdefaultBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // The displayed reply comes from the widget's own bean; only its id is
                            // taken from the IDdefaultBean response.
                            RecipeStepDetailBean.ReplayBean replayBean = replayWidget.getReplay();
                            replayBean.id = ((IDdefaultBean) o).id;
                            Logger.d("recipeId", "" + ((IDdefaultBean) o).id);
                            recipeStepDetailBean.cs.add(0, replayBean);
                            // replaySuccess runs before convertData, which then resets the widget
                            // with refreshView(null) and clears tempReplayId.
                            replayWidget.replaySuccess();
                            convertData();
                        }
                    }

                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                        } else {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });

    }
}

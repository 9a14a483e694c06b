/*
 * Shows a paged list of comments on one recipe. It also lets the user post a top-level comment or
 * a reply, and lets a comment's author or a role "2" user delete a comment. onCreate reads the
 * recipe id from the launching intent, builds the list in initView, then loads the first page.
 * getData fetches PAGE_SIZE items from startPosition, and both pull-to-refresh and scroll
 * auto-load call back into it. Every network callback is posted to the handler and checks
 * isDestroy before touching replays, the footer or the adapter. replays and startPosition are
 * shared by loading, posting and deleting: a posted comment is inserted at the front and raises
 * the offset, and a deleted one is removed and lowers it.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.ixtanix.together.bean.IDdefaultBean;
import com.ixtanix.together.bean.RecipeReplayBean;
import com.ixtanix.together.bean.RecipeReplayListBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.dialog.FeedEditePopUpWindow;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.MyLinkMovementMethod;
import com.ixtanix.together.widget.RegexTextClickableSpan;
import com.ixtanix.together.widget.UploadRecipeReplayWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class RecipeReplayListActivity extends BaseActivity {
    /**
     * Items asked for per request; a page shorter than this is taken as the end of the list.
     */
    private static final int PAGE_SIZE=10;
    private String recipeId;
    private String recipeTitle = "";
    private View view;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private Protocol protocol;
    /**
     * Offset sent with the next page request. It grows by PAGE_SIZE per loaded page and by one per
     * posted comment, drops by one per deleted comment, and resets to 0 on pull-to-refresh.
     */
    private int startPosition=0;
    /**
     * Backing data for the adapter; comments posted from this screen are placed at index 0.
     */
    private ArrayList<RecipeReplayBean> replays = new ArrayList<>();
    /**
     * Created while the activity is constructed, so runnables posted from network callbacks run on
     * the main thread; onDestroy empties its queue.
     */
    private Handler handler = new Handler();
    private AutoLoadListScrollListener autoListener;
    private UploadRecipeReplayWidget replayWidget;
    private Drawable dfUserPhoto;
    /**
     * Shared by every row's name TextView; the row click listener reads its isPassToTv flag before
     * acting.
     */
    private MyLinkMovementMethod circleMovementMethod;
    /**
     * Each of the three Protocol fields is cancelled before a new request of the same kind starts,
     * so only the latest one reports back.
     */
    private Protocol deleteProtocol;
    private Protocol replayProtocol;
    private FeedEditePopUpWindow menuWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_replay_list);
        Intent intent = getIntent();
        recipeId = intent.getStringExtra("recipe_id");
        recipeTitle = intent.getStringExtra("feed_content");
        // Without a recipe id no request can be built, so the screen shows an error toast and
        // closes; the return keeps initView and getData from running.
        if(TextUtils.isEmpty(recipeId)){
            TogetherCommon.showToast(activityContext,R.string.error,Toast.LENGTH_SHORT);
            finish();
            return;
        }
        initView();
        getData(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, i.e. are not consumed by a child view, hide the
        // keyboard of the reply input.
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
        return super.onTouchEvent(event);
    }

    private void initView() {
        // Shown when a commenter has no photo URL, and used as the placeholder while a photo
        // loads.
        dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        circleMovementMethod = new MyLinkMovementMethod(R.color.indicator_969696);
        replayWidget = (UploadRecipeReplayWidget) findViewById(R.id.upload);
        // replay treats a null replayBean as a top-level comment and otherwise replies to that
        // comment.
        replayWidget.setOnUploadListener(new UploadRecipeReplayWidget.onUploadListener() {
            @Override
            public void upload(RecipeReplayBean replayBean,String msg) {
                TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
                replay(replayBean,msg);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return replays.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem and getItemId are not used for binding; rows are read straight from
                // replays by position.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row view is inflated only when there is none to recycle; the holder in its
                // tag avoids repeated findViewById calls.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.w_feed_replay, null);
                    holder = new ViewHolder();
                    holder.tv_name = ((TextView) convertView.findViewById(R.id.user_name));
                    holder.lay_rContent = (LinearLayout) convertView.findViewById(R.id.lay_rContent);
                    holder.tv_time = ((TextView) convertView.findViewById(R.id.time));
                    holder.tv_content = ((TextView) convertView.findViewById(R.id.tv_replay_content));
                    holder.img_photo = ((RoundedImageView) convertView.findViewById(R.id.user_photo));
                    holder.img_level = ((ImageView) convertView.findViewById(R.id.level_icon));
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                // Any exception while binding is logged, and the view is returned with whatever
                // had been bound before the failure.
                try {
                    //评论和回复判断
                    final RecipeReplayBean bean = replays.get(position);
                    SpannableStringBuilder replayBuilder = new SpannableStringBuilder();
                    // An empty name is replaced with a fixed prefix plus the user id and written
                    // back into the bean, so later binds reuse it.
                    if(StringUtils.isEmpty(bean.p.n)){
                        bean.p.n = "烘焙新手ID" + bean.p.id;
                    }
                    replayBuilder.append(bean.p.n);
                    //评论人id设置
                    replayBuilder.setSpan(new RegexTextClickableSpan(bean.p.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                            @Override
                            public void click(String id) {
                                jumpToUser(id);
                            }

                            @Override
                            public void setStyle(TextPaint textPaint) {
                                textPaint.setColor(getResources().getColor(R.color.text_959595));
                            }
                        }),0, replayBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // With no reply target the label reads "name:"; otherwise it reads name, "回复",
                    // then target name and colon. Example: "Ann" + "回复" + "Bob:" puts the first
                    // span at 0–3 and the second at rStart=5 to 9.
                    if(bean.r==null){
                        replayBuilder.append(":");
                    }else{
                        replayBuilder.append("回复");
                        int rStart=replayBuilder.length();
                        // The target's fallback name is the bare prefix, without an id.
                        if(StringUtils.isEmpty(bean.r.n))bean.r.n="烘焙新手ID";
                        replayBuilder.append(bean.r.n+":");
                        //被回复人id设置
                        replayBuilder.setSpan(new RegexTextClickableSpan(bean.r.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                            @Override
                            public void click(String id) {
                                jumpToUser(id);
                            }

                            @Override
                            public void setStyle(TextPaint textPaint) {
                                textPaint.setColor(getResources().getColor(R.color.text_959595));
                            }
                        }),rStart, replayBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.tv_name.setText(replayBuilder);
                    holder.tv_content.setText(bean.c);
                    if (TextUtils.isEmpty(bean.p.p)){
                        holder.img_photo.setImageDrawable(dfUserPhoto);
                    }else{
                        GlideUtil.loadImageView(activityContext,bean.p.p,holder.img_photo,dfUserPhoto);
                    }
                    // A store value of "0" opens the user profile; any other value opens the shop
                    // page.
                    holder.img_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //0顾客 1商家
                            if(bean.p.store.equals("0"))
                                startActivity(new Intent(activityContext, UserActivity.class).putExtra("user_id", bean.p.id));
                            else
                                startActivity(new Intent(activityContext, ShopActivity.class).putExtra("user_id", bean.p.id));
                        }
                    });
                    // A VIP user shows the VIP icon in place of a level icon. An empty level URL
                    // clears the image so a recycled row does not keep the previous user's icon.
                    if(bean.p.iv==1){
                        holder.img_level.setImageResource(R.mipmap.icon_vip);
                    }else{
                        if (TextUtils.isEmpty(bean.p.lv)) {
                            holder.img_level.setImageDrawable(null);
                        }else{
                            GlideUtil.loadImageView(activityContext,bean.p.lv,holder.img_level);
                        }
                    }
                    holder.tv_time.setText(TogetherCommon.getRelativeTime(bean.t));
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // The movement method is what lets the ClickableSpans in the name label
                    // receive taps.
                    holder.tv_name.setMovementMethod(circleMovementMethod);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row click goes ahead only when the shared movement method
                            // reports isPassToTv; otherwise the tap is left to the name spans.
                            if (!circleMovementMethod.isPassToTv()) return;
                            // The comment's own author, or a user whose role is "2", gets the
                            // option menu. Anyone else goes straight to reply mode, with the
                            // keyboard focused on the input.
                            if (bean.p.id.equals(UserInfoInstance.getInstance(App.app).getId())||UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
                                popUpDeletReplay(bean.p, bean);
                            } else {
                                //显示键盘
                                refreshKeyboard();
                                replayWidget.setRcipeBean(bean);
                                replayWidget.refreshView(bean);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Resetting the offset before getData(true) makes the request start at the first page; the
        // old rows are cleared only once the result arrives.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition=0;
                getData(true);
            }
        });
        autoListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(autoListener);
        // The footer starts with progress. Auto-load and pull-to-refresh stay off until the first
        // page's callback turns them back on.
        footer = (NetWorkView) View.inflate(getApplicationContext(),
                R.layout.v_net_work_view, null);
        footer.showProgress();
        autoListener.setFlag(false);
        listView.setRefreshable(false);
        listView.addFooterView(footer);
    }

    private void refreshKeyboard() {
        // Focus is requested first so the keyboard that opens is bound to the reply input.
        replayWidget.findViewById(R.id.content).requestFocus();
        TogetherCommon.showKeyboard(activityContext);
    }

    private void jumpToUser(String id){
        // A null or empty id is ignored, so a span without an id does nothing when tapped.
        if(!TextUtils.isEmpty(id)){
            Intent intent = new Intent(App.app, UserActivity.class);
            intent.putExtra("user_id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * @param isRefresh 刷新或加载更多
     */
    private void getData(final boolean isRefresh){
        // While a request is in flight, both refresh and auto-load are switched off. A previous
        // request is cancelled so its result cannot mix with this one.
        listView.setRefreshable(false);
        autoListener.setFlag(false);
        if(protocol!=null){
            protocol.cancel();
            protocol = null;
        }
        // Successive pages request offsets 0, 10, 20, and so on, each with size 10.
        protocol = TogetherWebAPI.getRecipeCommentsList(App.app,startPosition,PAGE_SIZE,recipeId);
        protocol.startTrans(new OnJsonProtocolResult(RecipeReplayListBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The activity may have been destroyed between posting and running;
                            // then the result is dropped.
                            if (!isDestroy) {
                                RecipeReplayListBean bean = (RecipeReplayListBean) result;
                                // Old rows are cleared only on success, so a failed refresh keeps
                                // the list that was already shown.
                                if (isRefresh) {
                                    replays.clear();
                                }
                                // The offset moves by the full PAGE_SIZE even on a short page;
                                // that is harmless because a short page ends auto-loading.
                                startPosition+=PAGE_SIZE;
                                replays.addAll(bean.r);
                                // Example: 10 returned means more may exist, so auto-load is
                                // switched back on. 4 returned ends the list, and 0 returned with
                                // nothing loaded shows the no-comments text. In both end cases
                                // auto-load stays off.
                                if (bean.r.size() < PAGE_SIZE) {
                                    //没有更多列表了
                                    if (replays.isEmpty()) {
                                        footer.showNoData("暂无评论");
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    footer.showProgress();
                                    autoListener.setFlag(true);
                                }
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Logger.w(e);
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
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(protocol!=null) {
            protocol.cancel();
            protocol = null;
        }
        // Removing queued runnables keeps posted callbacks from running after destruction; the
        // isDestroy checks cover any already running.
        replays.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 回复评论&回复回复
     */
    private void replay(final RecipeReplayBean replayBean,final String content){
        // The progress dialog stays up until the success or failure callback dismisses it.
        TogetherCommon.showProgress(activityContext);
        if(replayProtocol!=null){
            replayProtocol.cancel();
            replayProtocol = null;
        }
        // An empty rid is sent for a top-level comment; otherwise rid is the id of the comment
        // being replied to.
        String rid = "";
        if(replayBean!=null)rid = replayBean.id;
        replayProtocol = TogetherWebAPI.addRecipeComment(App.app,UserInfoInstance.getInstance(App.app).getId(),recipeId,rid,content);
        replayProtocol.startTrans(new OnJsonProtocolResult(IDdefaultBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // Builds the new row locally from the id the server returns, the typed
                            // text and the current user's profile, so it appears without
                            // reloading. A reply's target is the author of the comment being
                            // answered.
                            RecipeReplayBean replayBean1=new RecipeReplayBean();
                            replayBean1.id=((IDdefaultBean)result).id;
                            replayBean1.c=content;
                            if(replayBean!=null) {
                                replayBean1.r=replayBean.p;
                            }
                            UserSimpleBean bean = new UserSimpleBean();
                            bean.id = UserInfoInstance.getInstance(App.app).getId();
                            bean.p = UserInfoInstance.getInstance(App.app).getP();
                            bean.n= UserInfoInstance.getInstance(App.app).getN();
                            bean.lv=UserInfoInstance.getInstance(App.app).getLevelIcon();
                            bean.iv=UserInfoInstance.getInstance(App.app).getUserVip();
                            replayBean1.p = bean;
                            // Inserting at the top and raising the offset keeps startPosition
                            // counting the new row; with 10 loaded and one posted, the next
                            // request starts at 11.
                            replays.add(0, replayBean1);
                            startPosition++;
                            // Lets the input widget reset itself after a successful post.
                            replayWidget.replaySuccess();
                            adapter.notifyDataSetChanged();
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
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window; 1.0 is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void popUpDeletReplay(final UserSimpleBean userBean, final RecipeReplayBean replayBean) {
        // Report opens the report screen with no extras; Delete, Reply and Cancel each dismiss the
        // menu first. Reply enters the same reply mode as a plain row tap.
        menuWindow = new FeedEditePopUpWindow(RecipeReplayListActivity.this, userBean, 100,null, new OnClickInterface() {
            @Override
            public void result(Object object) {
                switch (((View) object).getId()) {
                    case R.id.lay_jubao:
                        startActivity(new Intent(RecipeReplayListActivity.this, ReportFeedActivity.class));
                        menuWindow.dismiss();
                        break;
                    case R.id.lay_delete:
                        menuWindow.dismiss();
                        deleteReplay(replayBean);
                        break;
                    case R.id.lay_replay:
                        menuWindow.dismiss();
                        refreshKeyboard();
                        replayWidget.setRcipeBean(replayBean);
                        replayWidget.refreshView(replayBean);
                        break;
                    case R.id.lay_cancel:
                        menuWindow.dismiss();
                        break;
                }
            }
        });
        // Alpha is set to 1.0 both when the menu opens and when it is dismissed, so the window is
        // never left dimmed.
        backgroundAlpha(1.0f);
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
        // The menu is anchored to the root view at the bottom centre of the screen.
        menuWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * 删除某条评论
     */
    private void deleteReplay(final RecipeReplayBean recipeBean) {
        // The progress dialog is dismissed by either callback; a pending delete is cancelled
        // before a new one starts.
        TogetherCommon.showProgress(activityContext);
        if(deleteProtocol!=null){
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        deleteProtocol = TogetherWebAPI.delRecipeComment(App.app, UserInfoInstance.getInstance(App.app).getId(), recipeBean.id);
        deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // The offset is lowered only when the bean was actually in the list,
                            // so it keeps matching the rows held.
                            if (replays.remove(recipeBean)) startPosition--;
                            adapter.notifyDataSetChanged();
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

    /**
     * Caches a row's child views in its tag; it is filled once when the row is inflated.
     */
    private static class ViewHolder{
        private TextView tv_name,tv_time,tv_content;
        private ImageView img_level;
        private RoundedImageView img_photo;
        private LinearLayout lay_rContent;
    }
}

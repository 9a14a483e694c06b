/*
 * Shows one dish as a single ListView whose rows are images, description, publish time, author,
 * action buttons and requesting users. The dish id comes from the launching intent, and
 * getDishDetail fetches the detail bean. convertData flattens that bean into the parallel itemType
 * and itemData lists, and the adapter routes each row to a matching get*View builder. The button
 * row starts the seek, follow and unfollow requests. Each of these first changes detailBean,
 * rebuilds the rows, and reverts the change if the request fails. Network callbacks are posted to
 * the main-thread handler and skipped once isDestroy is set, and onDestroy cancels every request
 * and clears the handler.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.RecipeDetailUserWidget;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * 菜品详情
 */
public class DishDetailActivity extends BaseActivity {

    /**
     * 图片
     */
    private static final int TYPE_IMG = 0;

    /**
     * 简介
     */
    private static final int TYPE_DES = 1;

    /**
     * 时间
     */
    private static final int TYPE_TIME = 2;

    /**
     * 用户
     */
    private static final int TYPE_USER = 3;

    /**
     * 按钮
     */
    private static final int TYPE_BUTTON = 4;

    /**
     * 求方子的用户
     */
    private static final int TYPE_FOLLOW = 5;

    private ListView listView;

    /**
     * Row kinds, kept index-for-index with itemData: row i has type itemType.get(i) and payload
     * itemData.get(i). convertData clears and refills both lists together so their lengths always
     * match.
     */
    private ArrayList<Integer> itemType = new ArrayList<Integer>();

    /**
     * Row payloads: an image URL string, the description string, the pt value, a UserSimpleBean,
     * the whole detailBean for the button row, or the fuc value for the follow row. The button and
     * follow rows read detailBean directly rather than their payload.
     */
    private ArrayList<Object> itemData = new ArrayList<Object>();

    private BaseAdapter adapter;

    private String dishId;

    private Protocol protocol;

    /**
     * Side length in pixels of each square cover image: screen width minus 28dp. For example, if
     * dip2px turns 28dp into 84 pixels, a 1080-pixel-wide screen gives 996 by 996 images.
     */
    private int imageWidth;

    /**
     * Stays null until the first fetch succeeds. The adapter has zero rows until then, so no row
     * builder or click listener reads it before it is set.
     */
    private DishDetailBean detailBean;

    /**
     * Created with the activity on the main thread; network callbacks post through it so views and
     * detailBean change only on that thread. onDestroy drops anything still queued.
     */
    private Handler handler = new Handler();

    /**
     * Each request kind keeps its own Protocol so onDestroy, and the follow methods, can cancel it
     * independently.
     */
    private Protocol seekProtocol;

    private Protocol followProtocol;

    private Protocol cnacleFollowProtocol;

    private Drawable unCollect;

    private Drawable collect;

    /**
     * Placeholder passed to GlideUtil for follower avatars while they load or when they have no
     * photo.
     */
    private Drawable userPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_dish_detail);

        // Without a dish id there is nothing to request, so the screen closes; the return keeps
        // the rest of onCreate from running on a finishing activity.
        if (!initIntentData()) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        imageWidth = Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 28);

        unCollect = getResources().getDrawable(R.drawable.ic_uncollect);
        collect = getResources().getDrawable(R.drawable.ic_collect);
        userPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);

        // initView must run before getDishDetail, because the fetch result calls convertData,
        // which calls notifyDataSetChanged on the adapter created here.
        initView();
        getDishDetail();
    }

    /**
     * Reads dishId from either a VIEW intent's URI query parameter "id" or the "dish_id" string
     * extra. Returns false when the intent, URI or id is missing or empty, and exceptions from
     * reading the URI are only logged.
     */
    private boolean initIntentData() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent == null) {
            return result;
        }
        // Link launch: for a URI ending in "?id=42", dishId becomes "42". Any other action,
        // including none, falls back to the extra.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return result;
            }
            try {
                dishId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(dishId)) {
                    return result;
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        } else {
            dishId = intent.getStringExtra("dish_id");
            if (TextUtils.isEmpty(dishId)) {
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Shows the progress dialog and requests the detail for dishId. On success it stores the bean
     * and rebuilds the rows; on failure it shows the error and closes the screen. seekRecipe also
     * calls it to reload the data after a successful request.
     */
    private void getDishDetail() {
        TogetherCommon.showProgress(activityContext);
        protocol = TogetherWebAPI.getDishDetail(App.app, dishId);
        protocol.startTrans(new OnJsonProtocolResult(DishDetailBean.class) {

            @Override
            public void onResult(final Bean o) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The activity may have been destroyed while the request was running;
                        // returning here keeps the callback from touching views or showing dialogs
                        // on a finished screen.
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        detailBean = (DishDetailBean)o;
                        convertData();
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
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the row list in a fixed order: one image row per cover in ius, a description row only
     * when de is non-empty, an always-present time row, a user row only when u is set, an
     * always-present button row, and a follow row only when fus has entries. For example, two
     * covers, a description, an author and no followers give types [0,0,1,2,3,4], which is six
     * rows.
     */
    private void convertData() {
        itemData.clear();
        itemType.clear();

        for (DishDetailBean.DishCoverBean bean : detailBean.ius) {
            itemType.add(TYPE_IMG);
            itemData.add(bean.iu);
        }

        if (!TextUtils.isEmpty(detailBean.de)) {
            itemType.add(TYPE_DES);
            itemData.add(detailBean.de);
        }

        itemType.add(TYPE_TIME);
        itemData.add(detailBean.pt);

        if (detailBean.u != null) {
            itemType.add(TYPE_USER);
            itemData.add(detailBean.u);
        }

        itemType.add(TYPE_BUTTON);
        itemData.add(detailBean);

        // The condition tests fus, but the payload is fuc; getFollowView ignores the payload and
        // reads both fields from detailBean.
        if (detailBean.fus.size() > 0) {
            itemType.add(TYPE_FOLLOW);
            itemData.add(detailBean.fuc);
        }

        // Also rebinds the button row, which is how the optimistic fds and fs changes reach the
        // screen right away.
        adapter.notifyDataSetChanged();

    }

    private void initView() {
        listView = (ListView)findViewById(R.id.list);
        // The adapter keeps no data of its own; it reads itemType and itemData on every call, so
        // those lists must only change on the main thread and be followed by notifyDataSetChanged.
        adapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                switch (getItemViewType(position)) {
                    case TYPE_IMG:
                        view = getImageView(convertView, getItem(position));
                        break;
                    case TYPE_DES:
                        view = getDescribeView(convertView, getItem(position));
                        break;
                    case TYPE_TIME:
                        view = getTimeView(convertView, getItem(position));
                        break;
                    case TYPE_USER:
                        view = getUserView(convertView, getItem(position));
                        break;
                    case TYPE_BUTTON:
                        view = getButtonView(convertView, getItem(position));
                        break;
                    case TYPE_FOLLOW:
                        view = getFollowView(convertView, getItem(position));
                        break;
                    default:
                        view = new TextView(App.app);
                        break;
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so nothing may rely on item ids.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return itemData.get(position);
            }

            @Override
            public int getCount() {
                return itemData.size();
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public int getViewTypeCount() {
                // Must cover every value getItemViewType can return, 0 through 5 here, because
                // ListView requires each type to fall below this count; a new row type needs this
                // raised.
                return 6;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Binds the requesting-users row to the header text and up to six avatar slots. The first
     * min(fus.size(), 6) slots show a follower photo and keep that follower's uid in the data_id
     * tag, and the rest are hidden. With four followers, slots 0 to 3 show and slots 4 and 5 are
     * hidden. Slots follow list order, so the view with id user_photo_five takes the fourth
     * follower.
     */
    private View getFollowView(View convertView, final Object item) {
        FollowViewHolder holder;
        if (convertView == null) {
            holder = new FollowViewHolder();

            convertView = View.inflate(App.app, R.layout.v_dish_detail_follow_user, null);
            holder.followContent = (TextView)convertView.findViewById(R.id.follow_content);
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_one));
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_two));
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_three));
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_five));
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_four));
            holder.imgs.add((ImageView)convertView.findViewById(R.id.user_photo_six));

            // Listeners are attached once at inflation and read the user id from the tag when
            // clicked, so a recycled row opens whichever user the latest bind stored.
            for (int i = 0; i < holder.imgs.size(); i++) {
                holder.imgs.get(i).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activityContext, UserActivity.class);
                        intent.putExtra("user_id", (String)v.getTag(R.id.data_id));
                        startActivity(intent);
                    }
                });
            }

            convertView.setTag(holder);
        }
        else {
            holder = (FollowViewHolder)convertView.getTag();
        }
        try {
            int followUserCount = detailBean.fus.size();
            // The header uses the fuc count, which can be larger than the number of avatars shown.
            holder.followContent.setText(detailBean.fuc + "人求了此方子");

            int size = holder.imgs.size();
            for (int i = 0; i < size; i++) {
                if (i < followUserCount) {
                    DishDetailBean.FollowUserBean bean = detailBean.fus.get(i);
                    holder.imgs.get(i).setVisibility(View.VISIBLE);
                    GlideUtil.loadImageView(this, bean.phu, holder.imgs.get(i), userPhoto, false);
                    holder.imgs.get(i).setTag(R.id.data_id, bean.uid);
                }
                else {
                    // INVISIBLE instead of GONE keeps the empty slots taking space, so visible
                    // avatars stay in the same positions.
                    holder.imgs.get(i).setVisibility(View.INVISIBLE);
                }
            }

        }
        catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Binds the action row in two modes. When the logged-in user's id equals the author's id, only
     * the upload-recipe entry can show, and only while rid is empty. For everyone else,
     * look-recipe shows when rid is set, the seek button shows otherwise with its look chosen by
     * fds, and the follow button always shows with text chosen by fs. The look, follow and upload
     * listeners are set once and read detailBean when clicked. The seek listener is reset on each
     * bind because it depends on fds.
     */
    private View getButtonView(View convertView, Object item) {
        ButtonViewHolder holder;
        if (convertView == null) {
            holder = new ButtonViewHolder();

            convertView = View.inflate(App.app, R.layout.v_dish_detail_button, null);
            holder.lookDetail = (TextView)convertView.findViewById(R.id.look_recipe);
            holder.uploadRecipe = convertView.findViewById(R.id.upload_recipe);
            holder.follow = (TextView)convertView.findViewById(R.id.follow);
            holder.seek = convertView.findViewById(R.id.seek);
            holder.seekContent = (TextView)convertView.findViewById(R.id.seek_content);
            holder.seekImg = convertView.findViewById(R.id.seek_img);

            holder.lookDetail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                    intent.putExtra("recipe_id", detailBean.rid);
                    startActivity(intent);
                }
            });
            holder.follow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    followChoice();
                }
            });
            holder.uploadRecipe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, CreateRecipeBasicInfoActivity.class);
                    intent.putExtra("dish_id", detailBean.id);
                    startActivity(intent);
                }
            });

            convertView.setTag(holder);
        }
        else {
            holder = (ButtonViewHolder)convertView.getTag();
        }
        try {
            if (detailBean.u != null && UserInfoInstance.getInstance(App.app).getId().equals(detailBean.u.id)) {
                if (TextUtils.isEmpty(detailBean.rid)) {
                    holder.uploadRecipe.setVisibility(View.VISIBLE);
                }
                else {
                    holder.uploadRecipe.setVisibility(View.GONE);
                }
                holder.lookDetail.setVisibility(View.GONE);
                holder.follow.setVisibility(View.GONE);
                holder.seek.setVisibility(View.GONE);
            }
            else {
                holder.uploadRecipe.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(detailBean.rid)) {
                    holder.lookDetail.setVisibility(View.VISIBLE);
                    holder.seek.setVisibility(View.GONE);
                }
                else {
                    holder.lookDetail.setVisibility(View.GONE);
                    // When fds is 1 the seek button shows the grey 已求 label and its listener is
                    // removed, so tapping does nothing. Any other value shows the red 求方子 label
                    // with a listener that calls seekRecipe.
                    if (detailBean.fds == 1) {
                        holder.seekContent.setText("已求");
                        holder.seekImg.setVisibility(View.GONE);
                        holder.seekContent.setTextColor(getResources().getColor(R.color.text_c1c0c1));
                        holder.seek.setBackgroundResource(R.drawable.shape_3333_app_transparent_text_c1c0c1_2);
                        holder.seek.setOnClickListener(null);
                    }
                    else {
                        holder.seekImg.setVisibility(View.VISIBLE);
                        holder.seekContent.setText("求方子");
                        holder.seekContent.setTextColor(getResources().getColor(R.color.text_e25251));
                        holder.seek.setBackgroundResource(R.drawable.shape_3333_app_transparent_text_e2525251_0);
                        holder.seek.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                seekRecipe();
                            }
                        });
                    }
                }
                holder.follow.setVisibility(View.VISIBLE);
                if (detailBean.fs == 1) {
                    holder.follow.setText("取消关注");
                }
                else {
                    holder.follow.setText("+关注");
                }
            }
        }
        catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Asks the login flow first if nobody is logged in. Otherwise it sets fds to 1 and rebuilds,
     * so the button turns grey before the server answers. On success it shows the server message
     * and refetches the whole detail, which also updates the follower row. On failure it restores
     * fds to 0 and rebuilds.
     */
    private void seekRecipe() {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getResources().getString(R.string.need_login));
        }
        else {
            detailBean.fds = 1;
            convertData();
            seekProtocol = TogetherWebAPI.seekRecipe(App.app, detailBean.id);
            seekProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            DamaiBaseBean bean = (DamaiBaseBean)o;
                            TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                            getDishDetail();
                        }
                    });
                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            detailBean.fds = 0;
                            convertData();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    }

    /**
     * 关注选择
     */
    private void followChoice() {
        // Following targets the author, so with no author there is nothing to follow; follow and
        // cancleFollow also dereference detailBean.u.
        if (detailBean.u == null) {
            return;
        }
        // fs is 1 while the user follows the author, matching the "取消关注" label set in
        // getButtonView.
        if (detailBean.fs == 1) {
            cancleFollow();
        }
        else {
            follow();
        }

    }

    /**
     * 关注
     */
    private void follow() {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getString(R.string.need_login));
        }
        else {
            // Sets fs to 1 before the request so the button text flips at once. A follow request
            // still in flight is cancelled before the new one starts. Success only shows the
            // message and keeps the local fs, while failure restores fs to 0.
            detailBean.fs = 1;
            convertData();
            if (followProtocol != null) {
                followProtocol.cancel();
                followProtocol = null;
            }
            followProtocol = TogetherWebAPI.followUser(App.app, detailBean.u.id);
            followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            TogetherCommon.showToast(activityContext, ((DamaiBaseBean)o).msg, Toast.LENGTH_SHORT);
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
                            detailBean.fs = 0;
                            convertData();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    }

    /**
     * 取消关注
     */
    private void cancleFollow() {
        detailBean.fs = 0;
        convertData();
        if (cnacleFollowProtocol != null) {
            cnacleFollowProtocol.cancel();
            cnacleFollowProtocol = null;
        }
        cnacleFollowProtocol = TogetherWebAPI.unFollowUser(App.app, detailBean.u.id);
        cnacleFollowProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean)o).msg, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        detailBean.fs = 1;
                        convertData();
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Shows the publish time as "发布于" followed by the pt payload. String concatenation turns a
     * null payload into the text "null" rather than failing.
     */
    private View getTimeView(View convertView, Object item) {
        TimeViewHolder holder;
        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = View.inflate(App.app, R.layout.v_dish_detail_time, null);
            holder.textView = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }
        else {
            holder = (TimeViewHolder)convertView.getTag();
        }
        try {
            holder.textView.setText("发布于" + item);
        }
        catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * The inflated root is cast to RecipeDetailUserWidget, which renders the UserSimpleBean
     * itself, so no holder is needed. The photo listener reads detailBean.u when clicked.
     */
    private View getUserView(View convertView, Object item) {

        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_recipe_detail_user, null);
            convertView.findViewById(R.id.user_photo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (detailBean.u != null) {
                        Intent intent = new Intent(activityContext, UserActivity.class);
                        intent.putExtra("user_id", detailBean.u.id);
                        startActivity(intent);
                    }
                }
            });
        }
        ((RecipeDetailUserWidget)convertView).refrehView((UserSimpleBean)item);

        return convertView;
    }

    /**
     * Plain text row; the payload is the non-empty description string added by convertData.
     */
    private View getDescribeView(View convertView, Object item) {
        DescribeViewHolder holder;
        if (convertView == null) {
            holder = new DescribeViewHolder();
            convertView = View.inflate(App.app, R.layout.v_dish_detail_describe, null);
            holder.textView = (TextView)convertView.findViewById(R.id.des);
            convertView.setTag(holder);
        }
        else {
            holder = (DescribeViewHolder)convertView.getTag();
        }

        try {
            String content = (String)item;
            holder.textView.setText(content);
        }
        catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Layout params of imageWidth by imageWidth are set once at inflation, and recycled rows keep
     * them, so every cover shows as the same square.
     */
    private View getImageView(View convertView, Object item) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = View.inflate(App.app, R.layout.v_dish_detail_img, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            holder.img = (ImageView)convertView.findViewById(R.id.img);
            holder.img.setLayoutParams(lp);
            convertView.setTag(holder);
        }
        else {
            holder = (ImageViewHolder)convertView.getTag();
        }

        try {
            String imageUrl = (String)item;
            GlideUtil.loadImageView(this, imageUrl, holder.img);
        }
        catch (Exception e) {
            Logger.w(e);
        }

        return convertView;
    }

    /**
     * Cancels all four requests and then removes every queued runnable, since a null token matches
     * all of them. Together with the isDestroy checks, this keeps late results from reaching the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        if (seekProtocol != null) {
            seekProtocol.cancel();
            seekProtocol = null;
        }
        if (followProtocol != null) {
            followProtocol.cancel();
            followProtocol = null;
        }
        if (cnacleFollowProtocol != null) {
            cnacleFollowProtocol.cancel();
            cnacleFollowProtocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The holder classes cache findViewById results in each row's tag so that recycled rows skip
     * the lookups.
     */
    private static class ImageViewHolder {
        private ImageView img;
    }

    private static class DescribeViewHolder {

        private TextView textView;
    }

    private static class TimeViewHolder {
        private TextView textView;
    }

    private static class ButtonViewHolder {
        private TextView follow;

        private TextView lookDetail;

        private View uploadRecipe;

        private View seek;

        private TextView seekContent;

        private View seekImg;
    }

    private static class FollowViewHolder {
        private TextView followContent;

        /**
         * Filled in inflation order; an index here is the follower index used in getFollowView.
         */
        private ArrayList<ImageView> imgs = new ArrayList<ImageView>();

    }
}

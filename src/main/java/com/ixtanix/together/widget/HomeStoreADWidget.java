/*
 * A store advert panel: a ListView of stores from a HomeStoreADBean, topped by a header that shows
 * the local city name. A tap on a row opens ShopActivity for that store, and the close image hides
 * the panel. initView runs once inflation finishes, so setInfo must be called after that point,
 * because it uses the header text view and the list that initView looks up. showView() and
 * hideView() share the animationing flag, which makes any call ignored while an animation is
 * running. The panel is made visible before its entry animation and set to GONE after its exit
 * animation.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.HomeStoreADBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class HomeStoreADWidget extends RelativeLayout {
    private ListView lv_store;
    private View topView;
    private View animationRoot;
    private ImageView img_close;
    /**
     * Set in an animation's start callback and cleared in its end callback, for both the show and
     * the hide animation.
     */
    private boolean animationing = false;

    private TextView tv_city;
    private TextView tv_content;

    public HomeStoreADWidget(Context context) {
        super(context);
    }

    public HomeStoreADWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeStoreADWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView()
    {
        // The header is inflated from the application context with no parent, so it stays detached
        // until setInfo adds it to the list.
        topView = View.inflate(App.app, R.layout.store_ad_top, null);
        tv_city = topView.findViewById(R.id.tv_city);
        tv_content = topView.findViewById(R.id.tv_content);

        // The list, close image and animation root come from the widget's own inflated children,
        // unlike the header's views.
        lv_store = findViewById(R.id.lv_store);

        img_close = findViewById(R.id.img_close_ad);
        animationRoot = findViewById(R.id.animationRoot);

        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideView();
            }
        });
    }

    public void setInfo(final Activity activity, final HomeStoreADBean bean)
    {

        // The city name is looked up through LocalCityHelper with the activity passed in.
        tv_city.setText(LocalCityHelper.getLocalCityName(activity));

        // The header is added before the adapter is set, the order that older ListView versions
        // require.
        lv_store.addHeaderView(topView);
        lv_store.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Only stores are counted, not the header. ListView wraps this adapter and shifts
                // positions past the header, so list row 1 arrives here as index 0.
                return bean.list.size();
            }

            @Override
            public Object getItem(int i) {
                return bean.list.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Each row's id is simply its index in bean.list.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                ViewHolder holder;
                // A fresh row and holder are built only when ListView has no recycled view to
                // offer; otherwise the holder saved as the view's tag is reused, which avoids
                // repeating the findViewById lookups.
                if (view == null)
                {
                    holder = new ViewHolder();
                    view = View.inflate(activity, R.layout.store_ad_item, null);

                    holder.img_photo = view.findViewById(R.id.img_photo);
                    holder.tv_name = view.findViewById(R.id.tv_name);
                    holder.tv_address = view.findViewById(R.id.tv_address);
                    holder.tv_follow = view.findViewById(R.id.tv_follow);

                    view.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) view.getTag();
                }

                // Every field is set again on each bind, because a recycled row may still show the
                // previous store's data.
                final UserSimpleBean simpleBean = bean.list.get(i);

                holder.tv_name.setText(simpleBean.storename);
                holder.tv_address.setText(simpleBean.store_address);

                // One fixed label is shown when f is 1 and the other for any other value.
                if (simpleBean.f == 1)
                    holder.tv_follow.setText("已关注");
                else
                    holder.tv_follow.setText("+关注");

                // When there is no photo URL, the default image is set directly so that a recycled
                // row cannot keep another store's photo.
                if (!StringUtils.isEmpty(simpleBean.p))
                {
                    GlideUtil.loadImageViewR(App.app, simpleBean.p, holder.img_photo, R.drawable.defalut_user_photo);
                }
                else
                {
                    holder.img_photo.setImageResource(R.drawable.defalut_user_photo);
                }

                // A new listener is attached on each bind and captures this row's bean, so a
                // recycled view opens the store it currently shows.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The store's id is passed to ShopActivity under the "user_id" extra.
                        activity.startActivity(new Intent(activity, ShopActivity.class)
                                .putExtra("user_id", simpleBean.id));
                    }
                });

                return view;
            }
        });
    }

    public void hideView()
    {
        if (!animationing) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_out);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationing = false;
                    // The view is set to GONE only after the exit animation has played; clearing
                    // the flag lets showView run again.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationRoot.startAnimation(animation);
        }
    }

    public void showView()
    {
        if (!animationing) {
            // Made visible first so that the entry animation can be drawn.
            setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationRoot.startAnimation(animation);
        }
    }

    /**
     * Caches one row's subviews and is stored as that row's tag.
     */
    public class ViewHolder
    {
        private RoundedImageView img_photo;
        private TextView tv_name;

        private TextView tv_follow;
        private TextView tv_address;
    }
}

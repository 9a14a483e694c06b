/*
 * Shows food ingredient evaluations for the id and title taken from a VIEW intent's URI query.
 * requestData fetches the data for that id, and initView then builds one pager page per food, each
 * showing that food's cover image. The title and tip rows below the pager follow the selected page
 * through setViewInfo. Touches on the surrounding container are forwarded to the pager, so swipes
 * that land outside the pager's own bounds still turn pages.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FoodEvaluationBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.FoodEvaluationWidget;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FoodEvaluationActivity extends BaseActivity {

    @ViewInject(id = R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(id = R.id.lay_content)
    private LinearLayout lay_content;

    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInject(id = R.id.container)
    private LinearLayout container;
    /**
     * One pre-inflated page per food, in the same order as bean.foodsBeenList, so a pager position
     * indexes both lists.
     */
    private List<View> views=new ArrayList<View>();
    private FoodEvaluationBean bean;
    private Handler handler = new Handler();
    private Protocol protocol;
    private LayoutInflater inflater;
    /**
     * Set from the URI's id parameter; it stays null when the activity is not opened with a VIEW
     * intent and is passed to the request as it is.
     */
    private String no;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_foodevaluation);
        inflater=getLayoutInflater();
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("android.intent.action.VIEW")) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A failure while reading the URI or setting the title is logged, and the request
                // still runs.
                try {
                    no = uri.getQueryParameter("id");
                    title=uri.getQueryParameter("title");
                    getSupportActionBar().setTitle(title);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        }
        requestData();
    }

    /**
     * Runs on each successful result and rebuilds the pages, the first page's text and the adapter
     * from the current bean.
     */
    private void initView() {
        views=new ArrayList<View>();
        // The loop runs from 1 to size, which inflates exactly one page per food.
        for (int i=1;i<=bean.foodsBeenList.size();i++){
            View vi = inflater.inflate(R.layout.item_food_image, null);
            views.add(vi);
        }
        // Keeps up to three pages on each side of the current one alive, with 10 pixels between
        // pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(10);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // An empty list throws here; requestData's try block then reports it and the pager is never
        // set up.
        setViewInfo(bean.foodsBeenList.get(0));
        viewPager.setAdapter( new MyAdapter());
        // The first page's text is set above, because onPageSelected does not fire for the initial
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (viewPager !=null){
                    viewPager.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Replaces the title and tip rows with those of the newly selected food.
                setViewInfo(bean.foodsBeenList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Clears the content area and adds one row per tip, showing its title and description.
     */
    private void setViewInfo(FoodEvaluationBean.FoodsBean foodsBean) {
        tv_title.setText(foodsBean.title);
        lay_content.removeAllViews();
        for (int i=0;i<foodsBean.foodsTipsBeenList.size();i++){
            View itemView = inflater.inflate(R.layout.v_food_evaluation_content, null);
            FoodEvaluationWidget foodEvaluationWidget=(FoodEvaluationWidget)itemView.findViewById(R.id.food_evaluation);
            foodEvaluationWidget.refreshView(activityContext,foodsBean.foodsTipsBeenList.get(i).title,foodsBean.foodsTipsBeenList.get(i).desc);
            lay_content.addView(itemView);
        }
    }

    /**
     * Fills bean from an embedded JSON payload when it is still null, only printing any parse
     * failure, then calls changeData and requestData, whose result replaces bean.
     */
    private void initData() {


        if (bean==null){
            bean = new FoodEvaluationBean();
            try {
                bean.parse("\n" +
                        "  {\n" +
                        "  \"errcode\": 0,\n" +
                        "  \"msg\": \"\",\n" +
                        "  \"result\": {\n" +
                        "    \"no\": 20160729,\n" +
                        "    \"igds\": [\n" +
                        "      {\n" +
                        "        \"cover\": \"http://images.ali213.net/picfile/pic/2010-01-04/16152586736.jpg\",\n" +
                        "        \"title\": \"食材名字\",\n" +
                        "        \"list\": [\n" +
                        "          {\n" +
                        "            \"title\": \"标题\",\n" +
                        "            \"desc\": \"文字描述\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"title\": \"标题2\",\n" +
                        "            \"desc\": \"文字描述2\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      },\n" +
                        "      {\n" +
                        "        \"cover\": \"http://img.bizhi.sogou.com/images/2012/02/13/66899.jpg\",\n" +
                        "        \"title\": \"食材名字2\",\n" +
                        "        \"list\": [\n" +
                        "          {\n" +
                        "            \"title\": \"标题2\",\n" +
                        "            \"desc\": \"文字描述2\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"title\": \"标题222\",\n" +
                        "            \"desc\": \"文字描述222\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      }\n" +
                        "    ]\n" +
                        "  }\n" + "}".trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changeData(bean);
        requestData();
    }

    private void changeData(FoodEvaluationBean bean) {

    }

    /**
     * Shows the progress dialog, cancels any earlier request and fetches the ingredients for the
     * id parsed from the URI.
     */
    private void requestData() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.foodIngredient(App.app,no);
        protocol.startTrans(new OnJsonProtocolResult(FoodEvaluationBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Failures while building the views, such as an empty food list, are
                        // logged and shown as a toast.
                        try {
                            if (isDestroy) {
                                return;
                            }
							bean = (FoodEvaluationBean) o;
                            TogetherCommon.dimissProgres();
							initView();
                        } catch (Exception e) {
                            Logger.w(e);
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });

            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Serves the pre-inflated pages: each one is added to the pager when it is instantiated, with
     * its cover reloaded each time, and removed when it is destroyed.
     */
    class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so plain identity is enough
            // here.
            return view==obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            System.out.println("pos:"+position);
            View view = views.get(position);
            final ImageView img=(ImageView)view.findViewById(R.id.img);

            GlideUtil.loadImageView(App.app,bean.foodsBeenList.get(position).cover,img);
            container.addView(view);
            return views.get(position);
        }

    }

}

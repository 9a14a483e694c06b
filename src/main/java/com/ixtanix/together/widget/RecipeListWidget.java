/*
 * Binds one recipe row in a list: cover image, badge, title, author name, tag strip and star
 * score, all from a RecipeSimpleBean. onFinishInflate finds the views and loads the default image
 * once; refresh is then called per bean and sets every view, so a reused row shows nothing from
 * its previous recipe.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.user.UserInfoInstance;

/**
 * 列表上的方子的item
 */
public class RecipeListWidget extends LinearLayout{

    /**
     * 图片
     */
    private ImageView img;
    /**
     * verify
     */
    private ImageView verify;
    /**
     * 方子名字
     */
    private TextView recipeName;
    /**
     * 用户名字
     */
    private TextView userName;
    /**
     * score
     */
    private TextView score;
    /**
     * tags
     */
    private RecipeTagWidget tagWidget;
    /**
     * 评分star
     */
    private StarWidget starWidget;
    /**
     * Fallback cover, shown when the recipe has no covers or its first cover URL is empty.
     */
    private Drawable drawable;
    public RecipeListWidget(Context context) {
        super(context);
    }

    public RecipeListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img = (ImageView) findViewById(R.id.img);
        verify = (ImageView) findViewById(R.id.verify);
        recipeName = (TextView) findViewById(R.id.title);
        userName = (TextView) findViewById(R.id.user_name);
        score = (TextView) findViewById(R.id.score_text);
        tagWidget = (RecipeTagWidget) findViewById(R.id.tags);
        starWidget = (StarWidget) findViewById(R.id.score);
        starWidget.setSize(0);
        drawable =  getResources().getDrawable(R.mipmap.default_img);
    }

    public void refresh(Activity activity,RecipeSimpleBean bean){
        // Only the first entry in cs is used as the cover; Glide gets the default image resource
        // as its placeholder.
        if (bean.cs.isEmpty() ==false){
            if (TextUtils.isEmpty(bean.cs.get(0).iu)){
                img.setImageDrawable(drawable);
            }else{
                GlideUtil.loadImageView(getContext(),bean.cs.get(0).iu,img,R.mipmap.default_img);
            }

        }else{
            img.setImageDrawable(drawable);
        }

        // Badge priority: the current user's own recipe first, then ib == 1, then any nonzero v;
        // only when none applies does it stay hidden. When u is present its id must be non-null
        // for this comparison.
        if (bean.u != null && bean.u.id.equals(UserInfoInstance.getInstance(App.app).getId())) {
            verify.setImageResource(R.mipmap.icon_my_recipe);
            verify.setVisibility(VISIBLE);

        } else {
            // Hidden first so the later branches only need to show it.
            verify.setVisibility(GONE);
            if (bean.ib == 1) {
                verify.setImageResource(R.mipmap.icon_base_recipe);
                verify.setVisibility(View.VISIBLE);
            } else {
                if (bean.v == 0) {
                    verify.setVisibility(GONE);
                } else {
                    verify.setImageResource(R.mipmap.recipe_authentication);
                    verify.setVisibility(VISIBLE);
                }
            }
        }

        recipeName.setText(bean.title);

        if (bean.u!=null){
            userName.setText(bean.u.n);
        }else {
            userName.setText("");
        }

        // An empty tag list hides the strip instead of leaving an empty row; otherwise the tag
        // widget reuses its chips for these tags.
        if (bean.tgs.isEmpty()){
            tagWidget.setVisibility(GONE);
        }else{
            tagWidget.setVisibility(VISIBLE);
            tagWidget.refreshView(activity,bean.tgs);
        }

        // The same score value drives both the stars and the text, which is the score followed by
        // 分.
        starWidget.setScore(bean.sc);
        score.setText(bean.sc+"分");

    }
}

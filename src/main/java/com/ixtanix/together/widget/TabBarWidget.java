/*
 * Bottom tab bar with five tabs that keeps one tab highlighted and forwards tab changes to an
 * OnTabBarButtonClickListener. onFinishInflate binds the tab views and routes each tab's click to
 * its click method. That method does nothing if the tab already has focus; otherwise it calls
 * changeFocus and then the listener. changeFocus records currentFocus, repaints every icon and
 * label and sets isMine, which lets refresh repaint only the mine icon later. The mine icon uses a
 * message variant when TogetherEXRepository holds a bean with a nonzero frlc.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.user.UserInfoInstance;

public class TabBarWidget extends LinearLayout {

    private ImageView recipeImg;
    private TextView tvRecipe;
    private ImageView iFind;
    private TextView tvFind;
    private TextView tvUpload;
    private ImageView iUpload;
    private ImageView iGroup;
    private TextView tvGroup;
    private TextView tvMine;
    private ImageView iMine;




    private View recipeView;
    private View findView;
    private View uploadView;
    private View groupView;
    private View mineView;



    /**
     * Tab ids stored in currentFocus and passed to changeFocus. TAB_BAR_LOGIN has no view of its
     * own and paints the mine tab as selected, just like TAB_BAR_MINE.
     */
    public static final int TAB_BAR_RECIPE = 0;
    public static final int TAB_BAR_FIND = 1;
    public static final int TAB_BAR_GROUP = 2;
    public static final int TAB_BAR_MINE = 3;
    public static final int TAB_BAR_UPLOAD=4;
    public static final int TAB_BAR_LOGIN=5;

    /**
     * Starts as TAB_BAR_UPLOAD without any repaint. A first tap on the upload tab is therefore
     * ignored, and the icons show the layout's own state until changeFocus first runs.
     */
    public int currentFocus = TAB_BAR_UPLOAD;
    /**
     * True while the mine or login tab has focus. refresh uses it to choose between the selected
     * and the normal mine icon.
     */
    private boolean isMine = false;


    public TabBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so this logs once per construction.
        Log.e("app_log","---TabBarWidget---");
    }

    public TabBarWidget(Context context) {
        this(context, null);
    }

    public TabBarWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Focus changes before the listener runs, so a listener reading getCurrentFocus sees the new
     * tab.
     */
    public void recipeButtonClick() {
        if (currentFocus != TAB_BAR_RECIPE) {
            changeFocus(TAB_BAR_RECIPE);
            if (clickListener != null) {
                clickListener.onRecipeButtonClick();
            }
        }
    }

    public void findButtonClick() {
        if (currentFocus != TAB_BAR_FIND) {
            changeFocus(TAB_BAR_FIND);
            if (clickListener != null) {
                clickListener.onFindButtonClick();
            }
        }
    }

    public void uploadButtonClick() {
        if (currentFocus != TAB_BAR_UPLOAD) {
            changeFocus(TAB_BAR_UPLOAD);
            if(clickListener != null) {
                clickListener.onUploadButtonClick();
            }
        }
    }

    public void groupButtonClick() {
        if (currentFocus != TAB_BAR_GROUP) {
            changeFocus(TAB_BAR_GROUP);
            if (clickListener != null) {
                clickListener.onGroupButtonClick();
            }
        }
    }

    /**
     * Focus moves to TAB_BAR_MINE even when no user is logged in. Login state only decides which
     * listener method runs, and without a listener neither runs.
     */
    public void mineButtonClick() {
        if (currentFocus != TAB_BAR_MINE) {
            changeFocus(TAB_BAR_MINE);
            if (clickListener != null) {
                if(UserInfoInstance.getInstance(App.app).hasLogin()){
                    clickListener.onMineButtonClick();
                }else{
                    clickListener.onLoginButtonClick();
                }
            }
        }
    }


    /**
     * initUI looks up the inflated children, so it runs after super.onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();
    }

    /**
     * Each tab container gets a click handler. The image and text views looked up here are the
     * ones changeFocus repaints.
     */
    private void initUI() {
        recipeView = findViewById(R.id.bar_recipe);
        findView = findViewById(R.id.bar_find);
        uploadView = findViewById(R.id.bar_newDish);
        groupView = findViewById(R.id.bar_group);
        mineView = findViewById(R.id.bar_mine);

        recipeImg = (ImageView) findViewById(R.id.first_img);
        tvRecipe =(TextView) findViewById(R.id.first_text);
        iFind = (ImageView) findViewById(R.id.second_img);
        tvFind = (TextView) findViewById(R.id.second_text);
        iUpload = (ImageView) findViewById(R.id.third_img);
        tvUpload = (TextView) findViewById(R.id.third_text);
        iGroup = (ImageView) findViewById(R.id.four_img);
        tvGroup = (TextView) findViewById(R.id.four_text);
        iMine = (ImageView) findViewById(R.id.five_img);
        tvMine = (TextView) findViewById(R.id.five_text);


        recipeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recipeButtonClick();
            }
        });

        findView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonClick();
            }
        });

        uploadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadButtonClick();
            }
        });

        groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                groupButtonClick();
            }
        });

        mineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mineButtonClick();
            }
        });
    }

    /**
     * Sets currentFocus without the same-tab check the click methods use, and always repaints. It
     * is the only path to TAB_BAR_LOGIN. Each case paints its own tab with the selected drawable
     * and the e25251 text color, and every other tab normal with 959595. The mine icon is reread
     * from the repository in every case.
     */
    public void changeFocus(int type) {
        currentFocus = type;
        switch (type) {

            case TAB_BAR_RECIPE:
                recipeImg.setImageResource(R.drawable.ic_recipe_selected);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_e25251));


                // Leaving the mine tab, so later refresh calls paint the normal mine icon.
                isMine = false;

                iFind.setImageResource(R.drawable.ic_group_normal);
                tvFind.setTextColor(getResources().getColor(R.color.text_959595));

                iGroup.setImageResource(R.drawable.ic_search_normal);
                tvGroup.setTextColor(getResources().getColor(R.color.text_959595));

                // The repository is read on each focus change, so the badge reflects the bean at
                // that moment.
                TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                // The message variant is chosen when a bean exists and its frlc is nonzero. A null
                // bean or a zero count gives the plain icon.
                if (exBean != null && !TextUtils.isEmpty("" + exBean.frlc) && exBean.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_normal_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_normal);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_959595));

                iUpload.setImageResource(R.drawable.ic_today_recipe_unselect);
                tvUpload.setTextColor(getResources().getColor(R.color.text_959595));
                break;

            case TAB_BAR_FIND:// find
                iFind.setImageResource(R.drawable.ic_group_selected);
                tvFind.setTextColor(getResources().getColor(R.color.text_e25251));


                isMine = false;

                recipeImg.setImageResource(R.drawable.ic_recipe_normal);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_959595));

                iGroup.setImageResource(R.drawable.ic_search_normal);
                tvGroup.setTextColor(getResources().getColor(R.color.text_959595));

                TogetherEXBean exBean1 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                if (exBean1 != null && !TextUtils.isEmpty("" + exBean1.frlc) && exBean1.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_normal_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_normal);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_959595));

                iUpload.setImageResource(R.drawable.ic_today_recipe_unselect);
                tvUpload.setTextColor(getResources().getColor(R.color.text_959595));
                break;

            // Upload is the initial currentFocus value, but its selected look appears only after
            // changeFocus paints it.
            case TAB_BAR_UPLOAD:// upload
                iUpload.setImageResource(R.drawable.ic_today_recipe_selected);
                tvUpload.setTextColor(getResources().getColor(R.color.text_e25251));

                iGroup.setImageResource(R.drawable.ic_search_normal);
                tvGroup.setTextColor(getResources().getColor(R.color.text_959595));


                isMine = false;

                iFind.setImageResource(R.drawable.ic_group_normal);
                tvFind.setTextColor(getResources().getColor(R.color.text_959595));

                recipeImg.setImageResource(R.drawable.ic_recipe_normal);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_959595));

                TogetherEXBean exBean4 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                if (exBean4 != null && !TextUtils.isEmpty("" + exBean4.frlc) && exBean4.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_normal_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_normal);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_959595));

                break;


            case TAB_BAR_GROUP:// group

                iGroup.setImageResource(R.drawable.ic_search_selected);
                tvGroup.setTextColor(getResources().getColor(R.color.text_e25251));


                isMine = false;

                iFind.setImageResource(R.drawable.ic_group_normal);
                tvFind.setTextColor(getResources().getColor(R.color.text_959595));

                recipeImg.setImageResource(R.drawable.ic_recipe_normal);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_959595));

                TogetherEXBean exBean2 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                if (exBean2 != null && !TextUtils.isEmpty("" + exBean2.frlc) && exBean2.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_normal_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_normal);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_959595));

                iUpload.setImageResource(R.drawable.ic_today_recipe_unselect);
                tvUpload.setTextColor(getResources().getColor(R.color.text_959595));

                break;


            case TAB_BAR_MINE:
                // Selected mine icon, with the message variant chosen by the same frlc test as the
                // other cases.
                TogetherEXBean exBean3 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                if (exBean3 != null && !TextUtils.isEmpty("" + exBean3.frlc) && exBean3.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_selected_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_selected);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_e25251));


                isMine = true;

                iFind.setImageResource(R.drawable.ic_group_normal);
                tvFind.setTextColor(getResources().getColor(R.color.text_959595));

                iGroup.setImageResource(R.drawable.ic_search_normal);
                tvGroup.setTextColor(getResources().getColor(R.color.text_959595));

                recipeImg.setImageResource(R.drawable.ic_recipe_normal);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_959595));

                iUpload.setImageResource(R.drawable.ic_today_recipe_unselect);
                tvUpload.setTextColor(getResources().getColor(R.color.text_959595));
                break;


            // Paints exactly like TAB_BAR_MINE. Only the stored currentFocus differs, and
            // getCurrent and the click methods see that difference.
            case TAB_BAR_LOGIN:
                TogetherEXBean exBean5 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                if (exBean5 != null && !TextUtils.isEmpty("" + exBean5.frlc) && exBean5.frlc != 0) {
                    iMine.setImageResource(R.mipmap.ic_mine_selected_message);
                } else {
                    iMine.setImageResource(R.drawable.ic_mine_selected);
                }
                tvMine.setTextColor(getResources().getColor(R.color.text_e25251));


                isMine = true;

                iFind.setImageResource(R.drawable.ic_group_normal);
                tvFind.setTextColor(getResources().getColor(R.color.text_959595));

                iGroup.setImageResource(R.drawable.ic_search_normal);
                tvGroup.setTextColor(getResources().getColor(R.color.text_959595));

                recipeImg.setImageResource(R.drawable.ic_recipe_normal);
                tvRecipe.setTextColor(getResources().getColor(R.color.text_959595));

                iUpload.setImageResource(R.drawable.ic_today_recipe_unselect);
                tvUpload.setTextColor(getResources().getColor(R.color.text_959595));
                break;

        }
    }

    /**
     * Repaints only the mine icon from the latest repository bean and isMine, leaving currentFocus
     * and the other tabs unchanged. With mine focused and frlc 3 it shows the selected message
     * icon; with frlc 0 it shows the plain selected icon.
     */
    public void refresh() {
        TogetherEXBean exBean1 = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        if (exBean1 != null && !TextUtils.isEmpty("" + exBean1.frlc) && exBean1.frlc != 0) {
            if (isMine){
                iMine.setImageResource(R.mipmap.ic_mine_selected_message);
            }else {
                iMine.setImageResource(R.mipmap.ic_mine_normal_message);
            }

        } else {
            if (isMine){
                iMine.setImageResource(R.drawable.ic_mine_selected);
            }else {
                iMine.setImageResource(R.drawable.ic_mine_normal);
            }
        }
    }


    /**
     * True only when the recipe, find or group tab has focus; upload, mine and login give false.
     * The result is also logged.
     */
    public boolean getCurrent() {
        boolean isFocus = true;
        if (currentFocus != TAB_BAR_RECIPE && currentFocus != TAB_BAR_FIND && currentFocus != TAB_BAR_GROUP) {
            isFocus = false;
            Logger.d("isFocus", "false");
        } else {
            Logger.d("isFocus", "true");
        }
        return isFocus;
    }

    public int getCurrentFocus(){
        return currentFocus;
    }

    /**
     * Optional. Every click method checks it for null before calling it.
     */
    private OnTabBarButtonClickListener clickListener;

    public void setOnTabBarButtonClickListener(OnTabBarButtonClickListener listener) {
        clickListener = listener;
    }



    /**
     * onLoginButtonClick is called instead of onMineButtonClick when the mine tab is tapped with
     * no user logged in.
     */
    public interface OnTabBarButtonClickListener {
        void onRecipeButtonClick();

        void onFindButtonClick();

        void onGroupButtonClick();

        void onMineButtonClick();

        void onUploadButtonClick();

        void onLoginButtonClick();
    }
}

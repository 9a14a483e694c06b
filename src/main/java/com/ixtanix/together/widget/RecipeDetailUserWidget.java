/*
 * Fills the author block on a recipe detail page: avatar through UserPhotoWidget, name, follow
 * button text and a combined location/fan-count line. refrehView reads a UserSimpleBean after
 * onFinishInflate has bound the views. Any exception while filling is caught and logged, so a bad
 * bean leaves the block partly filled instead of crashing the screen.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.user.UserInfoInstance;

public class RecipeDetailUserWidget  extends LinearLayout {
    private UserPhotoWidget photo;
    private TextView name;
    private Drawable userPhoto;
    private TextView tv_follow;
    private TextView level;
    private TextView city;
    public RecipeDetailUserWidget(Context context) {
        super(context);
    }

    public RecipeDetailUserWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeDetailUserWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        photo = (UserPhotoWidget)findViewById(R.id.user_photo);
        name = (TextView)findViewById(R.id.name);
        level = (TextView)findViewById(R.id.level_title);
        city = (TextView)findViewById(R.id.city);
        tv_follow = (TextView)findViewById(R.id.tv_follow);
    }

    public void refrehView(UserSimpleBean bean){
        try {
            photo.refershView(bean);

            name.setText(bean.n);
            // The unfollow text appears only for a logged-in user when the bean has gz == 1;
            // logged-out users always see the follow text.
            if(UserInfoInstance.getInstance(App.app).hasLogin()){
                if (bean.gz==1)
                    tv_follow.setText("取消关注");
                else
                    tv_follow.setText("+关注");
            }else{
                tv_follow.setText("+关注");
            }

            // Builds "所在地:X | 粉丝数:N": with ct "X" and fs 12 both parts and the separator appear,
            // and with only one of them no separator is added.
            StringBuilder builder = new StringBuilder();

            if(!TextUtils.isEmpty(bean.ct)){
                builder.append("所在地:"+bean.ct);
            }

            if(!TextUtils.isEmpty(bean.ct)&&bean.fs>0){
                builder.append(" | ");
            }

            if(bean.fs>0){
                builder.append("粉丝数:"+bean.fs);
            }


            // When there is neither a city nor a positive fan count the line is hidden instead of
            // left blank.
            if(TextUtils.isEmpty(builder)){
                city.setVisibility(GONE);
            }else{
                city.setVisibility(VISIBLE);
                city.setText(builder);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }
}

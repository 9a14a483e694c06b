/*
 * Binds one message-list row (avatar, title line, optional content line, time) from one of four
 * mail bean types. onFinishInflate finds the child views and loads the default avatar, so the
 * widget must be inflated from a layout holding those ids before any refresh call. Each refresh
 * overload flattens its bean into four strings (photo URL, name line, content, time) and passes
 * them to refrshView, the only method that writes to the views.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.MailCollectsBean;
import com.ixtanix.together.bean.MailFollowsBean;
import com.ixtanix.together.bean.MailOfficialsBean;
import com.ixtanix.together.bean.MailSeekDishesBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

/**
 * 通用的widget，放在消息列表
 */
public class MsgeItemWidget extends LinearLayout{
    private RoundedImageView user_photo;
    /**
     * Default avatar, loaded once per inflate; shown when a row has no photo URL and also given to
     * Glide as the placeholder.
     */
    private Drawable dfUserPhoto;
    private TextView nick;
    private TextView content;
    private TextView time;
    public MsgeItemWidget(Context context) {
        super(context);
    }

    public MsgeItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgeItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView(){
        dfUserPhoto =  getResources().getDrawable(R.drawable.defalut_user_photo);
        user_photo = (RoundedImageView)findViewById(R.id.user_photo);
        nick = (TextView)findViewById(R.id.name);
        content = (TextView)findViewById(R.id.content);
        time = (TextView)findViewById(R.id.time);
    }

    /**
     * Favorite notice: the name line is the user's nickname followed by a fixed suffix, and the
     * content line is the favorited recipe's title. A missing user leaves photo and name empty
     * instead of failing.
     */
    public  void refresh(MailCollectsBean.MailCollectBean bean){
        String photo = "";
        String nickName="";
        String collectName ="";
        String msgetime ="";

        if (bean.u!=null){
            photo = bean.u.p;
            if(TextUtils.isEmpty(bean.u.n)){
                nickName = "";
            }else{
                nickName = bean.u.n+"收藏了您的方子";
            }
        }

        if(bean.r!=null){
            collectName = bean.r.title;
        }

        msgetime = bean.t;

        refrshView(photo,nickName,collectName,msgetime);
    }

    /**
     * Follow notice: content stays empty, so refrshView hides the content view and only the
     * name-plus-suffix line shows.
     */
    public void refresh(MailFollowsBean.MailFollowBean bean){
        String photo = "";
        String nickName="";
        String msg ="";
        String msgetime ="";

        if (bean.u!=null){
            photo = bean.u.p;
            if(TextUtils.isEmpty(bean.u.n)){
                nickName = "";
            }else{
                nickName = bean.u.n+"关注了您";
            }
        }

        msgetime = bean.t;

        refrshView(photo,nickName,msg,msgetime);

    }

    /**
     * Official messages carry their own image, title, body and time, so no text is composed here.
     */
    public void refresh(MailOfficialsBean.MailOfficialBean bean){
        refrshView(bean.i,bean.n,bean.c,bean.t);
    }

    public void refresh(MailSeekDishesBean.MailSeekDishBean bean){
        String photo = "";
        String nickName="";
        String msg ="";
        String msgetime ="";
        if (bean.u!=null){
            photo = bean.u.p;
            if(TextUtils.isEmpty(bean.u.n)){
                nickName = "";
            }else{
                nickName = ""+bean.u.n;
            }
        }

        // The name line is only rewritten when a nickname exists. In that case an empty d.rid
        // means the user asked you for a recipe (nickname plus suffix), while a set rid replaces
        // the whole line with a fixed text saying the requested recipe was published.
        if(bean.d!=null){
            if(TextUtils.isEmpty(nickName)){

            }else{
                if(TextUtils.isEmpty(bean.d.rid)){
                    nickName = nickName +"向您求方子了";
                }else{
                    nickName = "您求的方子发布了";
                }
            }


        }

        msgetime = bean.t;

        refrshView(photo,nickName,msg,msgetime);

    }


    /**
     * An empty URL sets the default drawable directly instead of starting a Glide load. Content is
     * hidden with GONE when empty so the row collapses, and is made visible again otherwise,
     * because the same widget can be refreshed with different beans.
     */
    private void refrshView(String photoUrl,String name , String contentS,String timeS){
        if(TextUtils.isEmpty(photoUrl)){
            user_photo.setImageDrawable(dfUserPhoto);
        }else{
            GlideUtil.loadImageView(getContext(),photoUrl,user_photo,dfUserPhoto);
        }

        nick.setText(name);

        if(TextUtils.isEmpty(contentS)){
            content.setVisibility(GONE);
        }else{
            content.setVisibility(VISIBLE);
            content.setText(contentS);
        }
        time.setText(timeS);
    }
}

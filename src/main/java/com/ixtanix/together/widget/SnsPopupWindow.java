/*
 * Shows a small action popup beside a feed item offering praise and comment, and reports the
 * chosen action for that item through OnItemClickListener. The constructor inflates and measures
 * the content once. refreshPopupWindow decides, from the item id remembered in detailBean, whether
 * a request shows, moves or hides the popup. showPopupWindow binds the praise state and the click
 * handlers for the given item, then places the popup left of the anchor. Each action click
 * notifies the listener, if one is set, then hides the popup and clears detailBean.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;

public class SnsPopupWindow extends PopupWindow
{
    public interface OnItemClickListener
    {
        public void actionPraise(FeedDetailBean feedRelayBean);

        public void actionComment( FeedDetailBean feedRelayBean );
    }



    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    private ImageView imageView;

    private View praiseView;
    private TextView tv_iszan;
    private View commentView;

    private OnItemClickListener mItemClickListener;


    private Drawable dfUnPraise;
    private Drawable dfPraise;

    private int viewWidth;

    public SnsPopupWindow(Context context)
    {
        dfUnPraise = context.getResources().getDrawable(R.drawable.ic_praise_white);
        dfPraise = context.getResources().getDrawable(R.drawable.ic_praise_blue);

        View popView = View.inflate(App.app, R.layout.v_feed_replay_action, null);
        // Measuring with unspecified specs (0,0) gives the content's natural size before it is
        // attached, so viewWidth is known before the first show.
        popView.measure(0,0);
        viewWidth = popView.getMeasuredWidth();

        imageView = ( ImageView ) popView.findViewById(R.id.icon);
        praiseView = popView.findViewById(R.id.praise);
        tv_iszan = ( TextView ) popView.findViewById(R.id.tv_iszan);
        commentView = popView.findViewById(R.id.replay);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside touch enabled, touches outside the
        // popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.social_pop_anim);
        setOutsideTouchable(true);
        setContentView(popView);
        update();

        popView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    hidePopupWindow();
                }
                // Returning false leaves the back key unconsumed, so it still reaches other
                // handlers after the popup hides.
                return false;
            }
        });
    }

    public void setmItemClickListener(OnItemClickListener itemClickListener)
    {
        mItemClickListener = itemClickListener;
    }

    /**
     * Item the popup is currently shown for, with null meaning none. It is set only in
     * refreshPopupWindow and cleared by hidePopupWindow.
     */
    private FeedDetailBean detailBean;


    /**
     * Acts as a toggle per item. A null bean does nothing. With no remembered item the popup
     * shows; the same id hides it; a different id hides any visible popup and shows it at the new
     * anchor. Tapping A twice shows then hides; tapping A then B moves it to B.
     */
    public void refreshPopupWindow(View parent, FeedDetailBean bean)
    {
        if (bean != null)
        {
            boolean isShow = false;

            if (detailBean == null)
            {
                isShow = true;
            }
            else if (detailBean.id.equals(bean.id))
            {
                isShow = false;
            }
            else if (!detailBean.id.equals(bean.id))
            {
                if(isShowing())
                {
                    hidePopupWindow();
                }

                isShow = true;
            }
            if (isShow)
            {
                detailBean = bean;
                showPopupWindow(parent, bean);
            }
            else
            {
                hidePopupWindow();
            }
        }
    }

    /**
     * Dismisses the popup and forgets the remembered item, so the next refresh for any item shows
     * the popup again.
     */
    public void hidePopupWindow()
    {
        dismiss();
        detailBean = null;
    }

    /**
     * Listeners are rebound on every call so they capture this bean. An is_zan value of 1 selects
     * the highlighted icon and the alternate label.
     */
    public void showPopupWindow(View parent, final FeedDetailBean bean)
    {
        if (bean.is_zan == 1)
        {
            imageView.setImageDrawable(dfPraise);
            tv_iszan.setText("取消");
        }
        else
        {
            imageView.setImageDrawable(dfUnPraise);
            tv_iszan.setText("赞");
        }

        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                {
                    mItemClickListener.actionPraise(bean);
                }
                hidePopupWindow();
            }
        });


        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                {
                    mItemClickListener.actionComment( bean );
                }
                hidePopupWindow();
            }
        });

        // place the popup to the left of the anchor view
        int []location =new int[2];
        parent.getLocationOnScreen(location);
        // x is the anchor's left edge minus the popup width and a 10dp gap, and y is the anchor's
        // top. For an anchor at x=600, viewWidth 300 and 10dp = 30px, the popup's left edge lands
        // at 270.
        showAtLocation( parent , Gravity.NO_GRAVITY,location[0] - (viewWidth+Device.dip2px(App.app,10)) , location[1] );

    }
}

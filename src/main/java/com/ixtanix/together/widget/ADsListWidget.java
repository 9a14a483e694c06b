/*
 * Binds one ad record to a list row: its image, its time range, and a sort button that reports
 * clicks to the caller. refresh looks up the child views on every call and does nothing when the
 * bean is null.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.AD;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

public class ADsListWidget extends RelativeLayout {
    private ImageView img_pic;
    private TextView tv_time;
    private onCommentListener onCommentListener;
    private ImageView imgBtn_sort;


    public ADsListWidget(Context context) {
        super(context);
    }

    public ADsListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADsListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void refresh(final AD bean, final int position, final onCommentListener onCommentListener) {
        if (bean != null) {
            img_pic = (ImageView) findViewById(R.id.ad_img);
            tv_time = (TextView) findViewById(R.id.ad_time);
            imgBtn_sort = (ImageView) findViewById(R.id.imgBtn_sort);

            // The row at position 0 hides the sort button, so only rows from position 1 on can
            // fire the listener.
            if(position==0){
                imgBtn_sort.setVisibility(GONE);
            }else{
                imgBtn_sort.setVisibility(VISIBLE);
            }

            imgBtn_sort.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Calls the listener given to refresh, so that listener must be non-null for
                    // any row past position 0.
                    onCommentListener.comment(imgBtn_sort,bean,position);
                }
            });
            // With no image address the view is cleared, so it doesn't keep a picture set by an
            // earlier refresh.
            if (!StringUtils.isEmpty(bean.iu))
                GlideUtil.loadImageView(App.app, bean.iu, img_pic);
            else
                img_pic.setImageDrawable(null);

            // eft and ept are turned into strings with "000" appended, which scales each by 1000
            // before formatting; eft 1700 becomes "1700000". The two formatted values are joined
            // with "~".
            tv_time.setText(FormatNum.getTimemillisecondtoTime(bean.eft + "000") + "~" + FormatNum.getTimemillisecondtoTime(bean.ept + "000"));
        }
    }

    public void setOnCommentListener(onCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public interface onCommentListener {
        void comment(View view, AD bean, int position);
    }


}

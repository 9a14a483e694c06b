/*
 * Fills a fans-message row with the send time, the recipient count and the message content taken
 * from a FansMessageBean.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.FansMessageBean;
import com.ixtanix.together.util.FormatNum;

public class ShopMessageWidget extends LinearLayout {

	private TextView tv_fansCount;
	private TextView tv_content;
	private TextView tv_time;

	public ShopMessageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShopMessageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopMessageWidget(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_fansCount = (TextView)findViewById(R.id.tv_fansCount);
	}
	
	public void refresh(FansMessageBean messageBean){
		if(messageBean != null){
			// send_time is taken as seconds: appending "000" to its text gives milliseconds for
			// formatting, so 1700000000 becomes 1700000000000.
			tv_time.setText(FormatNum.getTimemillisecondtoTime(messageBean.send_time + "000"));
			// Type "1" picks the first label after the recipient count; any other type value picks
			// the second label.
			if((messageBean.type).equals("1")){
				tv_fansCount.setText(messageBean.recive_num + "位【我的粉丝】");
			}else{
				tv_fansCount.setText(messageBean.recive_num + "位【潜在粉丝】");
			}
			tv_content.setText(messageBean.content);
		}
	}
	
}

/*
 * Shows a title and a body styled by inline markup, plus a buy button that appears when the title
 * contains "价格". The body is split on "$$$" into segments, and each segment is split on "$$". The
 * first piece of a segment is appended as text; each later piece styles that text as a colour if
 * it contains "0x", and otherwise as a size in dp, with 14 passed to StringUtils.toInt as the
 * fallback. For example, "Price$$0xff0000$$18$$$ ok" gives "Price" in #ff0000 at 18dp, followed by
 * " ok" unstyled.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.NearTeachingActivity;
import com.ixtanix.together.util.DensityUtils;
import com.ixtanix.together.util.StringUtils;

public class FoodEvaluationWidget extends RelativeLayout {
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_buy;

	public FoodEvaluationWidget(Context context) {
		super(context);
	}

	public FoodEvaluationWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodEvaluationWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_title = (TextView) findViewById(R.id.item_title);
		tv_content = (TextView) findViewById(R.id.item_desc);
		tv_buy=(TextView)findViewById(R.id.tv_buy); //购买地址
	}


	/**
	 * Reused across refreshes; it is cleared of both text and spans at the start of each call so
	 * earlier content does not remain.
	 */
	SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();

	public void refreshView(final Activity activity,String title, String content) {
		tv_title.setText(title);
		mSpannableStringBuilder.clear();
		mSpannableStringBuilder.clearSpans();
		String[] valueList = content.split("\\$\\$\\$");
		int length = valueList.length;
		String[] valueInsideList;
		String keyInside;
		int firstStart=0;
		int firstEnd=0;
		for(int i=0;i<length;i++) {
			valueInsideList = valueList[i].split("\\$\\$");
			int lengthInside = valueInsideList.length;
			for(int j=0;j<lengthInside;j++){
				keyInside = valueInsideList[j];
				if(j==0){
					mSpannableStringBuilder.append(keyInside);
					// firstStart and firstEnd track the range of the text appended last, so later
					// $$ pieces style only that segment.
					firstStart=firstEnd;
					firstEnd=firstEnd+keyInside.length();
				}else {
					//获取$$之后内容中的颜色信息
					if(keyInside.contains("0x")){
						// Strips "0x" and parses the rest as a "#" colour; text Color.parseColor
						// cannot read throws IllegalArgumentException.
						mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#"+keyInside.replace("0x","")))
								, firstStart
								, firstEnd
								, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(App.app, StringUtils.toInt(keyInside,14)))
								, firstStart
								, firstEnd
								, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}

		tv_content.setText(mSpannableStringBuilder);
		// The buy button's listener captures the activity passed to this call and opens
		// NearTeachingActivity.
		if(title.contains("价格")){
			tv_buy.setVisibility(VISIBLE);
			tv_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,NearTeachingActivity.class));
				}
			});
		}else{
			tv_buy.setVisibility(GONE);
		}
	}
}

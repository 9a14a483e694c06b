/*
 * Dialog asking for an ingredient group name. A non-empty entry is passed as a String to the
 * callback and closes the dialog; an empty one shows a toast and keeps the dialog open.
 */
package com.ixtanix.together.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;

/**
 * 创建食材分组
 * 
 */
public class CreateIngredientDialog extends Dialog {
	private Context context;
	private Button btn_ok;
	private Button btn_cancle;
	private EditText ed_input;
	private OnClickInterface onClickInterface;

	public CreateIngredientDialog(Context context, int theme,
			OnClickInterface onClickInterface) {
		super(context, theme);
		// show() creates the dialog and runs onCreate before the fields below are set. This works
		// because the click listeners read context and onClickInterface only when a button is
		// pressed, by which time the constructor has finished.
		this.show();
		this.context = context;
		this.onClickInterface = onClickInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_ingredient_group);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancle = (Button) findViewById(R.id.btn_cancel);

		ed_input = (EditText) findViewById(R.id.ed_input);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// context is cast to Activity here, so the dialog must be built with an Activity
				// or an empty submit throws ClassCastException.
				if (StringUtils.isEmpty(ed_input.getText().toString())) {
					TogetherCommon.showToast((Activity) context, "分组不能为空哦！",
							Toast.LENGTH_SHORT);
				} else {
					onClickInterface.result(ed_input.getText().toString());
					dismiss();
				}
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}

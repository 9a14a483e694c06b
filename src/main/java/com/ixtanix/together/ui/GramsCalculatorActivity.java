/*
 * Shows a lookup table of area ratios between two round sizes, each picked from 6 to 12. The user
 * taps the original-size row or the new-size row, and an item dialog returns the chosen index.
 * That index is stored in y (original) or x (new), and refreshView redraws both labels and the
 * table value resultData[y][x].
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;

public class GramsCalculatorActivity extends BaseActivity {
	
	private TextView oldNumber;
	private RelativeLayout originalSize;
	
	private TextView newNumber;
	private RelativeLayout newSize; 
	
	private TextView result;
	private LinearLayout resultView;
	
	/**
	 * TYPE_X marks the new-size choice and TYPE_Y marks the original-size choice; showChoiceDialog
	 * uses the type to pick its item list and the index field it writes.
	 */
	private final int TYPE_X = 0;
	private final int TYPE_Y = 1;
	
	/**
	 * These indices point into xData/yData and into resultData; both start at 0, so the first
	 * screen shows 6 to 6 with ratio 1.0.
	 */
	private int x;
	private int y;
	
	private String[] xData = new String[] {"6", "7", "8", "9", "10", "11", "12"};
	private String[] yData = new String[] {"6", "7", "8", "9", "10", "11", "12"};
	
	// resultData[y][x]: ratio (newSize / originalSize)^2
	private double[][] resultData = new double[][] {
			{1.0, 1.36, 1.78, 2.25, 2.78, 3.36, 4.0},
			{0.74, 1.0, 1.31, 1.65, 2.04, 2.47, 2.94},
			{0.56, 0.77, 1.0, 1.27, 1.56, 1.89, 2.25},
			{0.44, 0.6, 0.79, 1.0, 1.24, 1.49, 1.78},
			{0.36, 0.49, 0.64, 0.81, 1.0, 1.21, 1.44},
			{0.3, 0.41, 0.53, 0.67, 0.83, 1.0, 1.19},
			{0.25, 0.34, 0.44, 0.56, 0.69, 0.84, 1.0}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_grams_caculator);
		
		initView();
		refreshView();
	}
	
	private void initView() {
		oldNumber = (TextView) findViewById(R.id.old_number);
		originalSize = (RelativeLayout) findViewById(R.id.original_size);
		originalSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the original-size row updates y, the row index of resultData.
				showChoiceDialog(TYPE_Y);
			}
		});
		
		newNumber = (TextView) findViewById(R.id.new_number);
		newSize = (RelativeLayout) findViewById(R.id.new_size);
		newSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChoiceDialog(TYPE_X);
			}
		});
		
		resultView = (LinearLayout) findViewById(R.id.result_view);
		result	= (TextView) findViewById(R.id.result);;
	}

	private void showChoiceDialog(final int type) {
		String[] menuItem;
		if(type == TYPE_X) {
			menuItem = xData;
		} else {
			menuItem = yData;
		}
		
		new AlertDialog.Builder(activityContext).setTitle("")
		.setItems(menuItem, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type == TYPE_X) {
                	// which is the position in menuItem, which is xData or yData, so it is used
                	// directly as the table index.
                	x = which;
                } else {
                	y = which;
                }
                refreshView();
            }
        }).show();
	}
	
	private void refreshView() { 
		oldNumber.setText(yData[y] + "寸");
		newNumber.setText(xData[x] + "寸");
		// Example: original 6 (y=0) and new 8 (x=2) give resultData[0][2] = 1.78, which is (8/6)^2
		// ≈ 1.777 rounded.
		result.setText("" + resultData[y][x]);
	}
}

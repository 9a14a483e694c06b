/*
 * A horizontal bar built in code. The field and the three controls get fixed ids, so one shared
 * OnClickListener can tell them apart by v.getId(). getContent and setContent read and write the
 * query.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;

/**
 * A search bar: back, the query field (R.id.search_content), clear and search. The click
 * listeners get the views R.id.back, R.id.clear and R.id.search.
 */
public class SearchBarWidget extends LinearLayout {
    private EditText content;
    private View back;
    private View clear;
    private View search;

    public SearchBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        back = button(context, R.id.back, "返回", pad);
        addView(back);
        content = new EditText(context);
        content.setId(R.id.search_content);
        content.setSingleLine(true);
        // Width 0 with weight 1 lets the field take whatever space the back, clear and search
        // controls leave.
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView clearView = new ImageView(context);
        clearView.setId(R.id.clear);
        // Uses a platform drawable rather than an app resource.
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear = clearView;
        addView(clear);
        search = button(context, R.id.search, "搜索", pad);
        addView(search);
    }

    /**
     * A plain TextView used as a text button, padded equally on all sides to enlarge its touch
     * area.
     */
    private static TextView button(Context context, int id, String text, int pad) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public String getContent() {
        // Returns the text as typed, without trimming.
        return content.getText().toString();
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setOnBackClickListener(OnClickListener l) {
        back.setOnClickListener(l);
    }

    public void setOnClearClickListener(OnClickListener l) {
        // Clearing the field is left to this listener; the widget itself does not wipe it.
        clear.setOnClickListener(l);
    }

    public void setOnSearchClickListener(OnClickListener l) {
        search.setOnClickListener(l);
    }
}

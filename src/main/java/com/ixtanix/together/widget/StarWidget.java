/*
 * A five-star rating row that shows its score by switching each star between a selected and a
 * normal drawable. onFinishInflate binds the star views and the small drawables. setSize can swap
 * in large drawables, setScore repaints the stars and notifies the listener, and taps set the
 * score only when edit mode is on.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanix.together.R;

import java.util.ArrayList;

public class StarWidget extends LinearLayout implements View.OnClickListener{
    private ArrayList<ImageView> views = new ArrayList<>();

    private boolean edit = false;
    /**
     * -1 means no score yet, so the first setScore with any value from 0 to 5 still repaints.
     */
    private int score = -1;

    private Drawable selectStart;
    private Drawable normalStart;

    private OnScoreChangListener listener;

    public StarWidget(Context context) {
        super(context);
    }

    public StarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        views.add((ImageView) findViewById(R.id.start_one));
        views.add((ImageView) findViewById(R.id.start_two));
        views.add((ImageView) findViewById(R.id.start_three));
        views.add((ImageView) findViewById(R.id.start_four));
        views.add((ImageView) findViewById(R.id.start_five));

        for (ImageView imageView : views) {
            imageView.setOnClickListener(this);
        }

        selectStart = getContext().getResources().getDrawable(R.drawable.ic_star_selecte_small);
        normalStart = getContext().getResources().getDrawable(R.drawable.ic_start_normal_small);

        super.onFinishInflate();
    }



    /**
     * Only size 1 changes anything, by switching to the large drawables. Stars already painted
     * keep their old drawable until setScore applies a different score.
     */
    public void setSize(int size) {
        switch (size) {

            case  1:
                selectStart = getContext().getResources().getDrawable(R.drawable.ic_star_selecte_big);
                normalStart = getContext().getResources().getDrawable(R.drawable.ic_star_normal_big);
                break;
            default:
                break;
        }
    }

    public  int getScroe(){
        return score;
    }


    public void setisEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * A value equal to the current score is ignored, so the listener is not fired twice. The
     * listener runs before the new score is stored and painted. Stars whose index is below the
     * score are selected: a score of 3 selects indices 0 to 2 and clears 3 and 4. A score of 0 or
     * less selects none, and 5 or more selects all.
     */
    public void setScore(int score) {
        if (this.score != score) {
            if (listener != null) {
                listener.onChange(score);
            }
            this.score = score;
            for (int i = 0; i < views.size(); i++) {
                if (i < score) {
                    views.get(i).setImageDrawable(selectStart);
                } else {
                    views.get(i).setImageDrawable(normalStart);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless setisEdit(true) was called. Each star id maps to its position, 1
        // to 5.
        if (edit) {
            switch (v.getId()) {
                case R.id.start_one:
                    setScore(1);
                    break;

                case R.id.start_two:
                    setScore(2);
                    break;

                case R.id.start_three:
                    setScore(3);
                    break;

                case R.id.start_four:
                    setScore(4);
                    break;

                case R.id.start_five:
                    setScore(5);
                    break;

                default:
                    break;
            }
        }
    }

    public void setOnScoreChangListener(OnScoreChangListener listener) {
        this.listener = listener;
    }

    public interface OnScoreChangListener {
        void onChange(int score);
    }
}

/*
 * Shows a strip of tabs above a pager of ViewPageModel pages and marks the selected tab with its
 * bar and a text color. Callers add models and then call refresh, which inflates one tab per model
 * and makes the adapter rebuild every page. A tap on a tab goes to the optional onTabClickListener
 * first, which can consume it, and otherwise moves the pager. The pager's onPageSelected then
 * calls the model's onShow and changeFocus. changeFocus restyles the old and new tabs and calls
 * onHide, or onRepeatClick for the same tab. currentIndex is shared by the adapter, the click
 * handler and changeFocus.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.util.StringUtils;

import java.util.ArrayList;

public class SegmentControlWidget1 extends LinearLayout {
    private LinearLayout layout;
    private SimpleViewPager viewPager;
    /**
     * Page models in tab order; an index here is both the pager position and the tag of the
     * matching tab.
     */
    private ArrayList<ViewPageModel> models = new ArrayList<ViewPageModel>();
    private PagerAdapter adapter;
    /**
     * Index of the highlighted tab, starting at 0; changeFocus updates it and the tab click
     * handler compares against it.
     */
    private int currentIndex = 0;
    /**
     * Value of currentIndex before the last changeFocus call, used to restyle the old tab and to
     * call onHide on its model.
     */
    private int lastCurrentIndex = 0;
    private onTabClickListener listener;

    public SegmentControlWidget1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SegmentControlWidget1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentControlWidget1(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.bar_container);
        viewPager = (SimpleViewPager) findViewById(R.id.view_pager);
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getParent() != null) {
                    // Stops the parent from intercepting touches on the pager; returning false
                    // leaves the event to the pager.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        viewPager.setCanScroll(false);
        adapter = new PagerAdapter() {

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop every page on notifyDataSetChanged, so each
                // refresh rebuilds all of them.
                return POSITION_NONE;
            }

            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position < 0) {
                    position = 0;
                }
                if (position > models.size()) {
                    position = models.size();
                }
                ViewPageModel model = models.get(position);
                // The first page gets onShow while it is built, because showing page 0 at start
                // does not go through onPageSelected.
                if (currentIndex == 0 && position == 0) {
                    models.get(currentIndex).onShow(currentIndex);
                }
                try {
                    // Runs before the view is read, so the model may create model.view here; any
                    // exception is only logged.
                    model.onInstantiateItem();
                } catch (Exception e) {
                    Logger.w(e);
                }
                ViewGroup p = (ViewGroup) model.view.getParent();
                // The old parent is emptied before addView because a view can have only one
                // parent; this also removes that parent's other children.
                if (p != null) {
                    p.removeAllViews();
                }
                container.addView(model.view);
                return model.view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own view, compared by identity.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    container.removeView((View) object);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The new model is shown before changeFocus hides the old one.
                models.get(position).onShow(position);
                changeFocus(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public void setTitle(String title) {
    }

    /**
     * Only appends the model; call refresh to create its tab and page.
     */
    public void addView(ViewPageModel v) {
        models.add(v);
    }

    public void addViews(ArrayList<ViewPageModel> models) {
        this.models.addAll(models);
    }

    public void setOnTabClickListener(onTabClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        // Needs an entry at currentIndex, since getChildAt(currentIndex) is used after the loop.
        layout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            View v = View.inflate(App.app, R.layout.v_segmentcontrol_bar, null);
            ((TextView) v.findViewById(R.id.text)).setText(models.get(i).title);
            if (StringUtils.isEmpty(models.get(i).title)) {
                // An empty title hides the tab, but its page stays in the pager.
                v.setVisibility(View.GONE);
            }
            // The tag carries the model index to the shared click handler.
            v.setTag(i);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isReturn = false;
                    if (listener != null) {
                        isReturn = listener.onTabClick((Integer) v.getTag());
                    }
                    if (!isReturn) {
                        // A tap on the tab at currentIndex calls changeFocus with the same index,
                        // which leads to onRepeatClick. Any other tap calls setCurrentItem and is
                        // finished through onPageSelected.
                        if ((Integer) v.getTag() == currentIndex) {
                            changeFocus(currentIndex);
                        } else {
                            viewPager.setCurrentItem((Integer) v.getTag());
                        }
                    }
                }
            });
            // A weight of 1 on every tab splits the width evenly among the visible tabs.
            layout.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
        ((TextView)(layout.getChildAt(currentIndex).findViewById(R.id.text))).setTextColor(getResources().getColor(R.color.text_e25251));
        // Only the current tab gets the selected color and bar; the rest keep the style they were
        // inflated with.
        layout.getChildAt(currentIndex).findViewById(R.id.bar).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public void changeFocus(int position) {
        // Example: with currentIndex 1 and position 3, tab 3 gets the selected color and a visible
        // bar, tab 1 gets the other color and an invisible bar, and onHide(1) follows. With
        // position equal to currentIndex, only onRepeatClick runs.
        lastCurrentIndex = currentIndex;
        currentIndex = position;
        if (currentIndex != lastCurrentIndex) {
            ((TextView)(layout.getChildAt(currentIndex).findViewById(R.id.text))).setTextColor(getResources().getColor(R.color.text_e25251));
            layout.getChildAt(currentIndex).findViewById(R.id.bar).setVisibility(View.VISIBLE);
            ((TextView)(layout.getChildAt(lastCurrentIndex).findViewById(R.id.text))).setTextColor(getResources().getColor(R.color.text_959595));
            layout.getChildAt(lastCurrentIndex).findViewById(R.id.bar).setVisibility(View.INVISIBLE);
            models.get(lastCurrentIndex).onHide(lastCurrentIndex);
        } else {
            models.get(currentIndex).onRepeatClick();
        }
    }

    public void changePage(int _position) {
        // Goes through the pager, so onShow and changeFocus run as for a tap, but the tab listener
        // is skipped.
        viewPager.setCurrentItem(_position);
    }

    public interface onTabClickListener {
        /**
         * Return true to consume the tap.
         */
        boolean onTabClick(int position);
    }

    /**
     * One page: title is the tab label and view is the page content. With the title-only
     * constructor, the subclass must set view no later than onInstantiateItem.
     */
    public static abstract class ViewPageModel {
        public String title;
        public View view;

        protected ViewPageModel(String title) {
            this.title = title;
        }

        protected ViewPageModel(String title, View v) {
            this.title = title;
            this.view = v;
        }

        protected ViewPageModel(View v) {
            this.view = v;
        }

        /**
         * Called each time the pager builds this page, before view is attached.
         */
        protected abstract void onInstantiateItem();

        public abstract void onShow(int position);

        public abstract void onHide(int position);

        protected abstract void onRepeatClick();
    }
}

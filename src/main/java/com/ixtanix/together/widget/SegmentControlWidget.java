/*
 * Shows a strip of tabs above a pager whose pages come from ViewPageModel objects. Callers add
 * models and then call refresh, which inflates one tab per model and makes the adapter rebuild
 * every page. A tap on a tab goes first to the optional onTabClickListener, which can consume it,
 * and otherwise moves the pager. Page selection calls the model's onShow and then changeFocus,
 * which moves the bar indicators and calls onHide on the old model, or onRepeatClick when the same
 * tab is picked again. The adapter, the click handler and changeFocus all share currentIndex, and
 * onFinishInflate must run before refresh.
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

public class SegmentControlWidget extends LinearLayout {
    /**
     * Holds the tab views; refresh refills it so that child i always belongs to models[i].
     */
    private LinearLayout layout;
    private SimpleViewPager viewPager;
    /**
     * Page models in tab order; an index here is both the pager position and the tag of the
     * matching tab.
     */
    private ArrayList<ViewPageModel> models = new ArrayList<ViewPageModel>();
    private PagerAdapter adapter;
    /**
     * Index of the highlighted tab. It starts at 0, so the first refresh highlights the first tab.
     */
    private int currentIndex = 0;
    /**
     * Value of currentIndex before the last changeFocus call, used to clear the old tab and to
     * call onHide on its model.
     */
    private int lastCurrentIndex = 0;
    private onTabClickListener listener;

    public SegmentControlWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SegmentControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentControlWidget(Context context) {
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
                // Asks the parent to stop intercepting touches once the pager is touched;
                // returning false still lets the pager handle the event.
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Page changes are driven by tab clicks and changePage through setCurrentItem.
        viewPager.setCanScroll(false);
        adapter = new PagerAdapter() {

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged,
                // so each refresh rebuilds all pages through instantiateItem.
                return POSITION_NONE;
            }

            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A negative position is clamped to 0.
                if (position < 0) {
                    position = 0;
                }
                if (position > models.size()) {
                    position = models.size();
                }
                ViewPageModel model = models.get(position);
                // The pager starts on page 0 without a page change, so the first model gets onShow
                // here whenever page 0 is built while currentIndex is still 0.
                if (currentIndex == 0 && position == 0) {
                    models.get(currentIndex).onShow(currentIndex);
                }
                try {
                    // The model's hook runs before its view is read, so it may create or replace
                    // model.view; any exception is logged and the view is still attached.
                    model.onInstantiateItem();
                } catch (Exception e) {
                    Logger.w(e);
                }
                ViewGroup p = (ViewGroup) model.view.getParent();
                // A view can have only one parent, so the old parent is emptied before addView;
                // note that this removes all of that parent's children, not just this view.
                if (p != null) {
                    p.removeAllViews();
                }
                container.addView(model.view);
                // The view itself is the page key and is matched by identity in isViewFromObject.
                return model.view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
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
                // onShow runs before changeFocus, so the new model is shown before the old one
                // gets onHide.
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
     * Only appends the model; no tab or page appears until refresh is called.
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

    /** 隐藏头部 */
    public void setTopBarHide() {
        // Hides only the tab strip; the pager and its pages stay.
        layout.setVisibility(View.GONE);
    }

    public void refresh() {
        // Needs models to hold an entry at currentIndex, because getChildAt(currentIndex) is used
        // after the loop.
        layout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            View v = View.inflate(App.app, R.layout.v_segmentcontrol_bar, null);
            ((TextView) v.findViewById(R.id.text)).setText(models.get(i).title);
            if (StringUtils.isEmpty(models.get(i).title)) {
                // A model with an empty title keeps its page but its tab is GONE.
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
                    // If the listener did not consume the tap, a tap on the pager's current page
                    // calls changeFocus directly, which ends in onRepeatClick. Any other tap calls
                    // setCurrentItem, and the result arrives through onPageSelected.
                    if (!isReturn) {
                        int position = (Integer) v.getTag();
                        if (position == viewPager.getCurrentItem()) {
                            changeFocus(position);
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                }
            });
            // A weight of 1 on every tab splits the strip's width evenly among the visible tabs.
            layout.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
        // Only the current tab's indicators are switched on; the others keep the state they were
        // inflated with.
        layout.getChildAt(currentIndex).findViewById(R.id.bar).setVisibility(View.VISIBLE);
        layout.getChildAt(currentIndex).findViewById(R.id.bar_top).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public void changeFocus(int position) {
        // Example: with currentIndex 0 and position 2, tab 2's bars become visible, tab 0's become
        // invisible and onHide(0) is called. With position equal to currentIndex, only
        // onRepeatClick runs on that model.
        lastCurrentIndex = currentIndex;
        currentIndex = position;
        if (currentIndex != lastCurrentIndex) {
            layout.getChildAt(currentIndex).findViewById(R.id.bar).setVisibility(View.VISIBLE);
            layout.getChildAt(currentIndex).findViewById(R.id.bar_top).setVisibility(View.VISIBLE);
            layout.getChildAt(lastCurrentIndex).findViewById(R.id.bar).setVisibility(View.INVISIBLE);
            layout.getChildAt(lastCurrentIndex).findViewById(R.id.bar_top).setVisibility(View.INVISIBLE);
            models.get(lastCurrentIndex).onHide(lastCurrentIndex);
        } else {
            models.get(currentIndex).onRepeatClick();
        }
    }

    public void changePage(int _position) {
        // Goes through the pager, so onPageSelected runs onShow and changeFocus as for a tap, but
        // the tab listener is not consulted.
        viewPager.setCurrentItem(_position);
    }

    public interface onTabClickListener {
        /**
         * Return true to consume the tap so the widget does nothing more.
         */
        boolean onTabClick(int position);
    }

    /**
     * One page: title is the tab label, and view is the page content that the adapter attaches.
     * The title-only constructor leaves view null, so a subclass must set it no later than
     * onInstantiateItem.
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
         * Called every time the pager builds this page, before view is read and attached.
         */
        protected abstract void onInstantiateItem();

        public abstract void onShow(int position);

        public abstract void onHide(int position);

        /**
         * Called when the tab of the page already selected is chosen again.
         */
        protected abstract void onRepeatClick();
    }
}

/*
 * Shows twelve badge levels as swipeable pages, one BadgeFragment per level. On start it parses an
 * embedded JSON table into a BadgeBean list, builds a fixed-size pager adapter over it, and opens
 * at the page given by the "index" intent extra. The left and right arrow buttons and the pager's
 * page-change listener all read and write the same index field. Each of them hides the left arrow
 * on page 0 and the right arrow on page 11, so the arrows always match the page in view. getData
 * must run after setContentView because it uses the pager and both arrow buttons.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.BadgeBean;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in key order 0 to 11, so a bean's position in this list equals its id. The adapter
     * and BadgeFragment's image lookup both depend on that.
     */
    private ArrayList<BadgeBean> beans = new ArrayList<>();
    /**
     * Badge table keyed by level number as a string, each entry holding title, profit and cond
     * text. The keys are not in numeric order in the text, but getData looks each one up by key,
     * so text order does not matter. cond is kept as display text and is never parsed.
     */
    private String json = "{\n" +
            "  \"10\": {\n" +
            "    \"profit\": \"获得示例商家优先加盟资格，及10000元大礼包\",\n" +
            "    \"title\": \"江湖绝技\",\n" +
            "    \"cond\": \"900000-1999999\"\n" +
            "  },\n" +
            "  \"2\": {\n" +
            "    \"profit\": \"可在示例商家实体店购物享受40元优惠一次\",\n" +
            "    \"title\": \"烘焙学徒\",\n" +
            "    \"cond\": \"3000-7000\"\n" +
            "  },\n" +
            "  \"3\": {\n" +
            "    \"profit\": \"可在示例商家实体店购物享受60元优惠一次\",\n" +
            "    \"title\": \"烘焙助理\",\n" +
            "    \"cond\": \"7000-25000\"\n" +
            "  },\n" +
            "  \"11\": {\n" +
            "    \"profit\": \"获得示例商家优先加盟资格，及50000元大礼包\",\n" +
            "    \"title\": \"独孤求败\",\n" +
            "    \"cond\": \"200W+\"\n" +
            "  },\n" +
            "  \"4\": {\n" +
            "    \"profit\": \"可在示例商家实体店享受一次免费DIY课程（价值150元以内）\",\n" +
            "    \"title\": \"实习师傅\",\n" +
            "    \"cond\": \"25000-70000\"\n" +
            "  },\n" +
            "  \"5\": {\n" +
            "    \"profit\": \"示例商家实体店将为你的一位好友提供一次免费DIY课程（价值150元以内）\",\n" +
            "    \"title\": \"独当一面\",\n" +
            "    \"cond\": \"70000-90000\"\n" +
            "  },\n" +
            "  \"6\": {\n" +
            "    \"profit\": \"示例商家实体店将为你的两位好友提供一次免费DIY课程（价值150元以内）\",\n" +
            "    \"title\": \"美食达人\",\n" +
            "    \"cond\": \"90000-200000\"\n" +
            "  },\n" +
            "  \"7\": {\n" +
            "    \"profit\": \"示例商家实体店将为你的三位好友提供一次免费DIY课程（价值150元以内）\",\n" +
            "    \"title\": \"名声大噪\",\n" +
            "    \"cond\": \"200000-500000\"\n" +
            "  },\n" +
            "  \"0\": {\n" +
            "    \"profit\": \"无\",\n" +
            "    \"title\": \"初来乍到\",\n" +
            "    \"cond\": \"≤1000\"\n" +
            "  },\n" +
            "  \"8\": {\n" +
            "    \"profit\": \"获得示例商家优先加盟资格\",\n" +
            "    \"title\": \"实力chef\",\n" +
            "    \"cond\": \"500000-700000\"\n" +
            "  },\n" +
            "  \"1\": {\n" +
            "    \"profit\": \"可在示例商家实体店购物享受20元优惠一次\",\n" +
            "    \"title\": \"新手小白\",\n" +
            "    \"cond\": \"1000-3000\"\n" +
            "  },\n" +
            "  \"9\": {\n" +
            "    \"profit\": \"获得示例商家优先加盟资格，及5000元大礼包\",\n" +
            "    \"title\": \"独领风骚\",\n" +
            "    \"cond\": \"700000-900000\"\n" +
            "  }\n" +
            "}";

    @ViewInject(id = R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(id = R.id.left)
    private ImageButton left;
    @ViewInject(id = R.id.right)
    private ImageButton right;
    /**
     * Current page, shared by the intent extra, the arrow buttons and the page-change listener;
     * kept within 0 to 11 by the button and listener code.
     */
    private int index = 0;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_badge);
        // Defaults to 0 when the extra is absent; the value is not checked against 0 to 11 here.
        index = getIntent().getIntExtra("index", 0);
        // Only the end pages need an arrow hidden at start; the listener and buttons handle every
        // later change.
        if (index == 0) {
            left.setVisibility(View.GONE);
        } else if (index == 11) {
            right.setVisibility(View.GONE);
        }

        getData();
    }

    /**
     * Parse errors are only printed, and the pager is wired up either way, with the adapter still
     * reporting 12 pages.
     */
    private void getData() {
        try {
            JSONObject object = new JSONObject(json);
            for (int i = 0; i < 12; i++) {
                // The key is built from the loop counter, for example i = 10 gives "10", so ids
                // follow the keys rather than their order in the text.
                JSONObject obj = object.getJSONObject("" + i);

                BadgeBean bean = new BadgeBean();
                bean.setId(i);
                bean.setCond(obj.getString("cond"));
                bean.setProfit(obj.getString("profit"));
                bean.setTitle(obj.getString("title"));
                beans.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // Swipes change the page without a button press, so this listener copies the position into
        // index and resets both arrows. The next button press then steps from the page actually
        // shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                if (position == 0) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                } else if (position == 11) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                } else {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        // Opens on the starting page read from the intent.
        viewPager.setCurrentItem(index);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    /**
     * Each press moves index by one step, clamped to 0 to 11, and then scrolls the pager. For
     * example, pressing left at index 1 gives index 0 and leaves the left arrow visible in this
     * branch. setCurrentItem(0) then fires onPageSelected(0), which hides it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (index > 0) {
                    index--;
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                } else {
                    // Already on the first page, so index stays at 0 and only the arrows are
                    // corrected.
                    index = 0;
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                }
                Logger.d("click", "left:" + index);
                viewPager.setCurrentItem(index);
                break;
            case R.id.right:
                if (index < 11) {
                    index++;
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                } else {
                    // Already on the last page, so index stays at 11.
                    index = 11;
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                }

                Logger.d("click", "right:" + index);
                viewPager.setCurrentItem(index);
                break;
        }
    }

    /**
     * Fixed count of 12 must match the number of beans parsed. getItem hands each new fragment the
     * bean at its position.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages carry no titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Fragment getItem(int position) {
            BadgeFragment badgeFragment = new BadgeFragment();
            Bundle bundle = new Bundle();
            // The cast requires BadgeBean to implement Serializable; otherwise this throws
            // ClassCastException.
            bundle.putSerializable("badge", (Serializable) beans.get(position));
            badgeFragment.setArguments(bundle);
            return badgeFragment;
        }

    }
}

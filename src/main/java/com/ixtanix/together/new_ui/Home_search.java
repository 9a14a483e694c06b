/*
 * Builds a tabbed search screen: a ViewPager of SearchAllFragment pages with a
 * PagerSlidingTabStrip showing their titles. There is one leading page plus one page per tag.
 * onCreateView inflates the layout and calls initView, which loads the tags and derives TITLES
 * before attaching the adapter, because the adapter reads TITLES and tags for its count, titles
 * and page arguments. Each page gets its category through the "typeId" argument: "0" for the
 * leading page, otherwise the matching tag's id.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.bean.Tag;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.widget.PagerSlidingTabStrip;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class Home_search extends BaseFragment {

    private View view;
    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private SearchAllFragment fragment;
    /**
     * Tab titles, where index 0 is the leading tab and index i is the name of tags[i-1]; the
     * length is tags.size()+1, or 1 when there are no tags.
     */
    private String[] TITLES;
    private ArrayList<Tag> tags;

    public Home_search() {

    }

    public static Home_search newInstance(Context context) {
        Home_search f = new Home_search();
        return f;
    }

    @Override
    public void showFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_home_search, null);
        initView();
        return view;
    }

    private void initView() {
        tags = UserInfoInstance.getInstance(getActivity()).getTags();
        Tag tag=null;
        // The recommend string array is used only when no tags are cached and the user is not
        // logged in; a logged-in user with no tags gets just the leading tab. Fallback ids are
        // 1-based strings, so a three-entry array gives ids "1", "2" and "3".
        if(tags==null&&!UserInfoInstance.getInstance(getActivity()).hasLogin()){
            tags=new ArrayList<>();
            String[] str=getResources().getStringArray(R.array.recommend);
                    TITLES=new String[str.length];
            for(int i=0;i<str.length;i++){
                tag=new Tag();
                tag.id=(i+1)+"";
                tag.tn=str[i];
                tags.add(tag);
            }
        }
        if (tags != null) {
            // Example: three tags give TITLES of length 4, the leading title followed by the three
            // tag names.
            TITLES = new String[tags.size() + 1];
            for (int i = 0; i < tags.size() + 1; i++) {
                if (i == 0) {
                    TITLES[0] = "全部";
                } else {
                    TITLES[i] = tags.get(i - 1).tn;
                }
            }
        } else {
            TITLES = new String[]{"全部"};
        }
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.search_tabWidget);
        viewPager = (ViewPager) view.findViewById(R.id.search_viewPager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // Converts a 4dp gap between pages into pixels for the current screen density.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Example: with three tags, position 2 gets typeId tags.get(1).id; position 0, or any
            // position when tags is null, gets "0".
            fragment = new SearchAllFragment();
            Bundle bundle = new Bundle();
            if (tags != null) {
                if (position == 0) {
                    bundle.putString("typeId", "0");
                } else
                    bundle.putString("typeId", tags.get(position - 1).id);
            } else {
                bundle.putString("typeId", "0");
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}

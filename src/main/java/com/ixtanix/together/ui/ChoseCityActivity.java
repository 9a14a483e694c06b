/*
 * Shows a list of cities to pick from: a row of recommended cities, then letter headers each
 * followed by its cities, with a SlideBar of letters that scrolls the list to a letter's section.
 * The data is a CitysBean loaded from CitysRepository, or parsed from the bundled asset when
 * nothing is cached. A server request for the same config is then sent with the held version; a
 * response carrying city data replaces the bean, is saved to the repository and is rebuilt into
 * the list. convertData flattens the bean into the parallel itemType/itemData lists that the
 * adapter reads, and fills arry with each letter's first row. Tapping a city passes its CityBean
 * to changeCity, which subclasses override to act on the choice.
 */
package com.ixtanix.together.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CitysBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.CitysRepository;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SlideBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择城市
 *
 */
public class ChoseCityActivity extends BaseActivity {

    private ListView listview;
    private BaseAdapter adapter;

    /**
     * Parallel lists: itemType.get(i) is the row kind (TYPE_RECOMMEND, TYPE_LETTER or TYPE_CITY)
     * and itemData.get(i) is its payload (the recommended city list, a letter string, or a
     * CityBean).
     */
    private ArrayList<Integer> itemType = new ArrayList<Integer>();
    private ArrayList<Object> itemData = new ArrayList<Object>();

    /**
     * Index 0, "#", stands for the recommended row; indexes 1 to 26 are the section letters,
     * matched against each SelectedCityBean's l.
     */
    public static String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * arry.get(k) is the list position for letters[k]; convertData fills it and the SlideBar
     * listener reads it.
     */
    private ArrayList<Integer> arry = new ArrayList<Integer>();

    private SlideBar mSlideBar;
    private TextView float_letter;

    private Protocol getAppConfigProtocol;
    private CitysBean bean;

    /**
     * Values run from 0 to 2 to match getViewTypeCount of 3, which ListView needs so that recycled
     * views go back only to rows of the same type.
     */
    private final int TYPE_RECOMMEND = 0;
    private final int TYPE_LETTER = 1;
    private final int TYPE_CITY = 2;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_chose_city);
        initView();
        // Runs after initView so the adapter exists. If the cached or asset data already has
        // selected cities, the list is shown at once, before the server answers.
        getAppBasicConfig();
        if (bean.selectedCitysBean != null) {
            refreshView();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request and drops queued runnables, so a late response cannot
        // refresh a destroyed list.
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void refreshView() {
        convertData();
    }

    private void convertData() {
        // Rebuilds the adapter and listeners each time. The adapter reads itemType and itemData
        // directly, so clearing and refilling them below is what changes the list.
        initView();
        itemType.clear();
        itemData.clear();
        arry.clear();
        int j = 0;
        // "#" always maps to position 0, where the recommended row sits when there is one.
        arry.add(j);
        if (!bean.selectedCitysBean.rcs.isEmpty()) {
            itemType.add(TYPE_RECOMMEND);
            itemData.add(bean.selectedCitysBean.rcs);
            j++;
        }

        // When scs is empty, arry stays at size one, so the SlideBar listener ignores every letter
        // but "#".
        if (!bean.selectedCitysBean.scs.isEmpty()) {
            // Worked example: with a recommended row, j is 1. For A with two cities, arry gets 1,
            // rows 1 to 3 become the A header and its cities, and j becomes 4. For B with no
            // cities, arry gets 4, so touching B scrolls to whatever section comes next. A
            // letter's entry is added even when no section matches, which keeps arry's index in
            // step with letters.
            for (int i = 1; i < letters.length; i++) {
                arry.add(j);
                // Every SelectedCityBean whose l equals the letter adds a header and its cities,
                // so entries that repeat a letter each add their own header.
                for (CitysBean.SelectedCityBean selectedCityBean : bean.selectedCitysBean.scs) {
                    if (letters[i].equals(selectedCityBean.l)) {
                        j++;
                        itemType.add(TYPE_LETTER);//注意这个布局的文本不可点
                        itemData.add(selectedCityBean.l);
                        if (selectedCityBean.l.equals(selectedCityBean.l)) {
                            for (CityBean cityBean : selectedCityBean.cs) {
                                itemType.add(TYPE_CITY);//这个是可以点的
                                itemData.add(cityBean);
                                j++;
                            }
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void getAppBasicConfig() {
        // A cached bean wins over the bundled asset. Either way bean is non-null afterwards,
        // because fromAssets always returns an object.
        bean = CitysRepository.getInstance(App.app).getCitys();
        if (bean == null) {
            bean = fromAssets();
        }
        getAppConfigCity();
    }

    /**
     * 从服务器获取数据
     */
    private void getAppConfigCity() {
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }

        String nv;
        // The held version goes out as the "scsv" config value, or "0" when there is no bean.
        if (bean == null)
            nv = "0";
        else
            nv = bean.v;

        getAppConfigProtocol = TogetherWebAPI.geAppConfig(App.app, "scsv", nv);
        getAppConfigProtocol.startTrans(new OnJsonProtocolResult(CitysBean.class) {
            @Override
            public void onResult(final Bean o) {
                // Posted to the handler so the bean swap and the list rebuild run on the UI
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bean != null) {
                            bean = (CitysBean) o;
                            // When the response has no selectedCitysBean, the bean field is
                            // already replaced, but nothing is saved and the list is not rebuilt.
                            if (bean.selectedCitysBean == null)
                                return;
                            CitysRepository.getInstance(App.app).saveCitys(bean);
                            refreshView();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error toast shows only when no local data is held.
                        if (bean == null)
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * 从本地取数据
     */
    private CitysBean fromAssets() {
        // On a parse failure the exception is logged, and the bean is returned as far as
        // onParseJson filled it rather than null.
        String json = FileHelper.getAssetsText(App.app, "citys");
        CitysBean bean = new CitysBean();
        try {
            bean.onParseJson(new JSONObject(json));
        } catch (Exception e) {
            Logger.w(e);
        }
        return bean;
    }


    private void initView() {
        mSlideBar = (SlideBar) findViewById(R.id.slideBar);
        float_letter = (TextView) findViewById(R.id.float_letter);
        listview = (ListView) findViewById(R.id.listview);

        // Rows are built from the shared itemType/itemData lists; getItemId is always 0, so ids
        // carry no meaning.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return itemType.size();
            }

            @Override
            public Object getItem(int position) {
                return itemData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Each case hands convertView to a builder that casts its tag to that type's
                // holder. This holds because ListView recycles views by the view type returned
                // above.
                switch (getItemViewType(position)) {
                    case TYPE_RECOMMEND:
                        view = getRecommenView(convertView, getItem(position));
                        break;
                    case TYPE_LETTER:
                        view = getLetterView(convertView, getItem(position));
                        break;
                    case TYPE_CITY:
                        view = getCityView(convertView, getItem(position));
                        break;
                    default:
                        view = new TextView(App.app);
                        break;
                }
                return view;
            }
        };
        listview.setAdapter(adapter);

        //touch事件监听
        mSlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s, int index) {
                float_letter.setText(s);//显示选中字母
                // The floating letter shows while the finger is down or moving, and is hidden 100
                // ms after an up or any other action.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float_letter.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        float_letter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (index < 0) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                }
                                float_letter.setVisibility(View.GONE);
                            }
                        }, 100);
                        break;
                }
                // Indexes outside arry, such as any letter past "#" when no sections were built,
                // are dropped without scrolling.
                if (index < 0 || index >= arry.size()) {
                    return;
                }
                int position = arry.get(index);    //arry 记录字母对应的ListView中item的下标
                Logger.d("position", "position:" + position);
                listview.setSelection(position);//listview滚动到指定item位置
            }
        });
    }

    private View getCityView(View convertView, Object item) {
        CityViewHolder holder;
        // Inflated only when there is no view to recycle. The holder caches the TextView with the
        // click listener attached, and each bind sets the CityBean as the tag that clickListener
        // reads.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = View.inflate(App.app, R.layout.v_chose_city_name_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.city_name);
            holder.textView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        try {
            CityBean cityBean = (CityBean) item;
            holder.textView.setText(cityBean.n);
            holder.textView.setTag(cityBean);
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    private View getLetterView(View convertView, Object item) {
        LetterViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_chose_city_letter_item, null);
            holder = new LetterViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.letter_name);
            convertView.setTag(holder);
        } else {
            holder = (LetterViewHolder) convertView.getTag();
        }

        try {
            String letter = (String) item;
            holder.textView.setText(letter);
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    private View getRecommenView(View convertView, Object object) {
        RecommondViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_chose_city_recommend, null);
            holder = new RecommondViewHolder();
            holder.twoLayout = convertView.findViewById(R.id.two_layout);
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
            tv1.setOnClickListener(clickListener);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
            tv2.setOnClickListener(clickListener);
            TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
            tv3.setOnClickListener(clickListener);
            TextView tv4 = (TextView) convertView.findViewById(R.id.tv4);
            tv4.setOnClickListener(clickListener);
            TextView tv5 = (TextView) convertView.findViewById(R.id.tv5);
            tv5.setOnClickListener(clickListener);
            TextView tv6 = (TextView) convertView.findViewById(R.id.tv6);
            tv6.setOnClickListener(clickListener);
            holder.textViews.add(tv1);
            holder.textViews.add(tv2);
            holder.textViews.add(tv3);
            holder.textViews.add(tv4);
            holder.textViews.add(tv5);
            holder.textViews.add(tv6);
            convertView.setTag(holder);
        } else {
            holder = (RecommondViewHolder) convertView.getTag();
        }

        try {
            ArrayList<CityBean> cityBeans = (ArrayList<CityBean>) object;
            // More than three cities shows the second row and fills up to six slots; three or
            // fewer hides it and fills only the first three. Example: two cities fill slots 0 and
            // 1 and make slot 2 INVISIBLE, so the row keeps its width; eight cities show only the
            // first six.
            if (cityBeans.size() > 3) {
                holder.twoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.textViews.size(); i++) {
                    if (i < cityBeans.size()) {
                        holder.textViews.get(i).setText(cityBeans.get(i).n);
                        holder.textViews.get(i).setVisibility(View.VISIBLE);
                        holder.textViews.get(i).setTag(cityBeans.get(i));
                    } else {
                        holder.textViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.twoLayout.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    if (i < cityBeans.size()) {
                        holder.textViews.get(i).setText(cityBeans.get(i).n);
                        holder.textViews.get(i).setVisibility(View.VISIBLE);
                        holder.textViews.get(i).setTag(cityBeans.get(i));
                    } else {
                        holder.textViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    // 选择城市点击事件响应
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // The tapped view's tag is the CityBean set when the row was bound, and it is passed on to
        // changeCity.
        public void onClick(View v) {
            Logger.e("douguo_com", "---v.getTag--" + v.getTag().toString());
            if (v.getTag() != null) {
                changeCity((CityBean) v.getTag());
            }
        }
    };

    /**
     * Does nothing in this class; subclasses override it to act on the chosen city.
     */
    protected void changeCity(CityBean cityBean) {

    }

    /**
     * textViews holds the six recommended slots in order tv1 to tv6; only that list is read when
     * binding.
     */
    private static class RecommondViewHolder {
        private View twoLayout;
        private TextView tv1, tv2, tv3, tv4, tv5, tv6;
        private ArrayList<TextView> textViews = new ArrayList<TextView>();
    }

    private static class LetterViewHolder {
        private TextView textView;
    }

    private static class CityViewHolder {
        private TextView textView;
    }
}

/*
 * Shows a scrollable city picker and returns the city the user taps to the caller. City data is
 * loaded from HomeCitysRepository, or built from a JSON string if none is stored. A request then
 * sends the held version to the server, and a newer result replaces the list and is saved.
 * convertData flattens the data into the parallel lists itemType and itemData for the adapter. It
 * also fills arry, which maps each slide-bar index to a list position. Tapping a city view sends
 * its CityBean back through changeCity.
 */
package com.ixtanix.together.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ixtanix.together.respository.HomeCitysRepository;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SlideBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditUserCityActivity extends BaseActivity {

    private SlideBar mSlideBar;
    private TextView float_letter;
    private ListView listview;
    private BaseAdapter adapter;
    /**
     * itemType and itemData are parallel: entry i of each describes list row i. The data is an
     * ArrayList of CityBean for a recommend row, a String for a letter row and a CityBean for a
     * city row.
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    private ArrayList<Object> itemData = new ArrayList<>();
    /**
     * These values index the adapter's view types, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private final int TYPE_RECOMMEND = 0;
    private final int TYPE_LETTER = 1;
    private final int TYPE_CITY = 2;
    /**
     * convertData builds arry in this array's order, one slot per entry, so arry.get(i) is the
     * list position for letters[i].
     */
    public static String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * List position for each letter slot, read by the slide-bar listener to jump the ListView.
     */
    private ArrayList<Integer> arry = new ArrayList<Integer>();
    private Handler handler = new Handler();
    private Protocol getAppConfigProtocol;
    private CitysBean bean;

    /**
     * getAppBasicConfig runs first because it sets bean, which the null check below reads. That is
     * also why initView comes before it: a network result may call refreshView, which uses the
     * adapter.
     */
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_chose_city);
        initView();
        getAppBasicConfig();
        // bean is never null here, because getAppBasicConfig replaces a missing repository value
        // with a new CitysBean.
        if (bean.selectedCitysBean != null) {
            refreshView();
        }
    }

    @Override
    protected void onDestroy() {
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Rebuilds the row lists and the letter map, then makes the ListView redraw from them.
     */
    private void refreshView() {
        convertData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: rcs holds one city and scs has groups B (one city) and G (one city). arry[0]=0, the
     * recommend row goes at 0 and j=1. "A" gets slot 1. "B" gets slot 1, then adds the letter row
     * at 1 and the city row at 2, so j=3. "C" to "F" get 3, and "G" gets 3, then its rows go at 3
     * and 4. A letter with no group points at the next group's header.
     */
    private void convertData() {
        // All three lists are cleared together so that a refresh never leaves rows from older
        // data.
        itemType.clear();
        itemData.clear();
        arry.clear();
        int j = 0;
        // Slot 0 of arry, for "#", points at position 0, the recommend row when there is one.
        arry.add(j);
        if (!bean.selectedCitysBean.rcs.isEmpty()) {
            itemType.add(TYPE_RECOMMEND);
            itemData.add(bean.selectedCitysBean.rcs);
            j++;
        }
        // Letter slots from "A" to "Z" are added only when scs has groups. Otherwise arry keeps
        // only the "#" slot.
        if (!bean.selectedCitysBean.scs.isEmpty()) {
            boolean isthis = false;
            for (int i = 1; i < letters.length; i++) {
                arry.add(j);
                // Every group is checked against each letter, so groups appear in A to Z order
                // whatever their order in scs. Two groups with the same letter both appear, and a
                // group whose letter is not in A to Z is never shown.
                for (CitysBean.SelectedCityBean selectedCityBean : bean.selectedCitysBean.scs) {
                    if (letters[i].equals(selectedCityBean.l)) {
                        // j counts the rows added so far, so it always equals the position of the
                        // next row to be added.
                        j++;
                        isthis = true;
                        itemType.add(TYPE_LETTER);
                        itemData.add(selectedCityBean.l);
                        if (selectedCityBean.l.equals(selectedCityBean.l)) {
                            for (CityBean b : selectedCityBean.cs) {
                                itemType.add(TYPE_CITY);
                                itemData.add(b);
                                j++;
                            }
                        }
                    }
                }
                if (!isthis) {
                    isthis = false;
                }
            }
        }
    }

    /**
     * Takes the stored city data if there is any. Otherwise it parses the built-in JSON below and
     * stores it, so a first run still has a list. Either way it then asks the server for newer
     * data.
     */
    private void getAppBasicConfig() {
        bean = HomeCitysRepository.getInstance(App.app).getCitys();
        if (bean == null) {
            bean = new CitysBean();
            try {
                // A parse failure is only printed; bean then stays an empty CitysBean and nothing
                // is saved.
                bean.parseJson("{\"errcode\":0,\"msg\":\"\",\"result\":{\"cs\":{\"scs\":{\"rcs\":[{\"cid\":\"110100\",\"n\":\"\\u5317\\u4eac\\u5e02\"}],\"scs\":[{\"l\":\"B\",\"cs\":[{\"cid\":\"110100\",\"n\":\"\\u5317\\u4eac\\u5e02\"}]},{\"l\":\"G\",\"cs\":[{\"cid\":\"440100\",\"n\":\"\\u5e7f\\u5dde\\u5e02\"}]},{\"l\":\"S\",\"cs\":[{\"cid\":\"310100\",\"n\":\"\\u4e0a\\u6d77\\u5e02\"},{\"cid\":\"440300\",\"n\":\"\\u6df1\\u5733\\u5e02\"}]}]},\"v\":1}}}");
                HomeCitysRepository.getInstance(App.app).saveCitys(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        getAppConfigCity();

    }

    /**
     * Cancels any earlier request before starting a new one, so only one callback can arrive.
     */
    private void getAppConfigCity() {
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }
        // The held data's version v is sent under the key "scsv". "0" is sent only when no data is
        // held.
        String nv = bean == null ? "0" : bean.v;
        getAppConfigProtocol = TogetherWebAPI.geAppConfig(App.app, "scsv", nv);
        getAppConfigProtocol.startTrans(new OnJsonProtocolResult(CitysBean.class) {
            @Override
            public void onResult(final Bean bean) {
                // Protocol callbacks are posted to this activity's Handler, so the field and view
                // updates run on the thread that created the handler. onDestroy clears those
                // posts.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EditUserCityActivity.this.bean != null) {
                            EditUserCityActivity.this.bean = (CitysBean) bean;
                            // The new bean replaces the held one even when it has no
                            // selectedCitysBean. The list is rebuilt and saved only when it does.
                            if (EditUserCityActivity.this.bean.selectedCitysBean != null) {
                                refreshView();
                                HomeCitysRepository.getInstance(App.app).saveCitys(EditUserCityActivity.this.bean);
                            }
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error toast is shown only when no city data is held; with data on
                        // screen, a failed refresh is silent.
                        if (EditUserCityActivity.this.bean == null) {
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }

    private CitysBean fromAssets() {
        String json = FileHelper.getAssetsText(App.app, "citys");
        CitysBean bean = new CitysBean();
        try {
            bean.onParseJson(new JSONObject(json));
        } catch (Exception e) {
            Logger.w(e);
        }
        return bean;
    }

    /**
     * Sets up the adapter over itemType and itemData, then connects the slide bar to ListView
     * scrolling.
     */
    private void initView() {
        mSlideBar = (SlideBar) findViewById(R.id.slideBar);
        float_letter = (TextView) findViewById(R.id.float_letter);
        listview = (ListView) findViewById(R.id.listview);

        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // Each builder gets a convertView only from the same view type, because
                // getItemViewType and getViewTypeCount tell the ListView how to recycle. The
                // holder casts in the builders depend on this.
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


            @Override
            public int getViewTypeCount() {
                return 3;
            }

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
            public int getItemViewType(int position) {
                return itemType.get(position);
            }
        };
        // The adapter starts empty; refreshView fills its lists and notifies it.
        listview.setAdapter(adapter);
        mSlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            /**
             * 回调，当我们手指触摸到某个字母的时候
             */
            public void onTouchLetterChange(MotionEvent event, String s, final int index) {
                float_letter.setText(s);
                // The floating letter shows while a finger is down or moving. On any other action
                // it is hidden 100 ms later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float_letter.setVisibility(View.VISIBLE);
                        break;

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
                // arry has one slot for "#", plus one per letter from "A" when there are city
                // groups. A touch outside its slots is ignored.
                if (index < 0 || index >= arry.size()) {
                    return;
                }
                // Example: with the data traced in convertData, touching "C" (index 3) gives
                // position 3, the "G" header, because C has no group.
                int position = arry.get(index);
                Logger.d("position", "position:" + position);
                //在这里对ListView做处理
                listview.setSelection(position);

            }

        });
    }

    /**
     * Holds the name view of a recycled city row, stored as the row's tag.
     */
    private static class CityViewHolder {
        private TextView textView;
    }

    /**
     * Inflates a city row only when there is no view to recycle. Then it sets the city name and
     * tags the text view with the CityBean, which clickListener reads.
     */
    private View getCityView(View convertView, Object item) {
        CityViewHolder holder;
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = View.inflate(App.app, R.layout.v_chose_city_name_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.city_name);
            // The listener is attached once at inflation. Rebinding only swaps the tag, so a
            // recycled row returns the city it now shows.
            holder.textView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        try {
            CityBean city = (CityBean) item;
            holder.textView.setText(city.n);
            holder.textView.setTag(city);
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    private static class LetterViewHolder {
        private TextView textView;
    }

    /**
     * Binds a letter header row, reusing the holder stored on a recycled view.
     */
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

    /**
     * Returns the chosen city to the caller under the extra "user_city" with RESULT_OK and closes
     * the picker. putExtra needs CityBean to be Parcelable or Serializable.
     */
    protected void changeCity(CityBean city) {
        Intent intent = new Intent();
        intent.putExtra("user_city", city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Six buttons in two rows of three; twoLayout is the second row. textViews keeps them in order
     * so index i shows city i.
     */
    private static class RecommondViewHolder {
        private View twoLayout;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        private TextView tv5;
        private TextView tv6;
        private ArrayList<TextView> textViews = new ArrayList<>();
    }

    /**
     * Fills the recommend row with up to six tappable cities. Each button is tagged with its
     * CityBean, like city rows, so clickListener handles both.
     */
    private View getRecommenView(View convertView, Object object) {
        RecommondViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_chose_city_recommend, null);
            holder = new RecommondViewHolder();
            holder.twoLayout = convertView.findViewById(R.id.two_layout);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv1.setOnClickListener(clickListener);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv2.setOnClickListener(clickListener);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv3.setOnClickListener(clickListener);

            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv4.setOnClickListener(clickListener);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv5.setOnClickListener(clickListener);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.tv6.setOnClickListener(clickListener);


            holder.textViews.add(holder.tv1);
            holder.textViews.add(holder.tv2);
            holder.textViews.add(holder.tv3);
            holder.textViews.add(holder.tv4);
            holder.textViews.add(holder.tv5);
            holder.textViews.add(holder.tv6);
            convertView.setTag(holder);
        } else {
            holder = (RecommondViewHolder) convertView.getTag();
        }
        try {
            ArrayList<CityBean> city = (ArrayList<CityBean>) object;
            // Example: 4 cities show the second row, fill tv1 to tv4 and hide tv5 and tv6. 2
            // cities hide the second row, fill tv1 and tv2 and hide tv3. Cities after the sixth
            // are not shown.
            if (city.size() > 3) {
                holder.twoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.textViews.size(); i++) {
                    if (i < city.size()) {
                        holder.textViews.get(i).setText(city.get(i).n);
                        holder.textViews.get(i).setVisibility(View.VISIBLE);
                        holder.textViews.get(i).setTag(city.get(i));
                    } else {
                        // Unused buttons are made INVISIBLE, not GONE, so the filled ones keep
                        // their grid places. They must be hidden on each bind because a recycled
                        // view may still show an older city.
                        holder.textViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.twoLayout.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    if (i < city.size()) {
                        holder.textViews.get(i).setText(city.get(i).n);
                        holder.textViews.get(i).setVisibility(View.VISIBLE);
                        holder.textViews.get(i).setTag(city.get(i));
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


    /**
     * Shared by the recommend buttons and the city rows: a tagged CityBean is sent back through
     * changeCity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.e("douguo_com", "---v.getTag--" + v.getTag().toString());
            if (v.getTag() != null) {
                changeCity((CityBean) v.getTag());
            }
        }
    };
}

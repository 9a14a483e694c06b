/*
 * Shows a country picker grouped under letter headers and read from a raw JSON resource, with a
 * side letter bar for jumping between sections. onCreate builds the views, parses the resource
 * into bean, then has convertData flatten the groups into the parallel lists itemType and itemData
 * that the adapter reads. convertData also fills arry, which maps each entry of letters to the row
 * where its section begins, and the slide bar uses it to scroll. Tapping a country name returns
 * that country's id to the caller with result code 120 and closes the screen.
 */
package com.ixtanix.together.new_ui;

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

import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CitysBean;
import com.ixtanix.together.bean.CountryAllBean;
import com.ixtanix.together.bean.CountryBean;
import com.ixtanix.together.bean.CountrysBean;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.widget.SlideBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class CountryActivity extends BaseActivity {
	/**
	 * Filled by getAppBasicConfig; if parsing fails it stays empty and the list shows no rows.
	 */
	private CountryAllBean bean = new CountryAllBean();
	private ListView listview;
	/**
	 * These values are also the adapter's view types, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	private final int TYPE_LETTER = 0;
	private final int TYPE_CITY = 1;
	/**
	 * itemType and itemData are parallel: the same index describes the same list row.
	 */
	private ArrayList<Integer> itemType = new ArrayList<Integer>();
	private ArrayList<Object> itemData = new ArrayList<Object>();
	/**
	 * For each index in letters, the flat row position where that letter's section starts.
	 */
	private ArrayList<Integer> arry = new ArrayList<Integer>();
	private BaseAdapter adapter;
	private SlideBar mSlideBar;
	private TextView float_letter;
	/**
	 * Their order sets the index that the slide bar reports and that arry is read with.
	 */
	public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_country);
		initView();
		// The data must be parsed before refreshView flattens it.
		getAppBasicConfig();
		refreshView();
	}

	private void refreshView() {
		convertData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Example: if "#" has no group and "A" has two countries, arry[0] = 0 and arry[1] = 0, then
	 * rows 0 to 2 are the A header and its two countries, and arry[2] = 3. So a letter without a
	 * group points at the start of the following section.
	 */
	private void convertData() {
		itemType.clear();
		itemData.clear();
		int count = 0;
		if (!bean.countrysBeanArrayList.isEmpty()) {
			boolean hasLetter = false;
			for (int i = 0; i < letters.length; i++) {
				arry.add(count);
				for (CountrysBean selectedCityBean : bean.countrysBeanArrayList) {
					// Groups are matched to a letter by their l field; a group whose l is not in
					// letters produces no rows.
					if (letters[i].equals(selectedCityBean.l)) {
						count++;
						hasLetter = true;
						itemType.add(TYPE_LETTER);
						itemData.add(selectedCityBean.l);
						if (selectedCityBean.l.equals(selectedCityBean.l)) {
							for (CountryBean cityBean : selectedCityBean.countryArr) {
								itemType.add(TYPE_CITY);
								itemData.add(cityBean);
								count++;
							}
						}
					}
				}
				if (!hasLetter) {
					hasLetter = false;
				}
			}
		}
	}

	private void getAppBasicConfig() {
		try {
			// Read and parse failures are printed and swallowed, which leaves bean empty.
			bean.parse(FileHelper.readFromRaw(this, R.raw.country));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CitysBean fromAssets() {
		// Parses the "citys" asset into a CitysBean. JSON errors are logged, and the bean is still
		// returned as it was after parsing stopped.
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
			public int getItemViewType(int position) {
				return itemType.get(position);
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is built by the helper for its stored type, and a plain TextView covers
				// any other value.
				switch (getItemViewType(position)) {
				case TYPE_LETTER:
					convertView = getLetterView(convertView, getItem(position));
					break;
				case TYPE_CITY:
					convertView = getCityView(convertView, getItem(position));
					break;
				default:
					convertView = new TextView(App.app);
					break;
				}
				return convertView;
			}
		};

		listview.setAdapter(adapter);

		// The floating letter shows while the bar is pressed or dragged and hides 100 ms after any
		// other action. The list then jumps to the section start held in arry.
		mSlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {

			@Override
			public void onTouchLetterChange(final MotionEvent event, String s, final int index) {
				float_letter.setText(s);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float_letter.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					float_letter.setVisibility(View.VISIBLE);
					break;
				default:
					//延时清除弹窗显示字母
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
				int position;
				// Indexes outside arry, such as negative ones, leave the list where it is.
				if (index < 0 || index >= arry.size()) {
					return;
				}
				position = arry.get(index);
				Logger.d("position", "position:" + position);
				listview.setSelection(position);
			}
		});
	}

	/**
	 * The click listener is attached once when the row is inflated; each bind refreshes the tag,
	 * so a click always gets the bean now shown.
	 */
	private View getCityView(View convertView, Object item) {
		CityViewHolder holder;
		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = View.inflate(App.app, R.layout.v_chose_city_name_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.city_name);
			holder.tv_countryId = (TextView) convertView.findViewById(R.id.country_id);
			holder.textView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		try {
			CountryBean cityBean = (CountryBean) item;
			holder.textView.setText(cityBean.name);
			holder.tv_countryId.setText(cityBean.id);
			holder.tv_countryId.setVisibility(View.VISIBLE);
			holder.textView.setTag(cityBean);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	private static class CityViewHolder {
		private TextView textView;
		private TextView tv_countryId;
	}

	private Handler handler = new Handler();

	/**
	 * Header rows hold only the letter string taken from itemData.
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
	 * Fills up to six name slots from a list of CountryBean. With 5 beans the second row shows,
	 * tv1 to tv5 are set and tv6 is invisible. With 2 beans the second row is gone and tv3 is
	 * invisible.
	 */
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
			ArrayList<CountryBean> cityBeans = (ArrayList<CountryBean>) object;
			if (cityBeans.size() > 3) {
				holder.twoLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < holder.textViews.size(); i++) {
					if (i < cityBeans.size()) {
						holder.textViews.get(i).setText(cityBeans.get(i).name);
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
						holder.textViews.get(i).setText(cityBeans.get(i).name);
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

	private static class RecommondViewHolder {
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private TextView tv4;
		private TextView tv5;
		private TextView tv6;
		private View twoLayout;
		/**
		 * Filled in tv1 to tv6 order, so list index i maps to slot i + 1.
		 */
		private ArrayList<TextView> textViews = new ArrayList<TextView>();
	}

	private static class LetterViewHolder {
		private TextView textView;
	}

	/**
	 * Shared by the city rows and the name slots; the tapped view's tag carries the CountryBean.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.e("example_com", "---v.getTag--" + v.getTag().toString());
			if (v.getTag() != null) {
				changeCity((CountryBean) v.getTag());
			}
		}
	};

	private Protocol getAppConfigProtocol;

	/**
	 * The caller receives the selected id under the key "id" with result code 120.
	 */
	protected void changeCity(CountryBean bean) {
		Bundle bundle = new Bundle();
		bundle.putString("id", bean.id);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(120, intent);
		finish();
	}
}

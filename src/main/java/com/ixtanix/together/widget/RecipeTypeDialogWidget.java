/*
 * Builds an AlertDialog holding a single-choice list of recipe categories. The constructor
 * inflates the list. It fills the list from the repository's cached categories, or from built-in
 * JSON when no cache exists, and then asks the network for the full list. A non-empty network
 * result replaces the rows, re-marks the preset category and is saved back to the repository.
 * Tapping a row flips that row, clears every other row and notifies the listener. Network
 * callbacks are posted through a Handler bound to the constructing thread, and onDestroy cancels
 * the request and drops pending posts.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.CategorysRepository;
import com.ixtanix.together.util.TogetherCommon;

import java.util.ArrayList;

/**
 * 菜谱类型弹出布局
 */
public class RecipeTypeDialogWidget {
	/**
	 * Activity that the dialog and every row view are inflated with, and the context used for
	 * error toasts.
	 */
	private Activity context;
	private AlertDialog dialog;
	/**
	 * Current rows. The adapter reads this field on every call, so assigning a new list takes
	 * effect at the next notifyDataSetChanged. onDestroy sets it to null.
	 */
	public ArrayList<CategoryBean> categorys = new ArrayList<>();
	private BaseAdapter adapter;
	/**
	 * Category set loaded by getData. Only its cs list is used, and it is taken by reference into
	 * categorys.
	 */
	private CategorysBean bean;
	private final String TAG = RecipeTypeDialogWidget.class.getSimpleName();
	private Protocol protocol;
	public OnCategorySeletedListener listener;
	/**
	 * Category to mark whenever the rows are refilled; null means none.
	 */
	private CategoryBean selecteCategory;

	/**
	 * initGroupView must run first because the adapter is used below. The cached or built-in list
	 * shows at once, and a later network answer may replace it.
	 */
	public RecipeTypeDialogWidget(final Activity context) {
		this.context = context;
		initGroupView();

		getData();
		// Clears the empty starting list. The next line then swaps in bean's own list instead of
		// copying into this one.
		categorys.clear();
		if (bean != null) {
			categorys = bean.cs;
			adapter.notifyDataSetChanged();
		}
		// An empty keyword is passed.
		getDataFromNet("");

	}

	/**
	 * Stores the choice so it can be reapplied after a network refresh, then marks rows whose id
	 * equals its id. It only sets flags to true, so a row marked earlier stays marked, and null
	 * leaves every flag as it is.
	 */
	public void setCategory(CategoryBean category) {
		this.selecteCategory = category;
		setSelectedCategory(categorys);
		adapter.notifyDataSetChanged();
	}

	private void initGroupView() {
		View view = View.inflate(this.context, R.layout.w_recipe_type_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return categorys.size();
			}

			@Override
			public Object getItem(int position) {
				return categorys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled: a row is inflated and its holder stored in the tag only when
				// no view is offered for reuse.
				if (convertView == null) {
					convertView = View.inflate(RecipeTypeDialogWidget.this.context, R.layout.v_recipe_type_dialog_item, null);
					holder = new ViewHolder();
					holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
					holder.chexBox = (ImageView) convertView.findViewById(R.id.selected);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Any failure while binding is logged, and the row is returned showing whatever it
				// showed before.
				try {
					final CategoryBean bean = (CategoryBean) getItem(position);
					if (bean.isSelected) {
						holder.chexBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected));
						holder.typeName.setTextColor(context.getResources().getColor(R.color.text_555555));
					} else {
						holder.chexBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unselected));
						holder.typeName.setTextColor(context.getResources().getColor(R.color.text_959595));
					}
					holder.typeName.setText(bean.n);


					// Set again on every bind so that the click captures the bean this recycled
					// row now shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Keeps a single choice: the clicked row's flag flips and every other
							// flag becomes false. The listener gets the clicked bean after the
							// flip, so isSelected false means the choice was cleared. For example,
							// tapping the selected row leaves nothing selected.
							for (CategoryBean categoryBean : categorys) {
								if (categoryBean.id.equals(bean.id)) {
									categoryBean.isSelected = !bean.isSelected;
								} else {
									categoryBean.isSelected = false;
								}
							}
							adapter.notifyDataSetChanged();
							if (listener != null) {
								listener.categorySeleted(bean);
							}
						}
					});
				} catch (Exception e) {
					Logger.w(TAG, e.toString());
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);

		// Built once and not shown here; show and dismiss only toggle this dialog. Zero spacing
		// lets the inflated layout fill it.
		dialog = new AlertDialog.Builder(this.context).create();
		dialog.setView(view, 0, 0, 0, 0);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Loads the cached categories into bean, parsing the built-in JSON when there are none. It
	 * returns false only if that parse throws, and bean is then still the new object.
	 */
	public boolean getData() {
		bean = CategorysRepository.getInstance(this.context).getCategorys();
		if (bean == null) {
			//使用静态数据；
			String json = "{\"errcode\":0,\"msg\":\"\",\"result\":{\"cs\":[{\"id\":\"3\",\"n\":\"泡芙\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1458981072.png\"},{\"id\":\"4\",\"n\":\"杯子蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1458981080.png\"},{\"id\":\"5\",\"n\":\"蛋挞\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1458981096.png\"},{\"id\":\"6\",\"n\":\"蛋糕卷\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148497.png\"},{\"id\":\"7\",\"n\":\"戚风蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148505.png\"},{\"id\":\"8\",\"n\":\"海绵蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148512.png\"},{\"id\":\"9\",\"n\":\"土司\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148530.png\"},{\"id\":\"10\",\"n\":\"芝士蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148540.png\"},{\"id\":\"11\",\"n\":\"饼干\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148549.png\"},{\"id\":\"12\",\"n\":\"马卡龙\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148559.png\"},{\"id\":\"13\",\"n\":\"派\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148566.png\"},{\"id\":\"14\",\"n\":\"欧式蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148580.png\"},{\"id\":\"15\",\"n\":\"马芬\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148586.png\"},{\"id\":\"16\",\"n\":\"奶油蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148595.png\"},{\"id\":\"17\",\"n\":\"慕斯蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148602.png\"},{\"id\":\"18\",\"n\":\"磅蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148614.png\"},{\"id\":\"19\",\"n\":\"挞\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148622.png\"},{\"id\":\"20\",\"n\":\"小蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148630.png\"},{\"id\":\"21\",\"n\":\"翻糖蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148639.png\"},{\"id\":\"22\",\"n\":\"中式蛋糕\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148648.png\"},{\"id\":\"23\",\"n\":\"月饼\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459148658.png\"},{\"id\":\"1\",\"n\":\"面包\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1458977140.png\"},{\"id\":\"2\",\"n\":\"曲奇\",\"iu\":\"http:\\/\\/img.recipes.example\\/category\\/1459390806.png\"}]}}";
			bean = new CategorysBean();
			try {
				bean.parseJson(json);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public void show() {
		dialog.show();
	}

	public void refreshView() {
	}

	/**
	 * Sets the flag on every row whose id matches selecteCategory; other flags are untouched.
	 */
	private void setSelectedCategory(ArrayList<CategoryBean> categorys) {
		if (selecteCategory != null) {
			for (CategoryBean categoryBean : categorys) {
				if (categoryBean.id.equals(selecteCategory.id)) {
					categoryBean.isSelected = true;
				}
			}
		}
	}

	/**
	 * 从网络获取分类列表
	 */
	private void getDataFromNet(String keyword) {
		// Only one request runs at a time, so any earlier request is cancelled first.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}

		protocol = TogetherWebAPI.getCtegoryAll(App.app, keyword);
		protocol.startTrans(new OnJsonProtocolResult(CategorysBean.class) {
			@Override
			public void onResult(final Bean bean) {
				// Posted so that the list swap and the notify run on the thread that built this
				// widget, where the Handler was created.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							CategorysBean result = (CategorysBean) bean;
							// An empty result keeps the current rows and leaves the cache as it
							// is.
							if (!result.cs.isEmpty()) {
								categorys.clear();
								categorys = result.cs;
								// Reapplies the preset choice, because the rows are new objects.
								setSelectedCategory(categorys);
								adapter.notifyDataSetChanged();
								// Saved so that the next getData shows this list before the
								// network answers.
								CategorysRepository.getInstance(App.app).saveCategrorys(result);
							}
						} catch (Exception e) {
							Logger.w(e);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Failures only show a toast, and the current rows stay as they are.
						TogetherCommon.showExceptionToast(context, e, 0);
					}
				});
			}
		});
	}

	public void setOnCategorySeletedListener(OnCategorySeletedListener l) {
		this.listener = l;
	}

	public interface OnCategorySeletedListener {
		void categorySeleted(CategoryBean bean);
	}

	private static class ViewHolder {
		private TextView typeName;
		private ImageView chexBox;
	}

	/**
	 * Initialized with the other fields before the constructor body runs, so it binds to the
	 * constructing thread's looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Call this last. It cancels the request, drops posted callbacks and sets categorys to null,
	 * after which setCategory or any redraw of the list would throw.
	 */
	public void onDestroy() {
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
		categorys.clear();
		categorys = null;
	}
}

/*
 * Shows every category as a grid of square images with names, and opens a category's recipe list
 * when a cell is tapped. onCreate builds the adapter and fills the list from the repository, or
 * from a built-in JSON copy that is saved on first run. It then asks the server for a fresh list,
 * passing along the stored nv value. The network result is posted to the main thread through
 * handler, replaces categorys, redraws the grid and is saved back to the repository. The adapter
 * reads the categorys field on each call, so swapping in a new list object and then calling
 * notifyDataSetChanged is enough to refresh.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.CategorysRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

/** 分类 */
public class CategoryAllActivity extends BaseActivity {

	private GridView gridView;
	private CategorysBean bean;
	/**
	 * Side length in pixels of each category image, computed once in onCreate and applied to every
	 * newly inflated cell.
	 */
	private int imgeWidth = 0;
	private BaseAdapter adapter;
	/**
	 * Data behind the grid; it is replaced rather than edited when new data arrives, and getCount
	 * and getView read whatever list the field currently holds.
	 */
	public ArrayList<CategoryBean> categorys = new ArrayList<>();
	/**
	 * The one request in flight, kept so it can be cancelled before a new one starts or when the
	 * activity is destroyed.
	 */
	private Protocol protocol;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it from network
	 * callbacks run where views may be touched.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_type_all);
		
		// Splits the width left after subtracting 42 + 63 * 2 dp, as converted by Device.dip2px,
		// into five equal parts; if that conversion gives 504 px on a 1080 px wide screen, each
		// image is (1080 - 504) / 5 = 115 px, because integer division drops the remainder.
		imgeWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 42 + 63 * 2)) / 5;
		gridView = (GridView) findViewById(R.id.gridView);
		// initView must run before the block below, because it creates the adapter that
		// notifyDataSetChanged is called on.
		initView();
		getData();
		categorys.clear();
		// bean is null here only when neither the repository nor the built-in JSON yielded
		// categories; the grid then stays empty until the server answers.
		if(bean != null) {
			categorys = bean.cs;
			adapter.notifyDataSetChanged();
		}
		// Sends the stored nv value with the request, or "0" when nothing was loaded.
		String nv = "0";
		if(bean != null)
			nv = bean.nv;
		getDataFromNet(nv);
	}

	/**
	 * Loads categories from the repository. When nothing is stored, it parses the built-in JSON
	 * and stores that only when it holds categories, so the next launch finds a cached copy.
	 */
	public void getData() {
		bean = CategorysRepository.getInstance(App.app).getCategorys();
		if (bean == null) {
			// Built-in fallback data used when nothing is cached yet
			String json = "{\"errcode\":0,\"msg\":\"\",\"result\":{\"hd\":{\"tb\":[{\"id\":\"4\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"},{\"id\":\"5\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"},{\"id\":\"6\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"},{\"id\":\"7\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"},{\"id\":\"8\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"},{\"id\":\"9\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/rcpcover\\/f57acac773296929bcba03f5147d1cdd.jpg\",\"ju\":\"http:\\/\\/www.douguo.com\"}],\"cts\":[{\"id\":\"3\",\"n\":\"泡芙\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148391.png\"},{\"id\":\"4\",\"n\":\"杯子蛋糕\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148402.png\"},{\"id\":\"5\",\"n\":\"蛋挞\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148410.png\"},{\"id\":\"6\",\"n\":\"蛋糕卷\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148418.png\"},{\"id\":\"7\",\"n\":\"戚风蛋糕\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148424.png\"},{\"id\":\"8\",\"n\":\"海绵蛋糕\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148434.png\"},{\"id\":\"9\",\"n\":\"土司\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/1459148446.png\"},{\"id\":\"0\",\"n\":\"更多\",\"iu\":\"http:\\/\\/203.0.113.10:81\\/category\\/more.jpg\"}],\"rut\":\"推荐用户\",\"us\":[{\"id\":\"8\",\"n\":\"user_one\",\"p\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/db06443012b4151c5f302bfff572323d.jpg\",\"c\":\"http:\\/\\/203.0.113.10:81\\/ucover\\/ca845b066006ee9aee30a6a509386c5e.jpg\",\"l\":\"烘焙超级大师\",\"lv\":\"http:\\/\\/203.0.113.10:81\\/userlevel\\/super3.png\",\"cid\":\"440300\",\"ct\":\"深圳市\",\"s\":\"73\",\"m\":\"为家人的健康从烘焙做起一二三一瓶秘籍仔仔细细差庸人自扰之去庸人自扰之去呀还有三站起哦破功婆\",\"fs\":\"1\",\"fc\":\"1\"},{\"id\":\"6\",\"n\":\"user_two\",\"p\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/c1e1267580c79267ab9999e68f3bb515.jpeg\",\"c\":\"http:\\/\\/203.0.113.10:81\\/ucover\\/d6a92276d7a6092e406c916cb5de2ab1.jpeg\",\"l\":\"烘焙超级大师\",\"lv\":\"http:\\/\\/203.0.113.10:81\\/userlevel\\/super3.png\",\"cid\":\"440300\",\"ct\":\"深圳市\",\"s\":\"80\",\"m\":\"boom shakalaka\",\"fs\":\"4\",\"fc\":\"1\"}],\"rdt\":\"推荐作品\",\"ds\":[{\"id\":\"5\",\"de\":\"Asdfasdfasdfasdfasdf\",\"pt\":\"2016-03-08 18:32:55\",\"fuc\":\"3\",\"fus\":[{\"phu\":\"http:\\/\\/avatar.example\\/0\",\"uid\":\"9\"},{\"phu\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/db06443012b4151c5f302bfff572323d.jpg\",\"uid\":\"8\"}],\"ius\":[{\"iu\":\"http:\\/\\/203.0.113.10:81\\/dish\\/08869dac3a9acfcd5aa3b45b26da4bd3.jpeg\"}],\"u\":{\"id\":\"6\",\"n\":\"user_two\",\"p\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/c1e1267580c79267ab9999e68f3bb515.jpeg\",\"c\":\"http:\\/\\/203.0.113.10:81\\/ucover\\/d6a92276d7a6092e406c916cb5de2ab1.jpeg\",\"l\":\"烘焙超级大师\",\"lv\":\"http:\\/\\/203.0.113.10:81\\/userlevel\\/super3.png\",\"cid\":\"440300\",\"ct\":\"深圳市\",\"s\":\"80\",\"m\":\"boom shakalaka\",\"fs\":\"4\",\"fc\":\"1\"}},{\"id\":\"10\",\"de\":\"7\",\"pt\":\"2016-03-25 10:56:38\",\"fuc\":\"0\",\"fus\":[],\"ius\":[{\"iu\":\"http:\\/\\/203.0.113.10:81\\/dish\\/354fdb567a2d0d4f3532e80547de1046.jpg\"}],\"u\":{\"id\":\"6\",\"n\":\"user_two\",\"p\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/c1e1267580c79267ab9999e68f3bb515.jpeg\",\"c\":\"http:\\/\\/203.0.113.10:81\\/ucover\\/d6a92276d7a6092e406c916cb5de2ab1.jpeg\",\"l\":\"烘焙超级大师\",\"lv\":\"http:\\/\\/203.0.113.10:81\\/userlevel\\/super3.png\",\"cid\":\"440300\",\"ct\":\"深圳市\",\"s\":\"80\",\"m\":\"boom shakalaka\",\"fs\":\"4\",\"fc\":\"1\"}},{\"id\":\"9\",\"de\":\"6\",\"pt\":\"2016-03-25 10:56:14\",\"fuc\":\"0\",\"fus\":[{\"phu\":\"http:\\/\\/avatar.example\\/0\",\"uid\":\"9\"}],\"ius\":[{\"iu\":\"http:\\/\\/203.0.113.10:81\\/dish\\/3577b5f966dd8ef0460cbbab5aaec665.jpg\"}],\"u\":{\"id\":\"6\",\"n\":\"user_two\",\"p\":\"http:\\/\\/203.0.113.10:81\\/avatar\\/c1e1267580c79267ab9999e68f3bb515.jpeg\",\"c\":\"http:\\/\\/203.0.113.10:81\\/ucover\\/d6a92276d7a6092e406c916cb5de2ab1.jpeg\",\"l\":\"烘焙超级大师\",\"lv\":\"http:\\/\\/203.0.113.10:81\\/userlevel\\/super3.png\",\"cid\":\"440300\",\"ct\":\"深圳市\",\"s\":\"80\",\"m\":\"boom shakalaka\",\"fs\":\"4\",\"fc\":\"1\"}}],\"crt\":\"同城方子\",\"rs\":[]},\"rrt\":\"人气方子\",\"rs\":[{\"id\":\"5\",\"title\":\"我的世界充满爱与恨，爱与恨到骨子里\",\"de\":\"我的世界充满爱与恨\",\"cc\":\"0\",\"v\":\"0\",\"s\":\"0\",\"sc\":\"0.0\",\"u\":{\"id\":null,\"n\":null,\"p\":\"http:\\/\\/203.0.113.10:81\",\"c\":\"http:\\/\\/203.0.113.10:81\",\"cid\":null,\"ct\":null,\"s\":null,\"m\":null,\"fs\":0,\"fc\":null},\"cs\":[]},{\"id\":\"5\",\"title\":\"我的世界充满爱与恨，爱与恨到骨子里\",\"de\":\"我的世界充满爱与恨\",\"cc\":\"0\",\"v\":\"0\",\"s\":\"0\",\"sc\":\"0.0\",\"u\":{\"id\":null,\"n\":null,\"p\":\"http:\\/\\/203.0.113.10:81\",\"c\":\"http:\\/\\/203.0.113.10:81\",\"cid\":null,\"ct\":null,\"s\":null,\"m\":null,\"fs\":0,\"fc\":null},\"cs\":[]}]}}";
			bean = new CategorysBean();
			try {
				bean.parseJson(json);
				if (bean.cs != null && !bean.cs.isEmpty()) {
					CategorysRepository.getInstance(App.app).saveCategrorys(bean);
				} else {
					// Dropping bean makes onCreate leave the grid empty and send nv "0" to the
					// server.
					bean = null;
				}
			}
			catch (Exception e) {
				// A parse failure is only logged, and bean is left as the freshly created object
				// rather than null.
				Logger.w(e);
			}
		}
	}
	
	private void getDataFromNet(String nv) {
		// Cancels any earlier request so that only the latest one can deliver a result.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getCtegoryAll(App.app, nv);
		protocol.startTrans(new OnJsonProtocolResult(CategorysBean.class) {
			
			@Override
			public void onResult(final Bean result) {
				// Handling is posted to handler so that the list, adapter and activity are changed
				// on the main thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						CategorysBean bean = (CategorysBean) result;
						// An empty server list keeps whatever the cache showed; only a non-empty
						// one replaces the grid and is stored for the next launch.
						if (!bean.cs.isEmpty()) {
							categorys.clear();
							categorys = bean.cs;
							adapter.notifyDataSetChanged();
							CategorysRepository.getInstance(App.app).saveCategrorys(bean);
						}
						// Closes the screen with an error toast when neither the cache nor the
						// server supplied any category.
						if(categorys.isEmpty()) {
							finish();
							TogetherCommon.showToast(activityContext,
									getString(R.string.error), Toast.LENGTH_SHORT);
						}
					}
				});
			}
			
			@Override
			public void onException(final Exception exception) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// On failure the cached grid, if any, stays visible and only a toast is
						// shown.
						TogetherCommon.showExceptionToast(activityContext, exception, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}
	
	private void initView() {
		adapter = new BaseAdapter() {
			
			@Override
			public int getCount() {
				return categorys.size();
			}
			
			@Override
			public Object getItem(int position) {
				// Cells read categorys by position directly in getView, so no item object or id is
				// returned here.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Inflates and sizes a cell only when the grid has none to recycle; a recycled
				// cell keeps its holder through the tag and keeps the square size set here.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = android.view.View.inflate(App.app, R.layout.v_type_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.type_photo);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgeWidth, imgeWidth);
					holder.img.setLayoutParams(lp);
					holder.text = (TextView) convertView.findViewById(R.id.type_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// A failure while binding one cell is logged and the cell is returned unchanged,
				// so one bad entry does not stop the grid from drawing.
				try {
					final CategoryBean bean = categorys.get(position);
					GlideUtil.loadImageView(App.app, bean.iu, holder.img);
					holder.text.setText(bean.n);
					// The listener is reset on every bind because a recycled cell may now show
					// another category; the captured bean makes a tap open the category the cell
					// currently shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// CategoryRecipeResultActivity reads these two extras and closes
							// itself when category_id is empty.
							Intent intent = new Intent(activityContext, CategoryRecipeResultActivity.class);
							intent.putExtra("category_id", bean.id);
							intent.putExtra("category_name", bean.n);
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
		};
		
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Caches a cell's child views in its tag so that recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		
		private ImageView img;
		private TextView text;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the request and dropping queued runnables keeps late results from touching
		// the adapter or calling finish after the activity is gone.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
	
}

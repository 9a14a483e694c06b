/*
 * A segment-control page that shows one store's details. The constructor inflates a
 * pull-to-refresh list, adds a header for price, hours and description, and fetches the store by
 * sid at once. The response is posted to the handler: its images are appended to imgs, convertData
 * fills the header texts and refreshes the adapter. On error the progress dialog is dismissed and
 * a toast is shown. The ViewPageModel lifecycle hooks have empty bodies here.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class ShopDetailView extends SegmentControlWidget.ViewPageModel{

	private String sid;
	private PullToRefreshListView listView;
	private Activity context;
	private Protocol protocol ;
	private StoreDetailBean storeDetailBean;
	/**
	 * Backs the adapter and is only ever appended to, so a second load would add its images after
	 * the first.
	 */
	public ArrayList<StoreDetailBean.StoreImgBean> imgs= new ArrayList<StoreDetailBean.StoreImgBean>();
	private Handler handler = new Handler();
	private BaseAdapter adapter;
	private TextView tv_price;
	private TextView tv_time;
	private TextView tv_content;
	
	/**
	 * Sets the inherited view field to the list. initView runs before getData because the response
	 * fills the header views and adapter that initView creates.
	 */
	public ShopDetailView(String tabName,String sid,Activity context) {
		super(tabName);
		this.sid = sid;
		listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
		view = listView;
		this.context = context;
		initView();
		getData();
	}

	private void initView() {
		View headView = View.inflate(context, R.layout.heard_shop_detail, null);
		tv_price = (TextView) headView.findViewById(R.id.tv_price);
		tv_time = (TextView) headView.findViewById(R.id.tv_time);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		listView.addHeaderView(headView);
		adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_store_detial_img, null);
					holder = new ImageViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.img);
			        // Width is the device width minus 30dp, and height keeps a 664:384 ratio. For
			        // example, a 1080px screen at density 3 gives 990 wide and (int)(990/664*384)
			        // = 572 high. The size is set only when a row is created; recycled rows keep
			        // it.
			        int iWidth = Device.getInstance(App.app).getDeviceWidth().intValue() - Device.dip2px(App.app, 30);
			        int iHeight = (int) (iWidth / 664f * 384f);
			        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, iHeight);
			        holder.img.setLayoutParams(lp);
					convertView.setTag(holder);
				} else {
					holder = (ImageViewHolder) convertView.getTag();
				}
				
				// An error in one row is logged and the row is returned unchanged, so one bad item
				// does not stop the list from drawing.
				try {
					StoreDetailBean.StoreImgBean bean = imgs.get(position);
					// An empty image url clears the drawable, so a recycled row does not keep the
					// previous row's picture.
					if(TextUtils.isEmpty(bean.iu)){
						holder.img.setImageDrawable(null);
					}else{
						GlideUtil.loadImageView(context, bean.iu, holder.img);
					}
				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return imgs.get(position);
			}
			
			@Override
			public int getCount() {
				return imgs.size();
			}
		};
		listView.setAdapter(adapter);
	}
	
	private class ImageViewHolder{
		private ImageView img;
	}
	
	/**
	 * Cancels any earlier request before starting a new one, so only the latest response fills the
	 * page.
	 */
	private void getData() {
		TogetherCommon.showProgress(context);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getStoreDetail(App.app, sid);
		protocol.startTrans(new OnJsonProtocolResult(StoreDetailBean.class) {

			@Override
			public void onResult(final Bean bean) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						storeDetailBean = (StoreDetailBean) bean;
						// Images are added to the existing list rather than replacing it.
						imgs.addAll(storeDetailBean.ius);
						convertData();
					}
				});
			}
			
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(context, e,0);
					}
				});
			}
		});
	}
	
	private void convertData(){
		// A price of 0 or less hides the price line; a price of 45 shows 45 followed by the
		// per-person suffix.
		if(storeDetailBean.pc > 0){
			tv_price.setVisibility(View.VISIBLE);
			tv_price.setText(storeDetailBean.pc+"元/人均");
		}else{
			tv_price.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(storeDetailBean.bs)){
			tv_time.setVisibility(View.GONE);
		}else{
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(storeDetailBean.bs);
		}
		// Only the first description entry is shown; with no entries the content view keeps its
		// layout default.
		if(storeDetailBean.ds.size() > 0){
			tv_content.setText(storeDetailBean.ds.get(0).d);
		}
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onInstantiateItem() {
		
	}

	@Override
	protected void onRepeatClick() {
		
	}

	@Override
	public void onHide(int lastPosition) {
		
	}

	@Override
	public void onShow(int position) {
		
	}

	
	
}

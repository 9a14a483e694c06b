/*
 * Creates or edits a store advertisement. onCreate reads an AD passed under "shop_ad": if one is
 * present the screen enters edit mode and fills the form, otherwise it starts a blank AD in create
 * mode. Picking a picture through the inherited chooser leads to uploadImage, whose success
 * callback stores the returned image URL in bean.iu and previews it. The submit button copies the
 * URL field and both time texts into bean, then calls addAD or comment according to isADDad. Both
 * requests share the single protocol field, and a server errcode of "0" sets result 1 and closes
 * the screen.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.AD;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.DialogListener;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.DateTimeButton;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class ShopAddADActivity  extends SelecteImageActivity implements View.OnClickListener {

	@ViewInject(id = R.id.title)
	private TextView titleText;		    //标题 

	@ViewInject(id = R.id.addAd_addPic)
	private RelativeLayout addPicLayout;   //添加图片
	@ViewInject(id = R.id.img_show_pic)
	private ImageView showImage;			//显示图片
	@ViewInject(id = R.id.ad_ed_url)
	private EditText urlEditText;		//输入的url内容
	@ViewInject(id = R.id.tv_endTime)
	private TextView endTimeText;		//结束时间
	@ViewInject(id = R.id.tv_startTime)
	private TextView startTimeText;		//开始时间
	
	private ArrayList<UploadImageBean> imgs = new ArrayList<UploadImageBean>();	// 上传的图片数据
	
	private AD bean;

	private ShopAddADActivity mActivity;

	Protocol protocol;
	
	/**
	 * True selects create mode, which calls storeCreatead and requires all four fields; false
	 * selects edit mode, which calls storeUpdatead without that check.
	 */
	boolean isADDad = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_add_ad);
		
		mActivity = this;
		
		bean = (AD) this.getIntent().getSerializableExtra("shop_ad");
		
		endTimeText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		
		if (bean != null){
			isADDad = false;
			titleText.setText("修改广告");
			initView();
		}else{
			titleText.setText("新增广告");
			isADDad = true;
			bean = new AD();
		}
	}
	
	
	private void initView() {
		// Appending "000" to the stored value multiplies it by 1000 as text, so an eft of
		// "1500000000" reaches the millisecond formatter as "1500000000000".
		startTimeText.setText(FormatNum.getTimemillisecondtoTime(bean.eft + "000"));
		endTimeText.setText(FormatNum.getTimemillisecondtoTime(bean.ept + "000"));
		urlEditText.setText(bean.ju);
		GlideUtil.loadImageView(App.app, bean.iu, showImage);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		case R.id.btn_comment:
			// Submitting overwrites the bean with the form values, so the time fields now hold the
			// displayed text rather than the values the AD arrived with.
			bean.ju = urlEditText.getText().toString();
			bean.ept = endTimeText.getText().toString();
			bean.eft = startTimeText.getText().toString();
					
			if (isADDad){
				// New ads always get dr "1000"; in edit mode dr keeps whatever value the passed AD
				// carried.
				bean.dr = "1000";
				// bean.iu is set only by a finished upload, so this check also fails while no
				// picture has been uploaded yet.
				if (!StringUtils.isEmpty(bean.iu) && !StringUtils.isEmpty(bean.ju) && !StringUtils.isEmpty(bean.ept) && !StringUtils.isEmpty(bean.eft)){
					addAD();
				}else{
					TogetherCommon.showToast(mActivity, "请填写完成信息后提交！", Toast.LENGTH_LONG);
				}
			}else{	
				
				// Edit mode sends the bean as is, so emptied fields are not caught here.
				comment();
			}
			break;
		case R.id.addAd_addPic://添加图片

			showChoseDialog();
			break;
		case R.id.tv_startTime:	// 弹出开始时间选择器
			// The picker is bound to the TextView whose text is read back on submit.
			showSelectTime(startTimeText, new ArrayList<String>());
			break;
		case R.id.tv_endTime:	// 弹出结束时间选择器
			showSelectTime(endTimeText, new ArrayList<String>());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 新增广告
	 */
	private void addAD(){
		TogetherCommon.showProgress(activityContext);
		// Cancelling the previous request stops a double tap from running two submissions whose
		// callbacks would each try to finish the activity.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.storeCreatead(App.app, UserInfoInstance.getInstance(App.app).getStore() +"", bean.iu, bean.ju, bean.ept, bean.eft, bean.dr);
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			
			@Override
			public void onResult(final Bean o) {
				// Network callbacks are posted to the handler created with the activity before
				// touching views, and the isDestroy check drops results that arrive after the
				// screen is gone.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (isDestroy) {
							return;
						}
						TogetherCommon.dimissProgres();
						DamaiBaseBean bean = (DamaiBaseBean) o;
						TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
						// Only errcode "0" closes the screen with result 1; any other code shows
						// the server message and leaves the form open for another try.
						if (bean.errcode.equals("0")) {
							setResult(1);
							finish();
						}
					}
				});
			}
			
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (isDestroy) {
							return;
						}
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
						// A network failure closes the screen without setting a result.
						finish();
					}
				});
				
			}
		});
	}
	
	/**
	 * 编辑广告
	 */
	private void comment(){
		TogetherCommon.showProgress(activityContext);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// Sends the same fields as addAD, but keyed by the existing ad's id instead of the store
		// id.
		protocol = TogetherWebAPI.storeUpdatead(App.app, bean.id, bean.iu, bean.ju, bean.ept, bean.eft, bean.dr);
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (isDestroy) {
							return;
						}
						TogetherCommon.dimissProgres();
						DamaiBaseBean bean = (DamaiBaseBean) o;
						TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
						if (bean.errcode.equals("0")) {
							setResult(1);
							finish();
						}
					}
				});
			}
			
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (isDestroy) {
							return;
						}
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
						finish();
					}
				});
				
			}
		});
	}

	/**
	 * The picker's refresh callback does nothing here; the chosen time is read from the TextView
	 * itself on submit.
	 */
	private DialogListener listener = new DialogListener() {
		@Override
		public void refreshActivity(Object object) {
		}
	};
	
	
	private void showSelectTime(TextView tView, ArrayList<String> time) {
		DateTimeButton timeBtn = new DateTimeButton(mActivity, 
				tView, listener,time);
		timeBtn.dateTimePickerDialog();
	}
	
	@Override
	protected void onGetPicture(String localPath) {
		super.onGetPicture(localPath);
		BitmapTools.resizeRecipePic(localPath);
		uploadImage(tempClipPath);
	}

	Handler handler = new Handler();

	private boolean isReconnect = false;
	
	/**
	 * Keeps one UploadImageBean per file path in imgs, so picking the same file again reuses its
	 * entry and cancels that entry's previous upload. uploadState is 1 while uploading, 2 after
	 * success and 3 after failure.
	 */
	private void uploadImage(String data) {

		UploadImageBean uploadImageBean = null;
		// The loop keeps the last match, but a path appears at most once because an entry is added
		// only when none matches.
		for (UploadImageBean bean : imgs) {
			if (data.equals(bean.file)) {
				uploadImageBean = bean;
			}
		}
		if (uploadImageBean == null) {
			uploadImageBean = new UploadImageBean(data);
			imgs.add(uploadImageBean);
		}
		uploadImageBean.uploadState = 1;
		if (uploadImageBean.protocol != null) {
			uploadImageBean.protocol.cancel();
			uploadImageBean.protocol = null;
		}

		/** 图片类型 3: 店铺广告 */
		uploadImageBean.protocol = TogetherWebAPI.uploadImage(App.app, data, 3, isReconnect);

		final UploadImageBean finalUploadImageBean = uploadImageBean;
		uploadImageBean.protocol.startTrans(new OnJsonProtocolResult(UploadImageBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						isReconnect = true;
						finalUploadImageBean.iu = ((UploadImageBean) o).iu;
						finalUploadImageBean.uploadState = 2;
						// Copying the URL into bean.iu is what lets the submit check pass and the
						// request carry the image.
						bean.iu = finalUploadImageBean.iu;
						GlideUtil.loadImageView(App.app, finalUploadImageBean.iu, showImage);
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						isReconnect = true;
						finalUploadImageBean.uploadState = 3;
					}
				});
				
			}
		});
	}
}

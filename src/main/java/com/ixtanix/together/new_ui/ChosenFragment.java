/*
 * Shows a featured page: a cover image, an info popup placed over it and a list of linked entries,
 * all drawn from the static ChosenBean. When the view is created, the bean comes from one of four
 * places: the fragment arguments, a pending new bean in ChosenHomeRepository whose images are all
 * stored locally, the saved bean, or a built-in JSON default. changeData then fills the views, and
 * the default path also sends a network request whose result is saved and drawn again. A local
 * broadcast reveals the new-content button, and refreshNewChosenBean either swaps in the pending
 * content or asks the network again. Home mode versus argument mode decides which top-bar buttons
 * appear and which activity's share widgets are used.
 */
package com.ixtanix.together.new_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.ChosenAdapter;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.ChosenHomeRepository;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.SearchActivity;
import com.ixtanix.together.util.BigDecimalUtils;
import com.ixtanix.together.util.DensityUtils;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.ScreenUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.ListViewForScrollView;
import com.ixtanix.user.UserInfoInstance;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChosenFragment extends BaseFragment {

	private final String TAG = ChosenFragment.class.getSimpleName();
	private ListViewForScrollView list_chosen;
	private ImageView mArrowImageView;
	private ImageButton img_back;
	private ImageButton img_back1;
	private ImageButton img_cover;
	private ImageView img_chosen;
	private LinearLayout lay_topView;
	private RelativeLayout lay_showInfo;
	private RelativeLayout topbar_01;
	private RelativeLayout topbar_02;
	private TextView btn_newIn;
	/**
	 * Shared by every instance because it is static. A fragment opened with arguments overwrites
	 * it while its view lives and puts homeBean back after, and the home fragment only loads from
	 * the repository while it is null.
	 */
	public static ChosenBean bean;
	/**
	 * Holds the static bean as it was before the arguments replaced it, so onDestroyView can put
	 * it back.
	 */
	private ChosenBean homeBean;
	private BroadcastReceiver mItemViewListClickReceiver;
	private ChosenAdapter adapter;
	private Protocol protocol;
	private View rootView;
	/**
	 * Backing list handed to the adapter once in initView; changeData refills it in place so the
	 * adapter keeps seeing the same list object.
	 */
	private ArrayList<ChosenBean.ChosenListBean> chosenListBeen = new ArrayList<ChosenBean.ChosenListBean>();
	private boolean isHome = true;
	/**
	 * Network callbacks are posted through this handler, which belongs to the looper of the thread
	 * that created the fragment, so views are touched on that thread.
	 */
	private Handler handler = new Handler();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_chosen, null);

		// Arguments carry a specific bean under "chosen"; the shared bean is set aside first so
		// the home content survives while this page is open.
		if (getArguments() != null) {

			homeBean = bean;
			bean = (ChosenBean) getArguments().getSerializable("chosen");
			isHome = false;
		}

		// The repository is checked only in home mode, and before initView; if bean is still null
		// afterwards, onViewCreated falls back to initData.
		if (isHome) {
			checkNewChosenBean();
		}

		initView(rootView);

		return rootView;
	}

	/**
	 * Runs only while the static bean is null. A pending new bean is promoted only if its cover
	 * and every list item already have a local image path. If any path is missing, or the cover
	 * path is empty, bean stays null. With no pending bean, the saved bean is used, and that may
	 * also be null.
	 */
	private void checkNewChosenBean() {

		if (bean == null) {
			ChosenBean newBean = ChosenHomeRepository.getInstance(getActivity()).getNewChosenHome();
			if (newBean != null) {

				if (!StringUtils.isEmpty(newBean.locaImg)) {
					for (int i = 0; i < newBean.list.size(); i++) {
						if (StringUtils.isEmpty(newBean.list.get(i).localImg)) {
							return;
						}
					}

					ChosenHomeRepository.getInstance(App.app).saveChosenHome(newBean);
					ChosenHomeRepository.getInstance(App.app).clearNew();
					bean = newBean;
				}
			} else {
				bean = ChosenHomeRepository.getInstance(App.app).getChosenHome();
			}
		}
	}

	/**
	 * Hides the new-content button, then repeats the completeness check from checkNewChosenBean. A
	 * complete pending bean is saved, cleared from pending and drawn from what the repository
	 * returns. An incomplete one returns with nothing redrawn. With no pending bean at all, a
	 * fresh network request is sent. It touches btn_newIn, so it needs the view to exist.
	 */
	public void refreshNewChosenBean() {
		Logger.d("refresh", "chosenRefresh");
		btn_newIn.setVisibility(View.GONE);
		ChosenBean newBean = ChosenHomeRepository.getInstance(getActivity()).getNewChosenHome();
		if (newBean != null) {
			if (!StringUtils.isEmpty(newBean.locaImg)) {
				for (int i = 0; i < newBean.list.size(); i++) {
					if (StringUtils.isEmpty(newBean.list.get(i).localImg)) {
						return;
					}
				}
				ChosenHomeRepository.getInstance(App.app).saveChosenHome(newBean);
				ChosenHomeRepository.getInstance(App.app).clearNew();
				bean = newBean;
				changeData(ChosenHomeRepository.getInstance(App.app).getChosenHome());
			}
		} else {
			requestData(true);
		}
	}

	@Override
	public void showFragment() {

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView. The receiver only makes the
		// new-content button visible, so the user can trigger refreshNewChosenBean.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("OK");
				btn_newIn.setVisibility(View.VISIBLE);
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		// Only a fragment opened with arguments restores the bean, so the home fragment draws its
		// own content again after this one closes.
		if (!isHome) {
			bean = homeBean;
		}
		super.onDestroyView();
	}

	private void initView(View rootView) {
		topbar_01 = (RelativeLayout) rootView.findViewById(R.id.topbar_01);
		topbar_02 = (RelativeLayout) rootView.findViewById(R.id.topbar_02);
		lay_topView = (LinearLayout) rootView.findViewById(R.id.lay_topView);
		btn_newIn = (TextView) rootView.findViewById(R.id.btn_newIn);

		// The top area fills the screen less the status bar and 108dp. For example, a 1920px
		// screen with a 60px status bar at density 3 gives 1920 - 60 - 324 = 1536px.
		int height = ScreenUtils.getScreenHeight(getActivity())
				- ScreenUtils.getStatusHeight(getActivity())
				- DensityUtils.dp2px(getActivity(), 108);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lay_topView.setLayoutParams(params);
		lay_showInfo = (RelativeLayout) rootView.findViewById(R.id.lay_showInfo);
		lay_showInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static bean at click time, so it follows whatever bean was drawn last.
				URLJumpHelper.jump(getActivity(), bean.url, "");
			}
		});
		img_cover = (ImageButton) rootView.findViewById(R.id.btn_cover);
		img_back = (ImageButton) rootView.findViewById(R.id.btn_back);
		img_back1 = (ImageButton) rootView.findViewById(R.id.btn_back1);
		rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(App.app, SearchActivity.class));
			}
		});

		// Home mode shows the cover button, which opens RecipesActivity. Argument mode shows both
		// back buttons instead, and each one finishes the host activity.
		if (isHome) {
			img_back.setVisibility(View.GONE);
			img_cover.setVisibility(View.VISIBLE);
			img_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), RecipesActivity.class));
				}
			});
		} else {
			img_back.setVisibility(View.VISIBLE);
			img_back1.setVisibility(View.VISIBLE);
			img_cover.setVisibility(View.GONE);
			img_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			img_back1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

		rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"shareContent","choiceSelectionRecipe");
				// Only this handler sets App.shareView and App.shareType; the btn_share1 handler
				// below shows the widgets without setting them.
				App.shareView = rootView.findViewById(R.id.root);
				App.shareType="other";
				if (isHome) {
					HomeActivity.shareWidget.show();
					HomeActivity.shareWidget.setDataBean(bean);
					HomeActivity.shareWidget.show();


					// The help overlay appears while the helper reports a first share-save.
					// Tapping it hides the overlay and clears the flag, so it appears once.
					if (App.app.helper.isFirstShareSave()) {
						HomeActivity.help_view.setImageResource(R.mipmap.help_chosen_save);
						HomeActivity.help_view.setVisibility(View.VISIBLE);
						HomeActivity.help_view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HomeActivity.help_view.setVisibility(View.GONE);
								App.app.helper.setFirstShareSave(false);
							}
						});
					}
				} else {
					ChosenActivity.savePicShareWidget.show();
					ChosenActivity.shareWidget.setDataBean(bean);
					ChosenActivity.shareWidget.show();
				}
			}
		});

		rootView.findViewById(R.id.btn_share1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"shareContent","choiceSelectionRecipe");
				if (isHome) {
					HomeActivity.shareWidget.show();
					HomeActivity.shareWidget.setDataBean(bean);
					HomeActivity.shareWidget.show();


					if (App.app.helper.isFirstShareSave()) {
						HomeActivity.help_view.setImageResource(R.mipmap.help_chosen_save);
						HomeActivity.help_view.setVisibility(View.VISIBLE);
						HomeActivity.help_view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HomeActivity.help_view.setVisibility(View.GONE);
								App.app.helper.setFirstShareSave(false);
							}
						});
					}
				} else {
					ChosenActivity.savePicShareWidget.show();
					ChosenActivity.shareWidget.setDataBean(bean);
					ChosenActivity.shareWidget.show();
				}
			}
		});

		img_chosen = (ImageView) rootView.findViewById(R.id.img_chosen);
		list_chosen = (ListViewForScrollView) rootView.findViewById(R.id.list_chosen);
		// The footer sits after the data rows, so its position equals bean.list.size(). The click
		// check below relies on that.
		list_chosen.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.item_laugh, null));
		adapter = new ChosenAdapter(getActivity(), chosenListBeen);
		list_chosen.setAdapter(adapter);
		list_chosen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips the footer: with four entries, positions 0 to 3 jump to their urls and
				// position 4 (the footer) does nothing. It indexes the static bean, which matches
				// chosenListBeen after changeData.
				if(position<bean.list.size()) {
					URLJumpHelper.jump(getActivity(), bean.list.get(position).url, "");
				}
			}
		});
		list_chosen.setFocusable(false);
	}

	private View createHeaderView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.v_loading_small_anim, null);
		mArrowImageView = (ImageView) view.findViewById(R.id.anim_image);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A bean already present is drawn without any network request; only the null case loads
		// saved or default data and then asks the server.
		if (bean != null) {
			changeData(bean);
		} else {
			initData();
		}

	}

	/**
	 * Uses the saved bean if there is one, otherwise parses the built-in JSON. It draws right
	 * away, then requests fresh data that will replace it when it arrives.
	 */
	private void initData() {
		bean = ChosenHomeRepository.getInstance(App.app).getChosenHome();
		if (bean == null) {
			// Built-in default content shown when nothing is cached yet
			bean = new ChosenBean();
			try {
				bean.parse(("{\n" +
						"    \"errcode\": 0,\n" +
						"    \"msg\": \"\",\n" +
						"    \"result\": {\n" +
						"        \"no\": 1,\n" +
						"        \"id\": 4,\n" +
						"        \"start_time\": \"2016-08-10\",\n" +
						"        \"cover\": \"http://img.media.example/beginer/1470823591.jpg\",\n" +
						"        \"title\": \"今日精选食谱\",\n" +
						"        \"content\": \"新手必学的咸味曲奇\",\n" +
						"        \"subContent\": \"@baker_one\",\n" +
						"        \"x\": 50,\n" +
						"        \"y\": 400,\n" +
						"        \"pos\": 1,\n" +
						"        \"url\": \"together://a/recipedetail?id=7428\",\n" +
						"        \"list\": [\n" +
						"            {\n" +
						"                \"title\": \"曲奇材料--黄油大pk,哪款是你的菜？\",\n" +
						"                \"desc\": \"今日食材测评\",\n" +
						"                \"subDesc\": \"@baker_two\",\n" +
						"                \"img\": \"http://img.media.example/beginer/4ce97c5dd026c3a93be62dbe10575f86.jpg\",\n" +
						"                \"url\": \"together://a/ingredienttest?id=10&title=今日食材测评\"\n" +
						"            },\n" +
						"            {\n" +
						"                \"title\": \"如何制作高颜值好口感的曲奇？看完你就明白啦~\",\n" +
						"                \"desc\": \"曲奇制作相关问答\",\n" +
						"                \"subDesc\": \"@baker_three\",\n" +
						"                \"img\": \"http://img.media.example/beginer/0f6d260df861397490172b7459bf5969.jpg\",\n" +
						"                \"url\": \"together://a/makeskill?id=6&title=制作技巧\"\n" +
						"            },\n" +
						"            {\n" +
						"                \"title\": \"网上学习不过瘾？免费线下学习烘焙技巧！\",\n" +
						"                \"desc\": \"附近家庭烘焙教学点\",\n" +
						"                \"subDesc\": \"@baker_two\",\n" +
						"                \"img\": \"http://img.media.example/beginer/c3f4d3a7fe6c64b3f266a0cb2b1324f0.jpg\",\n" +
						"                \"url\": \"together://a/schoolnearby\"\n" +
						"            },\n" +
						"            {\n" +
						"                \"title\": \"烘焙&摄影达人倾囊相授的美食摄影技巧！\",\n" +
						"                \"desc\": \"饼干摄影技巧\",\n" +
						"                \"subDesc\": \"@baker_three\",\n" +
						"                \"img\": \"http://img.media.example/beginer/ec40c3f4be6c892f0a3e016448e074dc.jpg\",\n" +
						"                \"url\": \"together://a/photoskill?id=5&title=摄影技巧\"\n" +
						"            }\n" +
						"        ]\n" +
						"    }\n" +
						"}").trim());
			} catch (Exception e1) {
				// A parse failure is only printed, and the unparsed ChosenBean is still passed to
				// changeData.
				e1.printStackTrace();
			}
		}
		changeData(bean);
		requestData(true);
	}

	private void requestData(final boolean isReset) {
		// Any request still in flight is cancelled, so only the latest request can deliver a
		// result.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}

		protocol = TogetherWebAPI.beginerCook(App.app,"0");
		protocol.startTrans(new OnJsonProtocolResult(ChosenBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The result is saved and drawn only while the fragment is not
							// detached. Errors from saving or drawing are logged rather than
							// thrown.
							if (!isDetached()) {
								ChosenHomeRepository.getInstance(App.app).saveChosenHome((ChosenBean) o);
								bean = (ChosenBean) o;
								changeData((ChosenBean) o);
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
						// A session-expired message logs the user out. Other errors show a toast,
						// but only while the fragment is added, because getActivity is needed for
						// it.
						if(e.toString().contains("登录失效,请重新登录")){
							UserInfoInstance.getInstance(App.app).logout();
						}else if (isAdded()) {
							TogetherCommon.showExceptionToast(getActivity(), e, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * The parameter shadows the static field, so the image path is written to whichever bean was
	 * passed in. When the bean has content but no local cover, the cover url is shown and, in
	 * parallel, downloaded as a bitmap. That bitmap is saved to a file named from bean.no plus
	 * "cover", and its path is stored in locaImg for the next draw. The repository is not updated
	 * here. Otherwise the cover is decoded from the local file.
	 */
	private void changeData(final ChosenBean bean) {

		if(!StringUtils.isEmpty(bean.content)&&StringUtils.isEmpty(bean.locaImg)){
			GlideUtil.loadImageView(App.app, bean.cover, img_chosen);
			Glide.with(App.app).load(bean.cover).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					String localUrl = MakeImages.saveImage1(bean.no + "cover", resource);

					bean.locaImg = localUrl;

				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
				}
			});

		}else{

				Bitmap bm = BitmapFactory.decodeFile(bean.locaImg, null);
				img_chosen.setImageBitmap(bm);

		}

		// The list is refilled from bean.list, replacing the old entries rather than appending to
		// them.
		chosenListBeen.clear();
		chosenListBeen.addAll(bean.list);
		adapter.notifyDataSetChanged();

		// A new popup is inflated on each call; lay_showInfo is emptied before it is added, so
		// only one popup is ever shown.
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.chosen_popview, null);
		TextView tv_title = (TextView) popView.findViewById(R.id.chosen_info_title);
		TextView tv_infoName = (TextView) popView.findViewById(R.id.chosen_info_name);
		TextView tv_infoDesc = (TextView) popView.findViewById(R.id.chosen_info_desc);
		ImageView img_pos_1 = (ImageView) popView.findViewById(R.id.img_pos_1);
		ImageView img_pos_2 = (ImageView) popView.findViewById(R.id.img_pos_2);
		ImageView img_pos_3 = (ImageView) popView.findViewById(R.id.img_pos_3);
		ImageView img_pos_4 = (ImageView) popView.findViewById(R.id.img_pos_4);
		tv_title.setText(bean.title);
		tv_infoName.setText(bean.content);
		tv_infoDesc.setText(bean.subContent);
		// pos from 1 to 4 shows exactly one marker; any other value hides all four.
		if (bean.pos == 1) {
			img_pos_1.setVisibility(View.VISIBLE);
		} else {
			img_pos_1.setVisibility(View.GONE);
		}
		if (bean.pos == 2) {
			img_pos_2.setVisibility(View.VISIBLE);
		} else {
			img_pos_2.setVisibility(View.GONE);
		}
		if (bean.pos == 3) {
			img_pos_3.setVisibility(View.VISIBLE);
		} else {
			img_pos_3.setVisibility(View.GONE);
		}
		if (bean.pos == 4) {
			img_pos_4.setVisibility(View.VISIBLE);
		} else {
			img_pos_4.setVisibility(View.GONE);
		}
		int screenHeight = ScreenUtils.getScreenHeight(getActivity());
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());

		// bean.x / bean.y are given for a 750 x 1238 reference screen
		int defaultWidth = 750;
		int defaultHeight = 1238;

		Logger.d("size", "screenWidth:" + screenWidth + "screenHeight:" + screenHeight + "bean.x:" + bean.x + "bean.y:" + bean.y);
		// Converts the reference coordinates to pixels on this screen. For example, on a 1080x1920
		// screen with x=50 and y=400: widthdis = 1080/750 = 1.44, so the left margin is 72.
		// heightdis is about 1920/1238 = 1.551, so the top margin is about (400-30)*1.551 = 573.8,
		// cut to 573. The 30 lifts the popup by 30 reference units.
		double widthdis = BigDecimalUtils.div(screenWidth, defaultWidth);
		double useWidth = BigDecimalUtils.mul(bean.x, widthdis);

		double heightdis = BigDecimalUtils.div(screenHeight, defaultHeight);
		double useHeight = BigDecimalUtils.mul((bean.y - 30), heightdis);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) useHeight;
		layoutParams.leftMargin = (int) useWidth;
		layoutParams.rightMargin = 8;
		layoutParams.bottomMargin = 8;

		// The popup jumps to the url of the bean passed to changeData, not the static field at
		// click time.
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				URLJumpHelper.jump(getActivity(), bean.url, "");
			}
		});
		lay_showInfo.removeAllViews();
		lay_showInfo.addView(popView, layoutParams);
	}
}

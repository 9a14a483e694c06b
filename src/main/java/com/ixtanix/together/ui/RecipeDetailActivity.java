/*
 * Shows one recipe as a scrolling list. The recipe is either loaded from the server, by an id
 * taken from a VIEW link or from the recipe_id extra, or read from the local draft store when
 * isReview is set. converData flattens the RecipeBean into the parallel itemType and itemData
 * lists. The adapter built in initView then turns each row type into a view through one builder
 * method per type, recycling views through per-type holders. Network callbacks reach the views
 * only through the main-thread handler and only while isDestroy is false, and collect or cancel
 * updates the bean locally before rebuilding the rows. Sharing goes through ShareWidget and the QQ
 * SDK, and upload results arrive over EventBus while the screen is started.
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.JustID;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.RecipeCommentDetailBean;
import com.ixtanix.together.bean.RecipeStepDetailBean;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.dialog.RecipeLinkPop;
import com.ixtanix.together.dialog.RecipeSettingPop;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.CreateRecipeDetailNewActivity;
import com.ixtanix.together.new_ui.RecipeStepDetailActivity;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.eventbus.UploadEvent;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.util.upload.RecipeTask;
import com.ixtanix.together.widget.AutoWrapWidget;
import com.ixtanix.together.widget.CommentWidget;
import com.ixtanix.together.widget.MyLinkMovementMethod;
import com.ixtanix.together.widget.RecipeDetailUserWidget;
import com.ixtanix.together.widget.RegexTextClickableSpan;
import com.ixtanix.together.widget.ShareWidget;
import com.ixtanix.together.widget.StarWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecipeDetailActivity extends BaseActivity {
	/**
	 * Row types for the list adapter. Each value must stay below 19, the count getViewTypeCount
	 * reports, so a new type must keep under that count or the count must grow with it. converData
	 * decides which types appear, and getView maps each type to its builder method.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_TITLE = 1;
	private static final int TYPE_VERIFY = 2;
	private static final int TYPE_TAG = 3;
	private static final int TYPE_SCORE = 4;
	private static final int TYPE_BUTTON = 5;
	private static final int TYPE_DESCRIBE = 6;
	private static final int TYPE_USER = 7;
	private static final int TYPE_TYPE = 8;
	private static final int TYPE_INGRIDIENT_GROUP = 9;
	private static final int TYPE_INGRIDIENT_WHITE = 10;
	private static final int TYPE_INGRIDIENT_GRAY = 11;
	private static final int TYPE_INGRIDIENT_LINE = 12;
	private static final int TYPE_COMMENT = 13;
	private static final int TYPE_COMMENT_BUTTON = 14;
	private static final int TYPE_STEP_ITEM = 15;
	private static final int TYPE_STEP_BUTTON = 16;
	private static final int TYPE_BOTTOM = 17;
	private static final int TYPE_GRAY_BOTTOM = 18;

	public static RecipeStepDetailBean.ReplayBean stepReplayBeanTemp;
	/**
	 * Static, so it holds the tags of whichever recipe converData handled last, shared across
	 * every instance of this screen. converData clears and refills it on each call.
	 */
	private static ArrayList<TagBean> baseTags = new ArrayList<TagBean>();
	/**
	 * itemType and itemData are parallel lists: index i of itemType names the row type and index i
	 * of itemData holds that row's payload. converData clears and refills both together, and the
	 * adapter reads them by position, so they must always change as a pair and keep the same
	 * length.
	 */
	private ArrayList<Integer> itemType = new ArrayList<>();
	private ArrayList<Object> itemData = new ArrayList<>();

	private RecipeBean bean;
	/**
	 * Set when a step row is tapped. While it is non-null and isReview is false, each onResume
	 * reloads the recipe from the server. No code in this class resets it to null.
	 */
	private RecipeBean.RecipeStepBean stepBeanTemp;
	/**
	 * When true, the recipe comes from the local draft store instead of the server. The verify and
	 * score rows and the share button are then hidden, and the upload bar replaces the normal
	 * bottom bar.
	 */
	private boolean isReview = false;
	// 是否是编辑状态
	private boolean isEditRecipe = false;
	/**
	 * Draft key read from recipe_local_id when isReview is set; initIntentData rejects zero or
	 * negative values.
	 */
	private long local_id;

	private BaseAdapter adapter;
	private ImageView back;
	private ImageView share;
	private String recipeId;
	private Protocol protocol;
	private Drawable unCollect;
	private Drawable collect;
	private Drawable userPhoto;
	private Protocol collectProtocol;
	private Protocol cancelCollectProtocol;
	private Protocol uploadFeedProtocol;

	@ViewInject(id = R.id.img_recipe_collect)
	private ImageView img_collect;

	@ViewInject(id = R.id.tv_recipe_collect)
	private TextView tv_collect;

	@ViewInject(id = R.id.tv_edit)
	private TextView tv_edite;

	@ViewInject(id = R.id.lay_recipe_collect)
	private LinearLayout lay_collect;

	@ViewInject(id = R.id.lay_recipe_comment)
	private LinearLayout lay_comment;

	@ViewInject(id = R.id.lay_recipe_score)
	private LinearLayout lay_score;

	@ViewInject(id = R.id.lay_recipe_help)
	private LinearLayout lay_help;

	@ViewInject(id = R.id.lay_recipe_bottom)
	private LinearLayout lay_bottom;
	@ViewInject(id = R.id.lay_update)
	private LinearLayout lay_output;
	private View uploadView;

	private ListView listView;
	private RecipeSettingPop settingPop;

	private MyLinkMovementMethod circleMovementMethod;

	private Tencent mTencent;

	private BaseUiListener qqShareListener = new BaseUiListener();
	private ShareWidget shareWidget;
	/**
	 * Created together with the activity, so it posts to the main thread. Every network callback
	 * goes through it before touching views, and onDestroy clears its queue.
	 */
	private Handler handler = new Handler();

	/**
	 * Receives QQ share results, both from shareToQQ and through onActivityResult. Only a
	 * completed share is reported, via getMissionShare with the root view and the tag recipe.
	 * Errors and cancels are only logged.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			getMissionShare(findViewById(R.id.root), "recipe");
			Logger.d("share", "分享成功：" + o.toString());
		}

		@Override
		public void onError(UiError uiError) {
			Logger.d("share", "分享出错：" + uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			Logger.d("share", "取消分享");
		}
	}

	/**
	 * If the intent names no usable recipe source, the screen shows an error toast and closes.
	 * Otherwise initView must run before initData or getData: both end in converData, which calls
	 * notifyDataSetChanged on the adapter that initView creates. With isReview the rows are built
	 * straight from the draft; otherwise the recipe is fetched first.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_recipe_detail);
		if (!initIntentData()) {
			TogetherCommon.showToast(activityContext, R.string.error, 0);
			finish();
		} else {
			circleMovementMethod = new MyLinkMovementMethod(
					R.color.indicator_969696);
			unCollect = getResources().getDrawable(R.drawable.ic_uncollect);
			collect = getResources().getDrawable(R.drawable.ic_collect);
			userPhoto = getResources()
					.getDrawable(R.drawable.defalut_user_photo);
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			initView();
			if (isReview) {
				initData();
			} else {
				getData();
			}
		}
	}

	/**
	 * Returns true only when the intent names a recipe source, and false for a null intent. A VIEW
	 * intent needs a URI whose id query parameter is non-empty. Other intents with recipe_review
	 * set need a positive recipe_local_id, and the draft is looked up by it. Without
	 * recipe_review, a non-empty recipe_id extra is required.
	 */
	private boolean initIntentData() {
		boolean result = false;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_VIEW)) {
				Uri uri = intent.getData();
				if (uri == null) {
					return result;
				}
				try {
					recipeId = uri.getQueryParameter("id");
					if (TextUtils.isEmpty(recipeId)) {
						return result;
					}
				} catch (Exception e) {
					Logger.w(e);
				}
			} else {
				isReview = intent.getBooleanExtra("recipe_review", false);
				if (isReview) {
					local_id = intent.getLongExtra("recipe_local_id", 0);
					if (local_id <= 0) {
						return result;
					}
					// The draft is loaded here already; initData loads it again later and attaches
					// the author.
					bean = DraftRepository.getInstance(App.app).getRecipe(
							local_id);
				} else {
					recipeId = intent.getStringExtra("recipe_id");
					if (TextUtils.isEmpty(recipeId)) {
						return result;
					}
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so upload events are handled only while the screen is
		// started.
		EventBus.getDefault().register(this);
	}

	/**
	 * Reacts only to events named after RecipeTask and ignores them once the screen is destroyed.
	 * A successful upload shows a notice and closes the screen; a failure shows the event's
	 * exception and leaves the screen open.
	 */
	@Subscribe
	public void onEventMainThread(UploadEvent event) {
		if (!isDestroy) {
            if (event.getUploadName().equals(RecipeTask.class.getSimpleName())) {
                if (event.getUploadState()) {
                	TogetherCommon.showToast(activityContext, "方子已审核，可在我的作品中查看审核状态", 0);
                    finish();
                } else {
                    TogetherCommon.showExceptionToast(activityContext,
                            event.getException(), 0);
                }
            }
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Path taken when isReview is set. It reloads the draft by local_id and attaches an author
	 * built from the signed-in user's stored profile fields, so the user row has someone to show.
	 * Then it builds the rows.
	 */
	private void initData() {
		bean = DraftRepository.getInstance(App.app).getRecipe(
				local_id);
		UserSimpleBean simpleBean = new UserSimpleBean();
		simpleBean.p = UserInfoInstance.getInstance(App.app).getP();
		simpleBean.n = UserInfoInstance.getInstance(App.app).getN();
		simpleBean.ct = UserInfoInstance.getInstance(App.app)
				.getCt();
		simpleBean.l = UserInfoInstance.getInstance(App.app).getL();
		simpleBean.fs = UserInfoInstance.getInstance(App.app).getFs();
		bean.u = simpleBean;
		converData(bean);
	}

	/**
	 * Shows progress, cancels any earlier request kept in protocol, then fetches the recipe by
	 * recipeId. getLinkData uses the same protocol field, so starting either call cancels a
	 * pending call of the other.
	 */
	private void getData() {
		TogetherCommon.showProgress(activityContext);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getRecipeDetail(App.app, recipeId);
		protocol.startTrans(new OnJsonProtocolResult(RecipeBean.class) {
			@Override
			public void onResult(final Bean o) {
				try {
					// This work happens before the post to the main thread. Glide's blocking get
					// downloads the first cover's tiu at 108 by 108, and the local file path
					// becomes shareImage. Any failure is only logged, so the rows are still built,
					// just without a share image.
					bean = (RecipeBean) o;
					String img = "";
					if (!bean.cs.isEmpty()) {
						if (!TextUtils.isEmpty(bean.cs.get(0).tiu)) {
							img = bean.cs.get(0).tiu;
						}
					}
					if (!TextUtils.isEmpty(img)) {
						File file = Glide.with(App.app).load(img)
								.downloadOnly(108, 108).get();
						if (file.exists()) {
							bean.shareImage = file.getAbsolutePath();
						}
					}
				} catch (InterruptedException e) {
					Logger.w(e);
				} catch (ExecutionException e) {
					Logger.w(e);
				} catch (Exception e) {
					Logger.w(e);
				}
				// Views are touched only here, on the main thread, and only if the screen still
				// exists. The share widget gets the bean before the rows are rebuilt.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							shareWidget.setDataBean(bean);
							TogetherCommon.dimissProgres();
							converData(bean);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				// A failed load shows the error and closes the screen, since there is nothing to
				// display.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
							finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Rows are added in a fixed order: header, title, tags, then verify and score unless isReview,
	 * description, user, type bar, each ingredient group followed by its items, steps, bottom.
	 * Example: two covers, tags, isReview false, no description, an author, one group of three
	 * items and two steps give 14 rows. They are HEADER, TITLE, TAG, VERIFY, SCORE, USER, TYPE,
	 * GROUP, GRAY, WHITE, GRAY, STEP, STEP, BOTTOM. As a side effect it also sets the bottom bar's
	 * collect or edit label.
	 */
	private void converData(RecipeBean bean) {
		itemType.clear();
		itemData.clear();

		// The header row is added whenever cs has entries. Its payload keeps only covers with a
		// non-empty iu or local_path, so the pager can get fewer pages than cs has entries, or
		// none at all.
		if (!bean.cs.isEmpty()) {
			itemType.add(TYPE_HEADER);
			ArrayList<RecipeBean.CoverBean> cs = new ArrayList<RecipeBean.CoverBean>();
			for (RecipeBean.CoverBean coverBean : bean.cs) {
				if (!TextUtils.isEmpty(coverBean.iu)
						|| !TextUtils.isEmpty(coverBean.local_path)) {
					cs.add(coverBean);
				}
			}
			itemData.add(cs);
		}
		itemType.add(TYPE_TITLE);
		itemData.add(bean.title);

		if (!bean.tgs.isEmpty()) {
			itemType.add(TYPE_TAG);
			itemData.add(bean.tgs);
		}
		baseTags.clear();
		baseTags.addAll(bean.tgs);

		if (!isReview) {
			itemType.add(TYPE_VERIFY);
			// Placeholder payload; the verify row reads the activity's bean instead.
			itemData.add(new Object());

			itemType.add(TYPE_SCORE);
			itemData.add(bean.sc);

			// When the signed-in user's id equals the author's id, the collect button becomes an
			// edit button. For anyone else the icon and label follow bean.cst: the collected icon
			// and 已收藏 when it is 1, otherwise the plain icon and 收藏.
			if (bean.u != null
					&& UserInfoInstance.getInstance(App.app).getId()
							.equals(bean.u.id)) {
				tv_collect.setText("编辑");
				isEditRecipe = true;
			} else {
				isEditRecipe = false;
				if (bean.cst == 1) {
					img_collect
							.setImageResource(R.mipmap.icon_recipe_has_collect);
					tv_collect.setText("已收藏");
				} else {
					img_collect.setImageResource(R.mipmap.icon_recipe_collect);
					tv_collect.setText("收藏");
				}
			}
		}

		if (!TextUtils.isEmpty(bean.de)) {
			itemType.add(TYPE_DESCRIBE);
			itemData.add(bean);
		}
		if (bean.u != null) {
			itemType.add(TYPE_USER);
			itemData.add(bean.u);
		}

		itemType.add(TYPE_TYPE);
		itemData.add(bean);

		/** 插入用料 */
		for (int i = 0; i < bean.igds.size(); i++) {
			itemType.add(TYPE_INGRIDIENT_GROUP);
			// The group header is the group name followed by its item count in full-width
			// brackets. For example, a group named Sauce with 3 items reads Sauce（3）.
			itemData.add(bean.igds.get(i).groupname + "（"
					+ bean.igds.get(i).items.size() + "）");
			for (int j = 0; j < bean.igds.get(i).items.size(); j++) {
				// Items alternate background colour starting with gray: j = 0 is gray, 1 is white,
				// 2 is gray.
				if (j % 2 == 0) {
					itemType.add(TYPE_INGRIDIENT_GRAY);
				} else {
					itemType.add(TYPE_INGRIDIENT_WHITE);
				}
				itemData.add(bean.igds.get(i).items.get(j));
			}
		}

		/** 插入步骤 */
		for (RecipeBean.RecipeStepBean step : bean.steps) {
			itemType.add(TYPE_STEP_ITEM);
			itemData.add(step);
		}

		itemType.add(TYPE_BOTTOM);
		itemData.add(new Object());
		// The adapter must already exist here, which is why this cannot run before initView.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Wires the bottom bar, share widget, upload, edit and back controls, then creates the adapter
	 * that maps each row type to its view. With isReview the upload bar is shown and the share
	 * button hidden; otherwise the normal bottom bar and share button are shown.
	 */
	private void initView() {
		lay_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the owner this button edits the recipe. A bean without a positive local_id
				// first gets one from buildDraft, is saved as a draft, and the editor opens on
				// that local id. Any failure is only logged and nothing opens.
				if (isEditRecipe) {
					try {
						if (bean.local_id <= 0) {
							bean.buildDraft();
						}
						DraftRepository.getInstance(App.app).saveDraft(bean);
						Intent intent = new Intent(activityContext,
								CreateRecipeDetailNewActivity.class);
						intent.putExtra("recipe_local_id", bean.local_id);
						startActivity(intent);
					} catch (Exception e) {
						Logger.w(e);
					}
				} else {
					collect();
				}
			}
		});

		lay_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext,
						RecipeReplayListActivity.class);
				intent.putExtra("recipe_id", bean.id);
				startActivity(intent);
			}
		});

		lay_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When bean.sd is non-null, the score button opens the comment list; otherwise it
				// opens the page for writing a rating comment. Both pass recipeId from the intent,
				// not bean.id.
				if (bean.sd != null) {
					Intent intent = new Intent(App.app,
							RecipeCommentListActivity.class);
					intent.putExtra("recipe_id", recipeId);
					intent.putExtra("feed_content", bean.title);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activityContext,
							UploadRecipeCommentActivity.class);
					intent.putExtra("recipe_id", recipeId);
					startActivity(intent);
				}
			}
		});

		lay_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext,
						UploadFeedActivity.class);
				intent.putExtra("feed_content", bean.title);
				intent.putExtra("feed_recipe_id", bean.id);
				intent.putExtra("feed_type", 1);
				startActivity(intent);
			}
		});

		shareWidget = (ShareWidget) findViewById(R.id.share_widget);
		// Choosing QQ in the widget calls shareToQQ. The widget starts hidden and is shown or
		// hidden by shareRecipe and finishActivity.
		shareWidget.setActivity(activityContext, 1, new OnClickInterface() {
			@Override
			public void result(Object object) {
				shareToQQ();
			}
		});
		shareWidget.setVisibility(View.GONE);
		uploadView = findViewById(R.id.upload);
		if (isReview) {
			lay_bottom.setVisibility(View.INVISIBLE);
			lay_output.setVisibility(View.VISIBLE);
		} else {
			lay_bottom.setVisibility(View.VISIBLE);
			lay_output.setVisibility(View.GONE);
		}
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadRecipe();
			}
		});
		tv_edite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list);
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activityContext, "shareContent", "recipe");
				App.shareView = findViewById(R.id.root);
				App.shareType = "recipe";
				shareRecipe();
			}
		});
		if (isReview) {
			share.setVisibility(View.GONE);
		} else {
			share.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();

			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return itemData.size();
			}

			@Override
			public Object getItem(int position) {
				return itemData.get(position);
			}

			// 19 covers every type constant from 0 to 18. getItemViewType must return a value
			// below this for the list's per-type view recycling to work.
			@Override
			public int getViewTypeCount() {
				return 19;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getItemViewType(int position) {
				return itemType.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result;
				// Each builder receives a convertView that the list recycled from a row of the
				// same type, so it can cast the view's tag back to its own holder. Unknown types
				// get an empty TextView.
				switch (getItemViewType(position)) {
				case TYPE_HEADER:
					result = getBannerView(convertView, getItem(position));
					break;
				case TYPE_TITLE:
					result = getRecipeTitle(convertView, getItem(position));
					break;
				case TYPE_SCORE:
					result = getScoreView(convertView, getItem(position));
					break;
				case TYPE_VERIFY:
					result = getVerifyView(convertView, getItem(position));
					break;
				case TYPE_BUTTON:
					result = getButtonView(convertView, getItem(position));
					break;
				case TYPE_DESCRIBE:
					result = getDescribeView(convertView, getItem(position));
					break;
				case TYPE_TAG:
					result = getTagsView(convertView, getItem(position));
					break;
				case TYPE_USER:
					result = getUserView(convertView, getItem(position));
					break;
				case TYPE_TYPE:
					result = getTypeView(convertView, getItem(position));
					break;
				case TYPE_INGRIDIENT_GROUP:
					result = getIngridentGroup(convertView, getItem(position));
					break;
				case TYPE_INGRIDIENT_WHITE:
					result = getIngridentWhiteView(convertView,
							getItem(position));
					break;
				case TYPE_INGRIDIENT_GRAY:
					result = getIngridentGrayView(convertView,
							getItem(position));
					break;
				case TYPE_STEP_ITEM:
					result = getStepItemView(convertView, getItem(position));
					break;
				case TYPE_COMMENT:
					result = getCommentView(convertView, getItem(position));
					break;
				case TYPE_COMMENT_BUTTON:
					result = getCommentButtonView(convertView, getItem(position));
					break;
				case TYPE_STEP_BUTTON:
					result = getHelpButtonView(convertView, getItem(position));
					break;
				case TYPE_BOTTOM:
					result = getBottomView(convertView);
					break;
				case TYPE_GRAY_BOTTOM:
					result = getGrayBottomView(convertView);
					break;
				default:
					result = new TextView(App.app);
					break;
				}
				return result;
			}
		};
		listView.setAdapter(adapter);

	}

	/**
	 * Inflates a fresh divider on every call; neither argument is read.
	 */
	private View getLine(View convertView, Object item) {
		View view = View.inflate(App.app, R.layout.v_dddddd_splite_horizon_line,
				null);
		return view;
	}

	/**
	 * Cached child views of a step row, stored as the row's tag so that a recycled row skips
	 * findViewById.
	 */
	private static class StepViewHolder {
		private TextView position;
		private ImageView img;
		private TextView descripe;
		private LinearLayout lay_linkRecipe;
		private TextView recipe_comment;
		private LinearLayout replay_container;
	}

	/**
	 * Builds the QQ share bundle from the title, the description and a web link that contains
	 * bean.id. The first cover's tiu is added as the image when cs has an entry. Results go to
	 * qqShareListener, which onActivityResult also feeds.
	 */
	private void shareToQQ() {
		MobclickAgent.onEvent(activityContext, "sharePlatform", "QQ");
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", bean.title);
		params.putString("summary", bean.de);
		params.putString("targetUrl", "http://m.recipes.example/cook/detail?id=" + bean.id);
		// The first cover's tiu is used as the share image when bean.cs has an entry.
		if (!bean.cs.isEmpty()) {
			params.putString("imageUrl", bean.cs.get(0).tiu);
		}
		params.putString("appName", "示例应用");
		mTencent.shareToQQ(this, params, qqShareListener);

	}

	/**
	 * Shows or hides the share widget, and does nothing while bean is still null before the recipe
	 * has loaded.
	 */
	private void shareRecipe() {
		if (bean != null) {
			if (shareWidget.getVisibility() == View.GONE) {
				shareWidget.show();
			} else {
				shareWidget.hide();
			}
		}
	}

	/**
	 * The first back press closes an open share widget. Only when the widget is not visible does
	 * the screen return result code 1 with the current bean, whose collect fields may have changed
	 * here, and finish.
	 */
	private void finishActivity() {
		if (shareWidget.getVisibility() == View.VISIBLE) {
			shareWidget.hide();
		} else {
			setResult(1, new Intent().putExtra("recipeBean", bean));
			finish();
		}
	}

	private View getGrayBottomView(View convertView) {
		if (convertView == null) {
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_gray_bottom, null);
		}
		return convertView;
	}

	private View getBottomView(View convertView) {
		if (convertView == null) {
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_bottom, null);
		}
		return convertView;
	}

	/**
	 * 审核传递方子
	 */
	private void uploadRecipe() {
		// Saves the draft before sending, so the stored draft matches what is uploaded even if the
		// upload fails. Only a response with errcode "0" leads anywhere; other errcodes and
		// exceptions are only logged and the screen stays open.
		DraftRepository.getInstance(App.app).saveDraft(bean);
		Logger.d("result", "mes:开始提交" + bean.toString());
		Protocol uploadProtocol = TogetherWebAPI.getUploadRecipe(App.app, bean);
		uploadProtocol.startTrans(new OnJsonProtocolResult(JustID.class) {
			@Override
			public void onResult(final Bean o) {
				JustID idBean = (JustID) o;
				if (idBean != null && idBean.errcode.equals("0")) {
					Logger.d("result", "mes:" + idBean.msg);

                // The id from the response is captured here for the posted runnable.
                final String id = idBean.id;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                // An empty bean.id sends the flow on to tongbuFeed with the returned id, which
                // deletes the draft and leaves only when the feed post succeeds. A bean that
                // already has an id has its draft deleted here and the screen closes right away.
                if(TextUtils.isEmpty(bean.id)) {
                	TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg+"~正在同步到动态~", 0);
                    tongbuFeed(id);
                }else {
                    DraftRepository.getInstance(App.app).deleteDraft(bean.getLocalId());
                    TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, 0);
                    finish();
                }
                    }
                });

				}
			}

			@Override
			public void onException(Exception e) {
				Logger.d("result", "mes:" + e.toString());
			}
		});
	}

	/**
	 * Needs at least one entry in bean.cs. Only the iu of the first cover that has one is sent as
	 * the feed image.
	 */
	private void tongbuFeed(String id) {
		// Cancels a previous feed upload, then posts one feed with the description as text, one
		// image and the given recipe id. On success the draft is deleted, HomeActivity opens with
		// intent 0 and this screen closes. On failure the error is shown, the screen stays and the
		// draft is kept.
		TogetherCommon.showProgress(activityContext);
		if (uploadFeedProtocol != null) {
			uploadFeedProtocol.cancel();
			uploadFeedProtocol = null;
		}

		ArrayList<UploadImageBean> imgs = new ArrayList<>();
		UploadImageBean uploadImageBean = new UploadImageBean();
		uploadImageBean.iu = bean.cs.get(0).iu;
		for (RecipeBean.CoverBean cover : bean.cs) {
			if (!TextUtils.isEmpty(cover.iu)) {
				uploadImageBean.iu = cover.iu;
				break;
			}
		}
		imgs.add(uploadImageBean);
		uploadFeedProtocol = TogetherWebAPI.uploadNewFeed(App.app, bean.de,
				imgs, id, "1");
		uploadFeedProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showToast(activityContext, "已同步到动态~", 1);

							DraftRepository.getInstance(App.app).deleteDraft(bean.getLocalId());
							startActivity(
									new Intent(activityContext, HomeActivity.class)
											.putExtra("intent", 0));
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
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

/**
 * Fills a step row from a RecipeStepBean. Example: po 2 in a recipe with 5 steps reads 步骤2/5. The
 * image comes from iu, or from local_path when iu is empty. Tapping the row stores the step in
 * stepBeanTemp and opens the step screen with its sid, so returning here reloads the recipe. Any
 * failure, such as a null field, is logged and the row is returned partly filled.
 */
private View getStepItemView(View convertView, Object item) {
	StepViewHolder holder;
	if (convertView == null) {
		holder = new StepViewHolder();
		convertView = View.inflate(App.app, R.layout.v_recipe_detail_step, null);
		holder.position = (TextView) convertView.findViewById(R.id.position);
		holder.img = (ImageView) convertView.findViewById(R.id.step_img);
		holder.descripe = (TextView) convertView.findViewById(R.id.descripe);
		holder.lay_linkRecipe = (LinearLayout) convertView.findViewById(R.id.show_linkRecipe);
		holder.recipe_comment = (TextView) convertView.findViewById(R.id.recipe_comment);
		holder.replay_container = (LinearLayout) convertView.findViewById(R.id.replay_container);
		convertView.setTag(holder);
	} else {
		holder = (StepViewHolder) convertView.getTag();
	}
	try {
		final RecipeBean.RecipeStepBean bean = (RecipeBean.RecipeStepBean)item;
		holder.position.setText("步骤" + bean.po + "/" + this.bean.steps.size());
		if (!TextUtils.isEmpty(bean.iu)) {
			GlideUtil.loadImageView(this, bean.iu, holder.img);
		} else {
			GlideUtil.loadImageView(this, bean.local_path, holder.img);
		}
		holder.descripe.setText(bean.de);
		holder.recipe_comment.setText(bean.ccs);
		// A bid of "0" hides the linked-recipe area; any other value shows it, and a tap loads
		// that recipe into a bottom popup through getLinkData.
		if (bean.bid.equals("0")) {
			holder.lay_linkRecipe.setVisibility(View.GONE);
		} else {
			holder.lay_linkRecipe.setVisibility(View.VISIBLE);
			holder.lay_linkRecipe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLinkData(bean.bid);
				}
			});
		}
		if (bean.cs.isEmpty()) {
			holder.replay_container.setVisibility(View.GONE);
		} else {
			holder.replay_container.setVisibility(View.VISIBLE);
			// Reply TextViews are reused across recycling: the first childCount views are refilled
			// and shown, and missing ones are inflated. Example: 4 existing children and 2 replies
			// refill children 0 and 1, and the loop further down hides child 3 and then child 2.
			final int childCount = holder.replay_container.getChildCount();
			final int size = bean.cs.size();
			for (int i = 0; i < size; i++) {
				final TextView textView;
				if (i < childCount) {
					textView = (TextView) holder.replay_container.getChildAt(i);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView = (TextView) View.inflate(App.app, R.layout.v_feed_replay_new, null);
					holder.replay_container.addView(textView);
				}
				// Each reply reads as the author, then either ':' or ' 回复 ' plus the target and
				// ':', then the content, for example A 回复 B:text. The author and target names
				// carry clickable spans that call jumpToUser, and circleMovementMethod lets those
				// spans react to touch.
				SpannableStringBuilder replayBuilder = new SpannableStringBuilder();
				final RecipeStepDetailBean.ReplayBean replayBean = bean.cs.get(i);
				replayBuilder.append(replayBean.p.n);
				replayBuilder.setSpan(
						new RegexTextClickableSpan(replayBean.p.id,
								new RegexTextClickableSpan.OnTextViewClickListener() {
						@Override
						public void click(String text) {
							jumpToUser(replayBean.p.id, replayBean.p.store);
						}

						@Override
						public void setStyle(TextPaint ds) {
							ds.setColor(getResources().getColor(R.color.text_e15151));
							ds.setFakeBoldText(false);
						}
					}), 0, replayBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (replayBean.r == null) {
					replayBuilder.append(":");
				} else {
					replayBuilder.append(" 回复 ");
					int start = replayBuilder.length();
					replayBuilder.append(replayBean.r.n + ":");
					replayBuilder.setSpan(
							new RegexTextClickableSpan(replayBean.r.id,
									new RegexTextClickableSpan.OnTextViewClickListener() {
								@Override
								public void click(String text) {
									jumpToUser(replayBean.r.id, replayBean.r.store);
								}

								@Override
								public void setStyle(TextPaint ds) {
									ds.setColor(getResources().getColor(R.color.text_e15151));
									ds.setFakeBoldText(false);
								}
							}), start, replayBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				replayBuilder.append(replayBean.c);
				textView.setText(replayBuilder);
				textView.setMovementMethod(circleMovementMethod);
			}
			for (int i = childCount; i > size; i--) {
				holder.replay_container.getChildAt(i - 1).setVisibility(View.GONE);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBeanTemp = bean;
				startActivity(new Intent(activityContext, RecipeStepDetailActivity.class).putExtra("recipe_detail_step_key", bean.sid));
			}
		});
	} catch (Exception e) {
		Logger.w(e);
	}
	return convertView;
}

	/**
	 * Does nothing for an empty id. A store value of "0" opens the user profile and any other
	 * value opens the shop page, both keyed by user_id.
	 */
	private void jumpToUser(String id, String store) {
		if (!TextUtils.isEmpty(id)) {
			if (store.equals("0")) {
			Intent intent = new Intent(App.app, UserActivity.class);
			intent.putExtra("user_id", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(App.app, ShopActivity.class);
			intent.putExtra("user_id", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		}
	}

	/**
	 * Loads another recipe by bid and shows it in a RecipeLinkPop at the bottom of the root view.
	 * It reuses the protocol field, so it cancels a pending main detail load, and onDestroy
	 * cancels it too. Window alpha is set to 1 both before showing and on dismiss.
	 */
	private void getLinkData(String bid) {
		TogetherCommon.showProgress(activityContext);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getRecipeDetail(App.app, bid);
		protocol.startTrans(new OnJsonProtocolResult(RecipeBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							RecipeBean linkBean = (RecipeBean) o;
							RecipeLinkPop recipeLinkPop = new RecipeLinkPop(
									activityContext, linkBean);
							backgroundAlpha(1f);
							recipeLinkPop.showAtLocation((View) findViewById(R.id.root),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							recipeLinkPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									backgroundAlpha(1f);
								}
							});
							TogetherCommon.dimissProgres();
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * The listener is attached only when the view is first inflated. It reads the activity's bean
	 * when clicked, so a recycled view still acts on the current recipe.
	 */
	private View getHelpButtonView(View convertView, Object item) {
		if (convertView == null) {
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_help_button, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activityContext,
							UploadFeedActivity.class);
					intent.putExtra("feed_content", bean.title);
					intent.putExtra("feed_recipe_id", bean.id);
					intent.putExtra("feed_type", 1);
					startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private View getCommentButtonView(View convertView, Object item) {
		if (convertView == null) {
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_comemnt_button, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activityContext,
							UploadRecipeCommentActivity.class);
					intent.putExtra("recipe_id", bean.id);
					startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private static class CommentViewHolder {
		private CommentWidget widget;
		private View commentAll;
	}

	/**
	 * The show-all listener is bound once at inflation. The listener on the comment widget is
	 * bound again on every call because it captures this row's comment id.
	 */
	private View getCommentView(View convertView, Object item) {
		CommentViewHolder holder;
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_comment, null);
			holder.widget = (CommentWidget) convertView.findViewById(R.id.comment);
			holder.commentAll = convertView.findViewById(R.id.comment_all);
			holder.commentAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(App.app,
							RecipeCommentListActivity.class);
					intent.putExtra("recipe_id", recipeId);
					startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		try {
			final RecipeCommentDetailBean bean = (RecipeCommentDetailBean) item;
			holder.widget.refresh(bean);
			holder.widget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(App.app,
							RecipeCommentDetailActivity.class);
					intent.putExtra("recipe_id", recipeId);
					intent.putExtra("comment_id", bean.id);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	private static class IngridentGrayViewHolder {
		private TextView ingrident;
		private TextView dosage;
	}

	private static class IngridentGroupViewHolder {
		private TextView groupName;
	}

	private static class IngridentWhiteViewHolder {
		private TextView ingrident;
		private TextView dosage;
	}

	/**
	 * Shows an ingredient's ti and dg. The gray and white rows differ only in layout, and
	 * converData picks between them by position parity.
	 */
	private View getIngridentGrayView(View convertView, Object item) {
		IngridentGrayViewHolder holder;
		if (convertView == null) {
			holder = new IngridentGrayViewHolder();
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_ingrident_gray, null);
			holder.ingrident = (TextView) convertView
					.findViewById(R.id.igrident);
			holder.dosage = (TextView) convertView.findViewById(R.id.dosage);
			convertView.setTag(holder);
		} else {
			holder = (IngridentGrayViewHolder) convertView.getTag();
		}
		try {
			RecipeBean.IngredientBean bean = (RecipeBean.IngredientBean) item;
			holder.ingrident.setText(bean.ti);
			holder.dosage.setText(bean.dg);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	/**
	 * The payload is the group label string already built in converData.
	 */
	private View getIngridentGroup(View convertView, Object item) {
		IngridentGroupViewHolder holder;
		if (convertView == null) {
			holder = new IngridentGroupViewHolder();
			convertView = View.inflate(App.app, R.layout.item_ingredient_title_show, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		}else {
			holder = (IngridentGroupViewHolder) convertView.getTag();
		}
		holder.groupName.setText(item.toString());
		return convertView;
	}

	private View getIngridentWhiteView(View convertView, Object item) {
		IngridentWhiteViewHolder holder;
		if (convertView == null) {
			holder = new IngridentWhiteViewHolder();
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_ingrident_white, null);
			holder.ingrident = (TextView) convertView
					.findViewById(R.id.igrident);
			holder.dosage = (TextView) convertView.findViewById(R.id.dosage);
			convertView.setTag(holder);
		} else {
			holder = (IngridentWhiteViewHolder) convertView.getTag();
		}
		try {
			RecipeBean.IngredientBean bean = (RecipeBean.IngredientBean) item;
			holder.ingrident.setText(bean.ti);
			holder.dosage.setText(bean.dg);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	/**
	 * Inflates a new bar on every call and ignores both convertView and item, so this row carries
	 * no recycled state.
	 */
	private View getTypeView(View convertView, Object item) {
		convertView = View.inflate(App.app, R.layout.v_recipe_detail_bar, null);
		return convertView;
	}

	/**
	 * The layout root is cast to RecipeDetailUserWidget, so that layout must keep the widget as
	 * its root. Tapping the row opens the author's profile or shop according to the store value.
	 * Nothing opens when isReview is set or the author id is empty.
	 */
	private View getUserView(View convertView, Object item) {
		if (convertView == null) {
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_user,
					null);
		}
		final UserSimpleBean userSimpleBean = (UserSimpleBean) item;

		((RecipeDetailUserWidget) convertView).refrehView(userSimpleBean);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.img_showSetting);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup is created anew on each tap and built from ib and the author id. It is
				// kept in settingPop so the callback can dismiss it, and the callback dispatches
				// on the id of the view that was clicked.
				settingPop = new RecipeSettingPop(activityContext, bean.ib,
						bean.u.id, new OnClickInterface() {
							@Override
							public void result(Object object) {
								switch (((View) object).getId()) {
								// 添加基准收藏基数
								case R.id.lay_setCollBase:
									setCollBase();
									settingPop.dismiss();
									break;

								// 设置基准方子
								case R.id.lay_setBaseRecipe:
									setBaseRecipe();
									settingPop.dismiss();
									break;

								// 删除自己的方子
								case R.id.lay_delete:
									deleteRecipe();
									settingPop.dismiss();
									break;

								// 举报方子
								case R.id.lay_jubao:
									startActivity(new Intent(activityContext, ReportFeedActivity.class));
									settingPop.dismiss();
									break;
								case R.id.lay_cancel:
									settingPop.dismiss();
									break;
								default:
									break;
								}
							}
						});
				backgroundAlpha(1f);
				settingPop.showAtLocation((View) findViewById(R.id.root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				settingPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isReview && !TextUtils.isEmpty(userSimpleBean.id)) {
					if (userSimpleBean.store.equals("0")) {
						Intent intent = new Intent(activityContext, UserActivity.class);
						intent.putExtra("user_id", userSimpleBean.id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(activityContext, ShopActivity.class);
						intent.putExtra("user_id", userSimpleBean.id);
						startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Sets the window's alpha attribute; every caller in this class passes 1, which is fully
	 * opaque.
	 */
	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置收藏基数
	 */
	private void setCollBase() {
		// Asks for a value in a dialog. An empty entry shows a toast and sends nothing; any other
		// text goes to setCollBaseLine exactly as typed.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("请输入收藏基数")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String input = et.getText().toString();
								if (input.equals("")) {
									Toast.makeText(
											getApplicationContext(),
											"收藏基数不能为空！" + input,
											Toast.LENGTH_LONG).show();
								} else {
									setCollBaseLine(input);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 收藏基数
	 */
	private void setCollBaseLine(String input) {
		// Sends the value for bean.id through collectProtocol, a field that the collect, base and
		// delete calls also assign. The field therefore refers only to the most recent of those
		// requests. Success shows a fixed notice.
		collectProtocol = TogetherWebAPI.setRecipeCollBase(App.app, bean.id,
				input);
		collectProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							TogetherCommon.showToast(activityContext, "设置成功！", 0);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * 设置基础方子
	 */
	private void setBaseRecipe() {
		// Requests the opposite of the current ib: "0" when ib is 1, otherwise "1". The local ib
		// is flipped the same way only after success, so a failure leaves it unchanged. The
		// server's message is shown on success.
		if (bean.ib == 1) {
			collectProtocol = TogetherWebAPI.setRecipeBase(App.app, bean.id,
					"0");
		} else {
			collectProtocol = TogetherWebAPI.setRecipeBase(App.app, bean.id,
					"1");
		}
		collectProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							if (RecipeDetailActivity.this.bean.ib == 1) {
								RecipeDetailActivity.this.bean.ib = 0;
							} else {
								RecipeDetailActivity.this.bean.ib = 1;
							}
							TogetherCommon.showToast(activityContext,
									bean.msg, 0);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * 删除方子
	 */
	private void deleteRecipe() {
		// Deletes bean.id on the server. Success shows a notice and closes the screen; failure
		// shows the error and the screen stays.
		collectProtocol = TogetherWebAPI.delRecipe(App.app, bean.id);
		collectProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							TogetherCommon.showToast(activityContext, "食谱已删除！", 0);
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
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

	private static class TagsViewHolder {
		private AutoWrapWidget widget;
	}

	/**
	 * Tags whose cid is 5 or 6 get isOven set on the recipe's own TagBeans. They are then merged
	 * into one tag appended at the end, with ids joined by commas and each name preceded by a
	 * space. Example: A (cid 1), B (cid 5, id 7) and C (cid 6, id 9) show #A# and # B C#. Tapping
	 * the second tag opens the result list with category_id [7,9]. Extra views from a recycled row
	 * are hidden, not removed.
	 */
	private View getTagsView(View convertView, Object item) {
		TagsViewHolder holder;
		if (convertView == null) {
			holder = new TagsViewHolder();
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_tag,
					null);
			holder.widget = (AutoWrapWidget) convertView
					.findViewById(R.id.container);
			convertView.setTag(holder);
		} else {
			holder = (TagsViewHolder) convertView.getTag();
		}
		try {
			ArrayList<TagBean> tgs = (ArrayList<TagBean>) item;
			int tagSize = tgs.size();
			int childCount = holder.widget.getChildCount();
			ArrayList<TagBean> tempTgs = new ArrayList<>();
			tempTgs.addAll(tgs);
			TagBean tempTag = new TagBean();
			String id = "";
			String name = "";
			ArrayList<TagBean> delTgs = new ArrayList<>();
			for (int i = 0; i < tagSize; i++) {
				if (tgs.get(i).cid == 5 || tgs.get(i).cid == 6) {
					tgs.get(i).isOven = true;
					if (StringUtils.isEmpty(id)) {
						id = tgs.get(i).id;
					} else {
						id += "," + tgs.get(i).id;
					}
					name += " " + tgs.get(i).tn;
					delTgs.add(tgs.get(i));
				}
			}
			if (delTgs.size() > 0) {
				tempTgs.removeAll(delTgs);
				tempTag.id = id;
				tempTag.tn = name;
				tempTgs.add(tempTag);
				Logger.d("tgs", tgs.toString());
				tagSize = tempTgs.size();
			}

			for (int i = 0; i < tagSize; i++) {
				View view;
				if (i < childCount) {
					view = holder.widget.getChildAt(i);
					view.setVisibility(View.VISIBLE);
				} else {
					view = View.inflate(App.app,
							R.layout.v_recipe_detail_tag_item, null);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					holder.widget.addView(view, layoutParams);
				}
				final TagBean tagBean = tempTgs.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(App.app,
								OvenRecipeResultActivity.class);
						intent.putExtra("category_id", "[" + tagBean.id + "]");
						intent.putExtra("category_name", tagBean.tn);
						startActivity(intent);
					}
				});
				TextView textView = (TextView) view
						.findViewById(R.id.tag_name);
				textView.setText("#" + tagBean.tn + "#");
			}
			if (childCount > tagSize) {
				for (int i = childCount; i > tagSize; i--) {
					holder.widget.getChildAt(i - 1).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	private static class DescripbeViewHolder {
		private TextView collectNumber;
		private TextView descripbe;
	}

	private View getDescribeView(View convertView, Object item) {
		DescripbeViewHolder holder;
		if (convertView == null) {
			holder = new DescripbeViewHolder();
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_describe, null);
			holder.collectNumber = (TextView) convertView
					.findViewById(R.id.colelct_number);
			holder.descripbe = (TextView) convertView.findViewById(R.id.descripe);
			convertView.setTag(holder);
		} else {
			holder = (DescripbeViewHolder) convertView.getTag();
		}
		try {
			RecipeBean bean = (RecipeBean) item;
			// An fvc above 0 shows a count such as 12人收藏; zero or less leaves the line empty.
			if (bean.fvc > 0) {
				holder.collectNumber.setText(bean.fvc + "人收藏");
			} else {
				holder.collectNumber.setText("");
			}
			holder.descripbe.setText(bean.de);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	private static class CollectViewHolder {
		private TextView textView;
		private ImageView img;
		private View collect;
		private View editView;
	}

	/**
	 * The item is an Integer: 1 labels the button 取消收藏 and anything else labels it 收藏. The edit
	 * view appears only when the signed-in user's id equals the author's id. Both listeners are
	 * bound once at inflation and read the activity's bean when clicked.
	 */
	private View getButtonView(View convertView, Object item) {
		CollectViewHolder holder;
		if (convertView == null) {
			holder = new CollectViewHolder();
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_collect, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.collect = convertView.findViewById(R.id.collect);
			holder.collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collect();
				}
			});
			holder.editView = convertView.findViewById(R.id.edit);
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (bean.local_id <= 0) {
							bean.buildDraft();
						}
						DraftRepository.getInstance(App.app).saveDraft(bean);
						Intent intent = new Intent(activityContext,
								CreateRecipeDetailNewActivity.class);
						intent.putExtra("recipe_local_id", bean.local_id);
						startActivity(intent);
					} catch (Exception e) {
						Logger.w(e);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (CollectViewHolder) convertView.getTag();
		}
		try {
			if ((Integer) item == 1) {
				holder.img.setImageDrawable(collect);
				holder.textView.setText("取消收藏");
			} else {
				holder.img.setImageDrawable(collect);
				holder.textView.setText("收藏");
			}
			if (bean.u != null
					&& UserInfoInstance.getInstance(App.app).getId()
							.equals(bean.u.id)) {
				holder.editView.setVisibility(View.VISIBLE);
			} else {
				holder.editView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.w(e.toString());
		}
		return convertView;
	}

	/**
	 * A cst of 1 cancels the collection; any other value collects the recipe.
	 */
	private void collect() {
		if (bean.cst == 1) {
			cancleCollect();
		} else {
			collectRecipe();
		}
	}

	/**
	 * Asks the user to log in when nobody is signed in. Otherwise it cancels a pending collect
	 * request and sends a new one. On success it sets cst to 1 and adds 1 to fvc, so 12 becomes
	 * 13. Then it rebuilds all rows so the bottom bar and the description count update.
	 */
	private void collectRecipe() {
		if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
			onLoginClick(getResources().getString(R.string.need_login));
		} else {
			TogetherCommon.showProgress(activityContext);
			if (collectProtocol != null) {
				collectProtocol.cancel();
				collectProtocol = null;
			}
			collectProtocol = TogetherWebAPI.recipeCollect(App.app, bean.id);
			collectProtocol.startTrans(new OnJsonProtocolResult(
					DamaiBaseBean.class) {
				@Override
				public void onResult(final Bean o) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isDestroy) {
								TogetherCommon.dimissProgres();
								DamaiBaseBean bean = (DamaiBaseBean) o;
								RecipeDetailActivity.this.bean.cst = 1;
								RecipeDetailActivity.this.bean.fvc = RecipeDetailActivity.this.bean.fvc + 1;
								converData(RecipeDetailActivity.this.bean);
								TogetherCommon.showToast(activityContext,
										"收藏成功", 0);
							}
						}
					});
				}

				@Override
				public void onException(final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isDestroy) {
								TogetherCommon.dimissProgres();
								TogetherCommon
										.showExceptionToast(activityContext, e,
												0);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Uses its own protocol field, separate from collectRecipe's. On success it sets cst to 0,
	 * subtracts 1 from fvc and rebuilds the rows.
	 */
	private void cancleCollect() {
		TogetherCommon.showProgress(activityContext);
		if (cancelCollectProtocol != null) {
			cancelCollectProtocol.cancel();
			cancelCollectProtocol = null;
		}
		cancelCollectProtocol = TogetherWebAPI.delteCollectRecipe(App.app,
				bean.id);
		cancelCollectProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							RecipeDetailActivity.this.bean.cst = 0;
							RecipeDetailActivity.this.bean.fvc = RecipeDetailActivity.this.bean.fvc - 1;
							converData(RecipeDetailActivity.this.bean);
							TogetherCommon.showToast(activityContext,
									"取消收藏成功", 0);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						}
					}
				});
			}
		});
	}

	private static class ScoreViewHolder {
		private StarWidget widget;
		private TextView textView;
		private TextView tv_hasNoScore;
		private TextView tv_recipeId;
		private LinearLayout lay_score;
	}

	/**
	 * The item is the score Integer. A score of 0 hides the stars and shows the no-score text. Any
	 * other value, such as 4, shows 4分 and passes 4 to the star widget. The recipe id line appears
	 * only for users whose role is "10".
	 */
	private View getScoreView(View convertView, Object item) {
		ScoreViewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(App.app, R.layout.v_recipe_detail_star, null);
			holder = new ScoreViewHolder();
			holder.widget = (StarWidget) convertView.findViewById(R.id.start);
			holder.textView = (TextView) convertView.findViewById(R.id.score);
			holder.tv_hasNoScore = (TextView) convertView
					.findViewById(R.id.tv_hasNoScore);
			holder.tv_recipeId = (TextView) convertView
					.findViewById(R.id.tv_recipeId);
			holder.lay_score = (LinearLayout) convertView
					.findViewById(R.id.lay_score);
			convertView.setTag(holder);
		} else {
			holder = (ScoreViewHolder) convertView.getTag();
		}
		try {
			int score = (Integer) item;
			if (score == 0) {
				holder.lay_score.setVisibility(View.GONE);
				holder.tv_hasNoScore.setVisibility(View.VISIBLE);
			} else {
				holder.tv_hasNoScore.setVisibility(View.GONE);
				holder.lay_score.setVisibility(View.VISIBLE);
				holder.textView.setText(score + "分");
				holder.widget.setScore(score);
			}

			if (UserInfoInstance.getInstance(App.app).getRole().equals("10")) {
				holder.tv_recipeId.setVisibility(View.VISIBLE);
				holder.tv_recipeId.setText(bean.id + "");
			} else {
				holder.tv_recipeId.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	/**
	 * Badge precedence: an author viewing their own recipe gets the own-recipe icon. Otherwise an
	 * ib of 1 gets the base icon, a v of 0 hides the badge, and any other v shows the
	 * authentication icon.
	 */
	private View getVerifyView(View convertView, Object item) {
		if (convertView == null) {
			convertView = View
					.inflate(App.app, R.layout.v_recipe_detail_verify, null);
		}
		ImageView verify = (ImageView) convertView.findViewById(R.id.img_verify);
		if (bean.u!=null&&bean.u.id.equals(UserInfoInstance.getInstance(App.app).getId())) {
			verify.setImageResource(R.mipmap.icon_my_recipe);
			verify.setVisibility(View.VISIBLE);
		} else {
			verify.setVisibility(View.GONE);
			if (bean.ib == 1) {
				verify.setImageResource(R.mipmap.icon_base_recipe);
				verify.setVisibility(View.VISIBLE);
			} else if (bean.v == 0) {
				verify.setVisibility(View.GONE);
			} else {
				verify.setImageResource(R.mipmap.recipe_authentication);
				verify.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private static class RecipeTitleViewHolder {
		private TextView textView;
	}

	private View getRecipeTitle(View convertView, Object item) {
		RecipeTitleViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_title, null);
			holder = new RecipeTitleViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.user_nick);
			convertView.setTag(holder);
		} else {
			holder = (RecipeTitleViewHolder) convertView.getTag();
		}
		try {
			holder.textView.setText((String) item);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
		return convertView;
	}

	/**
	 * views holds the pager's ImageViews in page order, each tagged with its cover under
	 * R.id.data_id. imageViewRecyclePool keeps trimmed ImageViews for later reuse, and
	 * currentIndex follows the selected page.
	 */
	private static class BannerViewHolder {
		private ViewPager viewPager;
		private LinearLayout containerView;
		private int currentIndex = 0;
		private ArrayList<ImageView> views = new ArrayList<>();
		private ArrayList<ImageView> imageViewRecyclePool = new ArrayList<>();
	}

	/**
	 * The header is sized as a square with the device width as its side. The pager adapter returns
	 * POSITION_NONE, so the notifyDataSetChanged call at the end rebuilds every page from the
	 * retagged views.
	 */
	private View getBannerView(View convertView, Object item) {
		final BannerViewHolder holder;
		if (convertView == null) {
			holder = new BannerViewHolder();
			convertView = View.inflate(App.app,
					R.layout.v_recipe_detail_header, null);
			int width = Device.getInstance(App.app).getDeviceWidth();
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,
					width);
			convertView.setLayoutParams(lp);
			holder.viewPager = (ViewPager) convertView
					.findViewById(R.id.view_pager);
			holder.containerView = (LinearLayout) convertView
					.findViewById(R.id.navigation_container);
			final BannerViewHolder finalHolder = holder;
			holder.viewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getItemPosition(Object object) {
					return POSITION_NONE;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					if (position < 0) {
						position = 0;
					}
					if (position > finalHolder.views.size()) {
						position = finalHolder.views.size();
					}
					ImageView imageView = finalHolder.views.get(position);
					try {
						RecipeBean.CoverBean bean = (RecipeBean.CoverBean) imageView
								.getTag(R.id.data_id);
						GlideUtil.loadImageView(activityContext, bean.iu,
								imageView, false);
						// While the first page is current, the first dot is drawn focused here;
						// later dot changes happen in onPageSelected.
						if (finalHolder.currentIndex == 0) {
							((ImageView) finalHolder.containerView.getChildAt(finalHolder.currentIndex).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
						}
					} catch (Exception e) {
						Logger.w(e);
					}
					container.addView(imageView);
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup parent, int position,
						Object view) {
					try {
						parent.removeView((View) view);
					} catch (Exception e) {
						Logger.w(e);
					}
				}

				@Override
				public int getCount() {
					return finalHolder.views.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
			});
			holder.viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int position) {
							finalHolder.currentIndex = position;
							for (int i = 0; i < finalHolder.containerView
									.getChildCount(); i++) {
								if (i == position) {
									((ImageView) finalHolder.containerView
											.getChildAt(i).findViewById(
													R.id.navigation_item_image))
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_navigation_point_focus));
								} else {
									((ImageView) finalHolder.containerView
											.getChildAt(i).findViewById(
													R.id.navigation_item_image))
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_navigation_point_normal));
								}
							}
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (BannerViewHolder) convertView.getTag();
		}
		try {
			ArrayList<RecipeBean.CoverBean> cs = (ArrayList<RecipeBean.CoverBean>) item;
			// Excess views move from the front of the list into the pool, then the rest are
			// retagged in order. Example: 5 views and 3 covers give j = 2, so views 0 and 1 go to
			// the pool and the remaining 3 take covers 0 to 2. A negative j skips the loop, and
			// missing views come from the pool or are newly created.
			int j = holder.views.size() - cs.size();
			for (int i = 0; i < j; i++) {
				holder.imageViewRecyclePool.add(holder.views.remove(0));
			}
			for (int i = 0; i < cs.size(); i++) {
				if (i < holder.views.size()) {
					holder.views.get(i).setTag(R.id.data_id,
							cs.get(i));
				} else {
					ImageView imageView;
					if (!holder.imageViewRecyclePool.isEmpty()) {
						imageView = holder.imageViewRecyclePool.remove(0);
						holder.views.add(imageView);
					} else {
						imageView = new ImageView(App.app);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.views.add(imageView);
					}
					holder.views.get(i).setTag(R.id.data_id, cs.get(i));
				}
			}
			// One dot per cover: existing dots are shown, missing ones are inflated and surplus
			// ones are hidden. The dot row itself is shown only when there are at least two
			// covers.
			for (int i = 0; i < cs.size(); i++) {
				if (i < holder.containerView.getChildCount()) {
					holder.containerView.getChildAt(i)
							.setVisibility(View.VISIBLE);
				} else {
					View indicatoreView = View.inflate(App.app,
							R.layout.v_navigation_item, null);
					holder.containerView.addView(indicatoreView);
				}
			}
			for (int i = holder.containerView.getChildCount(); i > cs.size(); i--) {
				holder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
			}
			if (cs.size() > 1) {
				holder.containerView.setVisibility(View.VISIBLE);
			} else {
				holder.containerView.setVisibility(View.GONE);
			}
			holder.viewPager.getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}

	/**
	 * Cancels the requests it tracks and drops pending posts from the handler. Runnables posted
	 * after this point still check isDestroy before touching views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		itemData.clear();
		itemType.clear();
		if (collectProtocol != null) {
			collectProtocol.cancel();
			collectProtocol = null;
		}
		if (cancelCollectProtocol != null) {
			cancelCollectProtocol.cancel();
			cancelCollectProtocol = null;
		}
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Forwards every result to the Tencent SDK with qqShareListener. For request 10100 with one of
	 * the three listed result codes, the data is also passed to handleResultData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data,
				qqShareListener);
		if (requestCode == 10100
				&& (resultCode == 10103
						|| resultCode == 10104
						|| resultCode == 11103)) {
			Tencent.handleResultData(data, qqShareListener);
		}
	}

	/**
	 * Key code 4 is consumed and routed through finishActivity, so it closes an open share widget
	 * before leaving. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == 4) {
			finishActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private PowerManager.WakeLock mWakeLock;
	private PowerManager pManager;

	/**
	 * A new screen-bright wake lock is created and acquired on each resume and released in
	 * onPause, which keeps the screen lit while this recipe is in front. Once a step screen has
	 * been opened, every later return here reloads the recipe.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		pManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);

		// 点亮屏幕
		mWakeLock.acquire();

		if (!isReview && stepBeanTemp != null) {
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	private final String TAG = RecipeDetailActivity.class.getSimpleName();
}

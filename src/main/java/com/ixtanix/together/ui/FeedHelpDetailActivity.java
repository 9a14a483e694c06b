/*
 * Shows one post in detail, loaded by an id and type taken from either a VIEW deep link (query
 * parameters id and type) or from intent extras (feed_id, feed_type, tid). Every network action
 * here (load, reply, praise, unpraise, delete, set building, set like base) picks a TogetherWebAPI
 * call by feedType, cancels any earlier request held in the same field, and posts its callback
 * onto the main-thread handler, where it does nothing once isDestroy is set. Successful actions
 * change the shared bean in place and call refreshView, which pushes it into FeedHelpDetailWidget
 * and UploadHelpReplayWidget instead of reloading from the server. Leaving with back or home
 * returns the bean with result code 1, and deleting the post returns it with result code 2.
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.IDdefaultBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.dialog.FeedEditePopUpWindow;
import com.ixtanix.together.dialog.ShareFeedDialog;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.FeedHelpDetailWidget;
import com.ixtanix.together.widget.SnsPopupWindow;
import com.ixtanix.together.widget.UploadHelpReplayWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The fields bean and feedType and the methods initWidget, refreshWidget, represhReplay,
 * refreshKeyboard, popUpDeletReplay, praiseFeed and unPraiseFeed are protected, so a subclass can
 * swap the post view while keeping the request flow.
 */
public class FeedHelpDetailActivity extends BaseActivity {
    /**
     * Last loaded detail, null until the first getData result arrives; replies and likes are added
     * to or removed from it locally after each server success.
     */
    protected FeedDetailBean bean;
    private FeedHelpDetailWidget widget;
    private UploadHelpReplayWidget replayWidget;
    /**
     * Post id; if it is null or empty after reading the intent, onCreate finishes at once. The
     * method replay declares its own local id that hides this field.
     */
    private String id;
    @ViewInject(id = R.id.help_view)
    private ImageView img_helpView;
    /**
     * Created lazily by showPopview on first use, then reused for later calls.
     */
    private SnsPopupWindow popGroup;
    /**
     * Each request kind keeps its own Protocol so that starting a new request of that kind can
     * cancel the one still in flight.
     */
    private Protocol praiseProtocol;
    private Protocol unPraiseProtocol;
    private Protocol replayProtocol;
    private Protocol protocol;
    /**
     * Shared by setBuildingFeed and setLikeBase, so starting either one cancels a pending request
     * from the other.
     */
    private Protocol setBuildingProtocol;
    private FeedEditePopUpWindow menuWindow;
    /**
     * Shared by deleteFeed and deleteReplay; a new delete of either kind cancels the previous one.
     */
    private Protocol deleteProtocol;
    private View view;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    /**
     * Selects the endpoint family for every request: 0 uses the feed calls, 1 the help calls, 2
     * the topic calls (which also take tid), and 3 the Bang calls.
     */
    protected int feedType = 0;
    /**
     * Stays "0" unless set: a deep link copies id into it, and the extras path reads the tid extra
     * only when feedType is 2.
     */
    private String tid = "0";
    /**
     * Created while the activity is constructed, so its posted callbacks run on the main thread;
     * onDestroy clears its queue.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feed_help_detail);
        // The title is blanked before the toolbar becomes the action bar, so no activity label
        // appears in it.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        if (intent != null) {
            // A VIEW intent carries its parameters in the URI. For example, a link with query
            // "id=42&type=2" gives id "42", tid "42" and feedType 2.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        id = uri.getQueryParameter("id");
                        tid = id;
                        // StringUtils.toInt falls back to 0, so a missing or non-numeric type
                        // loads the post as type 0.
                        feedType = StringUtils.toInt(uri.getQueryParameter("type"), 0);
                        TextUtils.isEmpty(id);
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            } else {
                // Other launches use extras; a missing feed_type defaults to 0, and tid is read
                // only for type 2.
                id = intent.getStringExtra("feed_id");
                feedType = intent.getIntExtra("feed_type", 0);
                if (feedType == 2) {
                    tid = getIntent().getStringExtra("tid");
                }

            }


        }
        // Without an id nothing can be requested, so an error toast is shown and no views are set
        // up.
        if (TextUtils.isEmpty(id)) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
        } else {
            // initView must come first because the load callback calls refreshView, which uses
            // both widgets.
            initView();
            getData(0);
        }
    }

    /**
     * The only item is share, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing needs a loaded bean; before the first result arrives the share item does
        // nothing.
        if (item.getItemId() == R.id.action_share && bean != null) {
            shareFeed(bean.imgs, bean.u.n);
        }
        if (item.getItemId() == android.R.id.home) {
            // Home hands the bean back with result code 1 so the caller can refresh its list
            // entry; the call still falls through to super.
            setResult(1,new Intent().putExtra("detailBean",bean));
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    private void shareFeed(ArrayList<FeedDetailBean.FeedImg> imgs, String n) {
        // Logs an analytics event with label "tw" before constructing the share dialog with the
        // post's images and the author name.
        MobclickAgent.onEvent(activityContext, "shareContent", "tw");
        new ShareFeedDialog(FeedHelpDetailActivity.this, R.style.draw_dialog, imgs, n);
    }

    /**
     * When i is 1 a progress dialog is shown first; onCreate passes 0, so the first load shows
     * none, though both callbacks still dismiss progress.
     */
    private void getData(final int i) {
        if (i == 1)
            TogetherCommon.showProgress(activityContext);
        // A new load cancels the previous one so an older response cannot replace newer data.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        Logger.d("fid:", "fid:" + id);
        // Types outside 0 to 3 leave protocol null, which also finishes the activity below.
        if (feedType == 0) {
            protocol = TogetherWebAPI.getFeedDetail(App.app, id);
        } else if (feedType == 1) {
            protocol = TogetherWebAPI.getHelpDetail(App.app, id);
        } else if (feedType == 3) {
            protocol = TogetherWebAPI.feedsDetailBang(App.app, id);
        } else if (feedType == 2) {
            protocol = TogetherWebAPI.getTopicDetail(App.app, id, tid);
        } else {
            finish();
        }
        if (protocol == null) {
            finish();
            return;
        }
        // The response is parsed as FeedDetailBean. Both callbacks are posted to the handler so
        // views are touched on the main thread, and they return early once isDestroy is set.
        protocol.startTrans(new OnJsonProtocolResult(FeedDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        bean = (FeedDetailBean) o;
                        refreshView();
                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                        // A failed load closes the screen, because nothing could be shown without
                        // a bean.
                        finish();
                    }
                });

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Android calls this only for touches that no child view consumed; such a tap hides the
        // popup and the keyboard.
        if (popGroup != null && popGroup.isShowing()) {
            popGroup.hidePopupWindow();
        }
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
        return super.onTouchEvent(event);
    }

    private void refreshView() {
        // Reveals the content container, which stays hidden until data is present.
        findViewById(R.id.view).setVisibility(View.VISIBLE);
        // Sets is_zan to 1 when the current user's id appears among the likers in fs. This loop
        // never resets it to 0; unPraiseFeed does that itself.
        for (int i = 0; i < bean.fs.size(); i++) {
            if (bean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId())) {
                bean.is_zan = 1;
            }
        }
        refreshWidget();
        // The reply widget gets the new bean and a null target, the same as actionComment passes
        // for a reply to the post itself.
        replayWidget.setFeedDetail(bean);
        replayWidget.refreshView(null);
    }

    private void initView() {
        initWidget();
        initReplayWidget();
    }

    protected void refreshWidget() {
        // Passes feedType and the context along with the bean so the widget can render the
        // type-specific parts.
        widget.refreshView(bean, feedType, activityContext);
    }

    /**
     * The post's own view. FeedDetailActivity hosts a FeedDetailWidget in its place.
     */
    protected void initWidget() {
        widget = (FeedHelpDetailWidget) findViewById(R.id.feed);
        // Tapping a reply focuses the input and makes that reply the target of the next message.
        widget.setOnReplayListener(new FeedHelpDetailWidget.onReplayListener() {
            @Override
            public void replay(FeedDetailBean.ReplayBean replay) {
                refreshKeyboard();
                represhReplay(replay);
            }
        });
        widget.setOnJumpListener(new FeedHelpDetailWidget.onJumpListener() {
            @Override
            public void jusp(View view, String action) {
                // Actions from the post view are handed to URLJumpHelper with an empty third
                // argument.
                URLJumpHelper.jump(FeedHelpDetailActivity.this, action, "");
            }
        });
        widget.setOnDeleteListener(new FeedHelpDetailWidget.onDeleteListener() {
            // A null replayBean means the post itself was chosen; the popup then offers post-level
            // actions, and delete removes the post.
            @Override
            public void Delete(View view, UserSimpleBean u, FeedDetailBean.ReplayBean replayBean) {
                if (replayBean == null) {
                    popUpDeletReplay(u, null);
                } else {
                    popUpDeletReplay(u, replayBean);
                }
            }
        });
        widget.setOnChoiceListener(new FeedHelpDetailWidget.onChoiceListener() {
            // Opens the praise and comment popup anchored to the tapped view.
            @Override
            public void choice(View view, UserSimpleBean u) {
                showPopview(view);
            }
        });
    }

    private void initReplayWidget() {
        replayWidget = (UploadHelpReplayWidget) findViewById(R.id.upload);
        // The bean passed in is not used; replay sends for the activity's own bean, and the
        // keyboard is hidden before the request starts.
        replayWidget.setOnUploadListener(new UploadHelpReplayWidget.onUploadListener() {
            @Override
            public void upload(FeedDetailBean bean, UserSimpleBean u, String content) {
                TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
                replay(u, content);
            }
        });

    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window's alpha, from 0.0 (clear) to 1.0 (opaque).
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    protected void popUpDeletReplay(UserSimpleBean u, final FeedDetailBean.ReplayBean replayBean) {
        // Builds the action sheet from the user, the post's bean.level and the optional reply. Its
        // callback receives the clicked View and switches on its id; inside it the name bean
        // refers to that View, not the field.
        menuWindow = new FeedEditePopUpWindow(FeedHelpDetailActivity.this, u, bean.level, replayBean, new OnClickInterface() {

            @Override
            public void result(Object bean) {
                View v = (View) bean;
                switch (v.getId()) {
                    case R.id.lay_cancel:
                        menuWindow.dismiss();
                        break;
                    // Each recommend button sends its own level string to setBuildingFeed, for
                    // example btn_recommend_5 sends "5" and btn_cancel_recommend sends "0", then
                    // closes the sheet.
                    case R.id.btn_cancel_recommend:
                        setBuildingFeed("0");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_top:
                        setBuildingFeed("1");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_2:
                        setBuildingFeed("2");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_3:
                        setBuildingFeed("3");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_5:
                        setBuildingFeed("5");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_7:
                        setBuildingFeed("7");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_recommend_9:
                        setBuildingFeed("9");
                        menuWindow.dismiss();
                        break;
                    case R.id.btn_setLikeBase:
                        showSetLikeBase();
                        menuWindow.dismiss();
                        break;
                    case R.id.lay_delete:
                        // The sheet is closed before the request starts. The branch deletes the
                        // reply when one was chosen and the whole post otherwise.
                        menuWindow.dismiss();
                        if (replayBean == null) {
                            deleteFeed();

                        } else {
                            deleteReplay(replayBean);

                        }
                        break;
                    case R.id.lay_replay:
                        // Makes the chosen reply the target and focuses the input; a null
                        // replayBean targets the post.
                        menuWindow.dismiss();
                        refreshKeyboard();
                        replayWidget.refreshView(replayBean);
                        break;
                    case R.id.lay_jubao:
                        // Opens the report screen without extras.
                        FeedHelpDetailActivity.this.startActivity(new Intent(FeedHelpDetailActivity.this, ReportFeedActivity.class));
                        menuWindow.dismiss();
                        break;

                }
            }
        });

        // Alpha is set to 1.0 before showing and again on dismiss, so the window stays opaque in
        // both states.
        backgroundAlpha(1.0f);
        // The keyboard is hidden first so the sheet, anchored to the bottom center of the root
        // view, is not covered.
        TogetherCommon.hideKeyboard(activityContext, (EditText) replayWidget.findViewById(R.id.content));
        menuWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    private void showSetLikeBase() {
        // The dialog's single EditText holds the new like base; an empty entry only shows a toast,
        // and any other text is passed on as typed.
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("请输入点赞基数")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString();
                        if (input.equals("")) {
                            Toast.makeText(getApplicationContext(), "点赞基数不能为空！" + input, Toast.LENGTH_LONG).show();
                        } else {
                            setLikeBase(input);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Sends the like base for the post. Type 0 is sent with the code "f", and types 1, 2 and 3 all
     * with "h".
     */
    private void setLikeBase(String count) {
        TogetherCommon.showProgress(activityContext);
        if (setBuildingProtocol != null) {
            setBuildingProtocol.cancel();
            setBuildingProtocol = null;
        }
        if (feedType == 0) {
            setBuildingProtocol = TogetherWebAPI.setFeedLikeBase(App.app, id, count, "f");
        } else if (feedType == 1) {
            setBuildingProtocol = TogetherWebAPI.setFeedLikeBase(App.app, id, count, "h");
        } else if (feedType == 3) {
            setBuildingProtocol = TogetherWebAPI.setFeedLikeBase(App.app, id, count, "h");
        } else if (feedType == 2) {
            setBuildingProtocol = TogetherWebAPI.setFeedLikeBase(App.app, id, count, "h");
        }
        // Success only shows the server's msg; the local bean is not changed, so the like count on
        // screen stays as loaded.
        setBuildingProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });


    }

    /**
     * Removes one reply by its server id. Types 1 and 2 both use deleteHelpReplyFeed.
     */
    private void deleteReplay(final FeedDetailBean.ReplayBean replayBean) {
        TogetherCommon.showProgress(activityContext);
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        if (feedType == 0) {
            deleteProtocol = TogetherWebAPI.deleteReplyFeed(App.app, replayBean.id);
        } else if (feedType == 1) {
            deleteProtocol = TogetherWebAPI.deleteHelpReplyFeed(App.app, replayBean.id);
        } else if (feedType == 3) {
            deleteProtocol = TogetherWebAPI.deleteGroupReplyFeed(App.app, replayBean.id);
        } else if (feedType == 2) {
            deleteProtocol = TogetherWebAPI.deleteHelpReplyFeed(App.app, replayBean.id);
        }
        deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        // The reply is removed from the local list and rCount is recomputed from
                        // the list size, for example 5 replies becomes "4", before the views are
                        // redrawn.
                        bean.r.remove(replayBean);
                        bean.rCount = "" + bean.r.size();
                        refreshView();
                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }

    /**
     * Deletes the whole post by the field id; types 1 and 2 both use deleteHelpFeed.
     */
    private void deleteFeed() {
        TogetherCommon.showProgress(activityContext);
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        if (feedType == 0) {
            deleteProtocol = TogetherWebAPI.deleteFeed(App.app, id);
        } else if (feedType == 1) {
            deleteProtocol = TogetherWebAPI.deleteHelpFeed(App.app, id);
        } else if (feedType == 3) {
            deleteProtocol = TogetherWebAPI.deleteGroupFeed(App.app, id);
        } else if (feedType == 2) {
            deleteProtocol = TogetherWebAPI.deleteHelpFeed(App.app, id);
        }
        deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        // Result code 2 tells the caller that the post is gone; the bean is still
                        // attached so the caller can find which entry to drop.
                        setResult(2,new Intent().putExtra("detailBean",bean));
                        finish();
                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }

    /**
     * The first argument names the kind to setBuilding: "2" for feed, "1" for help, "3" for topic,
     * "4" for group.
     */
    private void setBuildingFeed(String level) {
        // Shows progress and replaces any pending setBuilding or like-base request.
        TogetherCommon.showProgress(activityContext);
        if (setBuildingProtocol != null) {
            setBuildingProtocol.cancel();
            setBuildingProtocol = null;
        }
        if (feedType == 0) {
            setBuildingProtocol = TogetherWebAPI.setBuilding(App.app, "2", id, level);
        } else if (feedType == 1) {
            setBuildingProtocol = TogetherWebAPI.setBuilding(App.app, "1", id, level);
        } else if (feedType == 3) {
            setBuildingProtocol = TogetherWebAPI.setBuilding(App.app, "4", id, level);
        } else if (feedType == 2) {
            setBuildingProtocol = TogetherWebAPI.setBuilding(App.app, "3", id, level);
        }
        // Success shows the server's msg only; bean.level is not updated, so the action sheet
        // keeps the old level until the post is loaded again.
        setBuildingProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();

                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }

    protected void refreshKeyboard() {
        // Focus has to be on the input before showKeyboard so the keyboard opens for it.
        replayWidget.findViewById(R.id.content).requestFocus();
        TogetherCommon.showKeyboard(activityContext);

    }

    /**
     * Sends replayContent as a reply to the post, addressed to u when a reply was targeted.
     */
    private void replay(UserSimpleBean u, String replayContent) {

        TogetherCommon.showProgress(activityContext);
        if (replayProtocol != null) {
            replayProtocol.cancel();
            replayProtocol = null;
        }
        // The target user's id, left empty when no user is given.
        String id = "";
        if (u != null) {
            id = u.id;
        }
        if (feedType == 0) {
            // The post id comes from the loaded bean.id rather than the id field; topic replies
            // also send tid.
            replayProtocol = TogetherWebAPI.feedReplayMsg(App.app, bean.id, id, replayContent);
        } else if (feedType == 1) {
            replayProtocol = TogetherWebAPI.helpReplayMsg(App.app, bean.id, id, replayContent);
        } else if (feedType == 3) {
            replayProtocol = TogetherWebAPI.replymessageBang(App.app, bean.id, id, replayContent);
        } else if (feedType == 2) {
            replayProtocol = TogetherWebAPI.topicReplayMsg(App.app, bean.id, id, replayContent, this.tid);
        }
        // The response carries the new reply's id as an IDdefaultBean.
        replayProtocol.startTrans(new OnJsonProtocolResult(IDdefaultBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        // The server id is written into the widget's pending reply before it joins
                        // bean.r, so a later deleteReplay on it sends a real id.
                        FeedDetailBean.ReplayBean replayBean = replayWidget.getReplay();
                        replayBean.id = ((IDdefaultBean) o).id;
                        bean.r.add(replayWidget.getReplay());
                        // rCount follows the list size, for example 3 replies becomes "4".
                        bean.rCount = "" + bean.r.size();
                        replayWidget.replaySuccess();
                        // After replaySuccess, getMissionCurrent is called with the root view
                        // before the views are redrawn.
                        getMissionCurrent(findViewById(R.id.root));

                        refreshView();

                    }
                });
            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });

    }

    private void initPopView() {
        // The popup reports two actions: praise, which toggles by the item's is_zan, and comment,
        // which opens the input for a reply to the post.
        popGroup = new SnsPopupWindow(activityContext);
        // 设置监听
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void actionPraise(FeedDetailBean item) {
                // An is_zan of 1 means the current user already likes the post, so the action
                // removes the like instead of adding one.
                if (item.is_zan == 1) {
                    unPraiseFeed();
                } else {
                    praiseFeed();
                }
            }

            @Override
            public void actionComment(FeedDetailBean item) {
                refreshKeyboard();
                represhReplay(null);
            }

        });
    }

    protected void represhReplay(FeedDetailBean.ReplayBean replay) {
        replayWidget.refreshView(replay);
    }

    public void showPopview(View loactionView) {
        // Builds the popup on first use, then refreshes it with the anchor view and the current
        // bean.
        if (null == popGroup) {
            initPopView();
        }

        popGroup.refreshPopupWindow(loactionView, bean);
    }

    /**
     * Removes the current user's like using bean.id; type 2 also sends tid.
     */
    protected void unPraiseFeed() {
        TogetherCommon.showProgress(activityContext);
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        if (feedType == 0) {
            unPraiseProtocol = TogetherWebAPI.feedUnPraise(App.app, bean.id);
        } else if (feedType == 1) {
            unPraiseProtocol = TogetherWebAPI.helpUnPraise(App.app, bean.id);
        } else if (feedType == 3) {
            unPraiseProtocol = TogetherWebAPI.dislikemessageBang(App.app, bean.id);
        } else if (feedType == 2) {
            unPraiseProtocol = TogetherWebAPI.topicUnPraise(App.app, bean.id, tid);
        }
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        // Entries whose id matches the current user are removed from fs, and
                        // lCount is recomputed from the remaining size before is_zan is cleared.
                        for (int i = 0; i < bean.fs.size(); i++) {
                            if (bean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId())) {
                                bean.fs.remove(i);
                            }
                        }
                        bean.lCount = "" + bean.fs.size();
                        bean.is_zan = 0;
                        refreshView();

                    }
                });

            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });

    }

    /**
     * Adds the current user's like using the id field; type 2 also sends tid.
     */
    protected void praiseFeed() {
        TogetherCommon.showProgress(activityContext);
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }

        if (feedType == 0) {
            praiseProtocol = TogetherWebAPI.feedPraise(App.app, id);
        } else if (feedType == 1) {
            praiseProtocol = TogetherWebAPI.helpPraise(App.app, id);
        } else if (feedType == 3) {
            praiseProtocol = TogetherWebAPI.likemessageBang(App.app, id);
        } else if (feedType == 2) {
            praiseProtocol = TogetherWebAPI.topicPraise(App.app, id, tid);
        }
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        // A liker entry is built locally from the current user's name and id
                        // instead of reloading, and lCount follows, for example 3 likers becomes
                        // "4".
                        UserSimpleBean u = new UserSimpleBean();
                        u.n = UserInfoInstance.getInstance(App.app).getN();
                        u.id = UserInfoInstance.getInstance(App.app).getId();
                        bean.fs.add(u);
                        bean.is_zan = 1;
                        bean.lCount = "" + bean.fs.size();
                        getMissionCurrent(findViewById(R.id.root));
                        // refreshView finds this user's id in fs, so is_zan stays 1 after the
                        // redraw.
                        refreshView();

                    }
                });


            }

            @Override
            public void onException(final Exception cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            return;
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, cause, Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the reply, praise, unpraise and load requests held in their fields.
        if (replayProtocol != null) {
            replayProtocol.cancel();
            replayProtocol = null;
        }
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Dropping every queued runnable keeps posted callbacks from touching views after
        // destruction; isDestroy guards the ones posted later.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back returns the bean with result code 1, the same as the home button, and consumes the
        // event; every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1,new Intent().putExtra("detailBean",bean));
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

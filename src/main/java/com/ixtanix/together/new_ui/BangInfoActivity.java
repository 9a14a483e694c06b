/*
 * Shows one gang's details: its title, member count, notice text and a grid of up to eight
 * members, and lets the viewer leave it or, as its creator, hand it to another member. onCreate
 * reads the GangBean extra and starts the member request. The reply is posted to the UI thread
 * through handler; it rebuilds the list with the creator first and calls initView. initView sets
 * the button, notice and grid adapter and, when the viewer heads the list, fetches the pending
 * join count via getData. A finished hand-over comes back through onActivityResult, which turns
 * the viewer into a plain member and reloads.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.bean.GroupNewUserBean;
import com.ixtanix.together.bean.GroupUsersBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

/**
 * 帮信息页面
 */
public class BangInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed in as the "gangbean" extra; onCreate dereferences it and its creator at once, so both
     * must be present.
     */
    private GangBean gangBean;
    @ViewInject(id = R.id.bangInfo_tv_title)
    private TextView title;
    @ViewInject(id = R.id.bang_tv_allCount)
    private TextView tv_allCount;
    @ViewInject(id = R.id.bang_tv_gonggao)
    private TextView tv_gonggao;
    @ViewInject(id = R.id.bang_tv_newCount)
    private TextView tv_newCount;
    @ViewInject(id = R.id.bang_gridView)
    private GridView gv_user;
    @ViewInject(id = R.id.bang_out)
    private Button btn_out;
    /**
     * True while the logged-in user's id equals the creator's; it picks the button's text and
     * whether a click opens the hand-over picker or leaves the gang.
     */
    private boolean isCreator;
    /**
     * Holds the creator at index 0 followed by the page returned by the server; it is rebuilt on
     * each member reply and read by the grid adapter.
     */
    private GroupUsersBean usersBean = new GroupUsersBean();
    private BaseAdapter adapter;
    /**
     * Side length in pixels of each square avatar cell, computed once in onCreate.
     */
    private int imgeWidth = 0;
    /**
     * Only the most recently started request is kept here, so onDestroy and getDataFromNet cancel
     * just that one.
     */
    private Protocol protocol;
    /**
     * Offset sent with the member request; it is never reassigned, so the first page is always the
     * one loaded.
     */
    private int startPosition = 0;
    /**
     * Serves both as the requested page size and as the cap in getCount; because the creator is
     * prepended, a full page of 8 from the server gives 9 list entries, of which the grid shows 8.
     */
    private final int PAGE_SIZE = 8;
    @ViewInject(id = R.id.bang_new_user)
    private RelativeLayout bang_new_user;
    /**
     * Indexed directly by a user's lev, so lev 0 maps to hz1 and valid values run from 0 to 11.
     */
    private int[] levelIcons = {R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4,
            R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9,
            R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bang_info);
        gangBean = (GangBean) getIntent().getSerializableExtra("gangbean");
        // Takes the screen width less 98 dp and splits it into four columns with integer division;
        // for example, a 1080-pixel screen where dip2px returns 294 gives (1080 - 294) / 4 = 196
        // pixels.
        imgeWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 98)) / 4;
        title.setText(gangBean.name);
        tv_allCount.setText("\u6240\u6709\u6210\u5458\uff08" + (gangBean.members + 1) + ")");
        // The ids are compared with equals, so creator.id must be non-null; only onActivityResult
        // changes the result afterwards.
        isCreator = gangBean.creator.id.equals(UserInfoInstance.getInstance(App.app).getId());
        getDataFromNet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the hand-over picker started from the button in initView; result code
        // 1 means a new creator was chosen and returned under "creator".
        if (requestCode == 0 && resultCode == 1) {
            gangBean.creator = (UserSimpleBean) data.getSerializableExtra("creator");
            // The viewer no longer heads the gang, so the join-request panel is hidden and the
            // button takes its leave text before the reload runs initView again.
            bang_new_user.setVisibility(View.GONE);
            btn_out.setText("\u9000\u51fa");
            isCreator = false;
            getDataFromNet();
        }
    }

    /**
     * Created with the activity on the main thread, so every runnable posted below runs on the UI
     * thread and can touch views; onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    /**
     * Fetches the pending join list only to show its size in tv_newCount; initView calls it when
     * the viewer is first in the member list.
     */
    private void getData() {
        protocol = TogetherWebAPI.joinListBang(App.app, gangBean.id + "", "0");
        protocol.startTrans(new OnJsonProtocolResult(GroupNewUserBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GroupNewUserBean bean = (GroupNewUserBean) o;
                            // A missing users list throws here and is logged, which leaves the old
                            // count on screen.
                            int count = bean.users.size();
                            tv_newCount.setText("\u65b0\u7684\u6210\u5458\uff08" + count + ")");
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                        // adapter is always set by now: initView assigns it after calling getData,
                        // and this runnable is queued behind the one running initView.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isDestroy comes from the base activity and stops the toast once the
                            // screen is gone.
                            if (!isDestroy) {
                                TogetherCommon.showExceptionToast(BangInfoActivity.this, e, 0);
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the first member page and rebuilds the screen; any earlier request is cancelled
     * first, so only one member request is tracked at a time.
     */
    private void getDataFromNet() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.membersBang(App.app, startPosition + "", "", PAGE_SIZE + "", gangBean.id + "");
        protocol.startTrans(new OnJsonProtocolResult(GroupUsersBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding keeps the creator at index 0 exactly once across
                        // reloads; initView and the grid both rely on that position.
                        usersBean.users.clear();
                        usersBean.users.add(gangBean.creator);
                        usersBean.users.addAll(((GroupUsersBean) o).users);
                        initView();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bangInfo_btn_back:
                finish();
                break;
            case R.id.bang_lay_allUser:
                Intent intent = new Intent(BangInfoActivity.this, BangAllUserActivity.class);
                intent.putExtra("typeId", gangBean.id + "");
                intent.putExtra("bean", gangBean.creator);
                startActivity(intent);
                break;
            case R.id.bang_new_user:
                Intent intent1 = new Intent(BangInfoActivity.this, BangNewUserActivity.class);
                intent1.putExtra("typeId", gangBean.id + "");
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after each member reply and refreshes every view from usersBean and gangBean; it builds
     * a new adapter each time instead of reusing the old one.
     */
    private void initView() {
        if (isCreator) {
            btn_out.setText("\u4f20\u4f4d");
        } else {
            btn_out.setText("\u9000\u51fa");
        }
        // Index 0 is always the creator here, so only the creator sees the join-request panel and
        // starts the pending-count request.
        if (UserInfoInstance.getInstance(App.app).getId().equals(usersBean.users.get(0).id)) {
            bang_new_user.setVisibility(View.VISIBLE);
            getData();
        } else {
            bang_new_user.setVisibility(View.GONE);
        }
        boolean isJoined = UserInfoInstance.getInstance(App.app).getGroup() == gangBean.id;
        // Button is shown when the current user's group is this one or the user is in the loaded
        // page, the creator included.
        for (int i = 0; i < usersBean.users.size(); i++) {
            if (UserInfoInstance.getInstance(App.app).getId().equals(usersBean.users.get(i).id)) {
                isJoined = true;
            }
        }
        if (isJoined) {
            btn_out.setVisibility(View.VISIBLE);
            btn_out.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Creators open the member picker in hand-over mode with request code 0, which
                    // onActivityResult handles; everyone else leaves the gang directly.
                    if (isCreator) {
                        startActivityForResult(new Intent(BangInfoActivity.this, BangAllUserActivity.class)
                                .putExtra("typeId", gangBean.id + "").putExtra("bean", gangBean.creator).putExtra("isChuanwei", true), 0);
                    } else {
                        getOutGroup();
                    }
                }
            });
        } else {
            btn_out.setVisibility(View.GONE);
        }
        // A blank notice and the literal string "null" both count as unset and show fixed text.
        if (StringUtils.isEmpty(gangBean.pb) || gangBean.pb.equals("null")) {
            tv_gonggao.setText("\u672a\u8bbe\u7f6e");
        } else {
            tv_gonggao.setText(gangBean.pb);
        }
        adapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Holder reuse: a new cell is inflated and its avatar resized to an imgeWidth
                // square only once, while recycled cells take the holder from their tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(App.app, R.layout.item_group_top, null);
                    holder.img = (RoundedImageView) convertView.findViewById(R.id.user_photo);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgeWidth, imgeWidth);
                    holder.img.setLayoutParams(lp);
                    holder.lvImg = (ImageView) convertView.findViewById(R.id.recommend);
                    holder.text = (TextView) convertView.findViewById(R.id.user_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Per-item errors, such as a lev outside 0 to 11, are logged and the cell is still
                // returned, partly filled.
                try {
                    final UserSimpleBean bean = usersBean.users.get(position);
                    if (StringUtils.isEmpty(bean.p)) {
                        holder.img.setImageResource(R.drawable.defalut_user_photo);
                    } else {
                        GlideUtil.loadImageView(App.app, bean.p, holder.img);

                    }
                    holder.text.setText(bean.n);
                    // An iv of 1 shows the VIP badge in place of the level badge.
                    if (bean.iv == 1) {
                        holder.lvImg.setImageResource(R.mipmap.icon_vip);
                    } else {
                        holder.lvImg.setImageResource(levelIcons[(bean.lev)]);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activityContext, UserActivity.class);
                            intent.putExtra("user_id", bean.id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // Caps the grid at PAGE_SIZE cells; with the creator plus 8 server users, only the
                // first 8 entries appear.
                return usersBean.users.size() <= PAGE_SIZE ? usersBean.users.size()
                        : PAGE_SIZE;
            }
        };
        gv_user.setAdapter(adapter);

    }

    /**
     * Asks the server to remove the viewer from the gang; it reuses the protocol field, so
     * onDestroy cancels this request while it is the latest one.
     */
    private void getOutGroup() {
        protocol = TogetherWebAPI.exitBang(App.app, gangBean.id + "");
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DamaiBaseBean damaiBaseBean = (DamaiBaseBean) o;
                        // An errcode of "0" marks success: the locally saved group is reset to 0
                        // and the screen closes, and the server's msg is toasted either way.
                        if (damaiBaseBean.errcode.equals("0")) {
                            UserInfoInstance.getInstance(App.app).saveUserGroup(App.app, 0);
                            finish();
                        }
                        TogetherCommon.showToast(BangInfoActivity.this, damaiBaseBean.msg, 1000);
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                    }
                });

            }
        });

    }

    /**
     * Caches the three views of one grid cell on the cell's tag so getView avoids repeated
     * lookups.
     */
    private static class ViewHolder {
        private RoundedImageView img;
        private TextView text;
        private ImageView lvImg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the request and emptying the handler queue keeps late callbacks from touching
        // views after the activity is gone.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

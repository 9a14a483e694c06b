/*
 * Lists users from a paged search, ten per request, in a pull-to-refresh list with an auto-loading
 * footer, where each row can be followed, unfollowed or opened. The typeId argument picks the
 * mode: "0" searches with the keyWords argument, any other value sends an empty key. getData is
 * the single loader: pull-to-refresh and key events reset startPosition and clear fs, while the
 * scroll listener appends the next page. A follow tap stores its row in userBean, and followChoice
 * routes it to follow or cancleFollow, which update that row on success. Network results are
 * posted through handler before views are touched.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserListNewWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * 搜索结果中的所有用户
 */
public class SearchAllFragment extends BaseFragment {
    private View rootView;
    private Handler handler = new Handler();
    private String typeId;
    private EditText ed_input;
    private String keyWords;
    private ImageView img_icon;
    private LinearLayout lay_search;

    private Protocol protocol;
    private Protocol cnacleFollowProtocol;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Offset of the next page to request; advanced by PAGE_SIZE after each successful load and set
     * back to 0 before every reset load.
     */
    private int startPosition = 0;

    private final int PAGE_SIZE = 10;
    /**
     * Rows shown by the adapter; cleared only by a reset load, otherwise each page is appended.
     */
    public ArrayList<UserListsBean.UserListBean> fs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_search_all, null);
        // A missing typeId argument makes the equals check below throw NullPointerException.
        typeId = getArguments().getString("typeId");
        // Must run before getData, which uses the listView, footer and scrollListener that
        // initView creates.
        initView();
        if (typeId.equals("0")) {

            keyWords = getArguments().getString("keyWords");
            getData(false, keyWords);
        } else {
            keyWords = "";
            getData(false, "");
        }
        return rootView;
    }

    private void getData(final boolean isReset, String key) {
        // Refresh and auto-load are both disabled while a request is pending. onResult turns
        // refresh back on and re-arms auto-load only after a full page; onException turns refresh
        // back on but leaves auto-load off.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // A reset load hides the footer; an appending load shows its progress state.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }

        // Only one search request runs at a time; starting another cancels the previous one and
        // its callbacks.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.searchUser(App.app, key, typeId, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(UserListsBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            final UserListsBean bean = (UserListsBean) o;

                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            // Advanced before the page size is checked, so after two full pages
                            // the next request starts at 20.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.fs);

                            // A page shorter than PAGE_SIZE ends paging: an empty fs shows the
                            // no-user message, otherwise the ending footer, and the scroll flag
                            // stays off. A full page re-arms auto-load and keeps the footer
                            // spinner.
                            if (bean.fs.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_user));
                                } else {
                                    footer.showEnding();
                                }

                            } else {
                                scrollListener.setFlag(true);
                                footer.showProgress();
                            }

                        } catch (Exception e) {
                            Logger.w(e);
                        }
                        // Runs even when handling the result threw, so the list always redraws
                        // from whatever fs holds.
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
                        // Skips view updates once the fragment is detached from its activity.
                        if (!isDetached()) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            // WebAPIException messages are shown as they are; any other failure
                            // shows the generic IO message.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(
                                        R.string.IOExceptionPoint));
                            }

                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            });
        }
    });

    }

    @Override
    public void showFragment() {

    }

    private void initView() {
        ed_input = (EditText) rootView.findViewById(R.id.search_et_input);
        lay_search = (LinearLayout) rootView.findViewById(R.id.search);

        img_icon = (ImageView) rootView.findViewById(R.id.search_img_icon);

        // Both modes hide the search bar; only mode "0" listens for keys on the input field.
        if (typeId.equals("0")) {
            lay_search.setVisibility(View.GONE);
            ed_input.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Logger.d("input", ed_input.getText().toString());
                    // While the field holds text, a key event hides the keyboard and restarts the
                    // search from offset 0; returning false lets the EditText still handle the key
                    // itself.
                    if (!TextUtils.isEmpty(ed_input.getText().toString())) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        startPosition = 0;
                        getData(true, keyWords);
                    }
                    return false;
                }
            });
        } else {
            lay_search.setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from offset 0 and, as a reset load, replaces fs instead
                // of appending to it.
                startPosition = 0;
                getData(true, keyWords);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getCount() {
                return fs.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_search_user_list, null);

                    holder = new ViewHolder();
                    holder.widget = (UserListNewWidget) convertView.findViewById(R.id.user);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {
                    final UserListsBean.UserListBean bean = fs.get(position);
                    // The follow listener is set again on every bind so a recycled row reports its
                    // current position.
                    holder.widget.setOnCommentListener(new UserListNewWidget.onCommentListener() {

                        @Override
                        public void comment(View view, String id) {
                            // Records which row was tapped. followChoice reads this single field;
                            // each request keeps the row it was sent for.
                            userBean = fs.get(position);
                            followChoice((TextView) view);
                        }
                    });
                    holder.widget.refresh(bean);
                    holder.widget.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (bean.u != null) {
                                // A store value of "0" opens UserActivity, any other value opens
                                // ShopActivity; when u is null the tap does nothing.
                                if ((bean.u.store).equals("0")) {
                                    Intent intent = new Intent(App.app, UserActivity.class);
                                    intent.putExtra("user_id", bean.u.id);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(App.app, ShopActivity.class);
                                    intent.putExtra("user_id", bean.u.id);
                                    startActivity(intent);
                                }

                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.w(e);
                }

                return convertView;
            }
        };
        // The footer is added before setAdapter; on platform versions before API 19, calling
        // addFooterView after setAdapter throws.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        // request() loads the next page at the current startPosition; it only fires while the flag
        // is on, which getData's onResult sets after a full page.
        scrollListener = new AutoLoadListScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Log.d("aaa", "aaaaaa2222a");

            }

            @Override
            public void request() {
                getData(false, keyWords);
                Log.d("aaa", "aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Keeps auto-load off until the first page comes back full.
        scrollListener.setFlag(false);

    }

    /**
     * Null until the first follow tap; only followChoice and the two follow methods read it.
     */
    private UserListsBean.UserListBean userBean;

    private void followChoice(TextView follow) {
        // An f of 1 routes to unfollow; any other value routes to follow.
        if (userBean.f == 1) {
            cancleFollow(follow);
        } else {
            follow(follow);
        }

    }

    /**
     * Sends unFollowUser for the tapped row. On success it sets target.f to 0, decrements
     * target.u.fs, changes the text and redraws; on failure it puts back the text it set at the
     * start.
     */
    private void cancleFollow(final TextView follow) {
        follow.setText("\u5df2\u5173\u6ce8");
        // A newer unfollow cancels one still pending, so the cancelled row keeps its old f and
        // count.
        if (cnacleFollowProtocol != null) {
            cnacleFollowProtocol.cancel();
            cnacleFollowProtocol = null;
        }
        final UserListsBean.UserListBean target = userBean;
        cnacleFollowProtocol = TogetherWebAPI.unFollowUser(App.app, target.u.id);
        cnacleFollowProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI and row updates once isDestroy is set, so the row's counts
                        // change only while the fragment is alive.
                        if (!isDestroy) {
                            TogetherCommon.showToast(getActivity(), ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                            target.f = 0;
                            target.u.fs--;
                            follow.setText("+\u5173\u6ce8");
                            adapter.notifyDataSetChanged();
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
                            follow.setText("\u5df2\u5173\u6ce8");
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a logged-in user; otherwise it asks the hosting activity, which must be a BaseActivity
     * or the cast throws, to prompt for login, and nothing is sent.
     */
    private void follow(final TextView follow) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
            return;
        }
        follow.setText("+\u5173\u6ce8");
        // A newer follow cancels one still pending, so only the latest follow updates its row.
        if (followProtocol != null) {
            followProtocol.cancel();
            followProtocol = null;
        }
        final UserListsBean.UserListBean target = userBean;
        followProtocol = TogetherWebAPI.followUser(App.app, target.u.id);
        followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showToast(getActivity(), ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                            // Marks the row with f of 1, so the next tap on it goes to
                            // cancleFollow, and increments its u.fs count.
                            target.f = 1;
                            target.u.fs++;
                            follow.setText("\u5df2\u5173\u6ce8");
                            adapter.notifyDataSetChanged();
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
                            follow.setText("+\u5173\u6ce8");
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Kept apart from cnacleFollowProtocol, so a follow and an unfollow can be pending together;
     * each is only cancelled by a later request of its own kind.
     */
    private Protocol followProtocol;

    /**
     * Holds the row widget so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public UserListNewWidget widget;

    }


}

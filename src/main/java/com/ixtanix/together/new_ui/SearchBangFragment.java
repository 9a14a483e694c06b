/*
 * Shows a paged, pull-to-refresh list of search results fetched with TogetherWebAPI.searchBang,
 * filtered by a keyword and a type id taken from the fragment arguments. getData is the single
 * path for loading: it cancels any running request, asks for PAGE_SIZE items from startPosition,
 * and posts the result back through the handler, which appends to fs, advances startPosition and
 * sets the footer. Pull to refresh and a key entry in the search box reset startPosition to 0 and
 * pass isReset, so the list is cleared when the answer arrives. The scroll listener asks for the
 * next page only while its flag is true, and only a full page sets it. initView must run before
 * getData, because getData uses listView, scrollListener and footer.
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

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.bean.GangListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.BangListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class SearchBangFragment extends BaseFragment {
    private NetWorkView footer;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private AutoLoadListScrollListener scrollListener;
    private Protocol protocol;
    /**
     * Offset of the next page to request; it grows by PAGE_SIZE after each successful result and
     * is set back to 0 before a fresh search.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Backing list for the adapter; each page is appended, and the list is cleared only when a
     * reset result arrives.
     */
    public ArrayList<GangBean> fs = new ArrayList<GangBean>();
    /**
     * Protocol callbacks are posted through this handler so that view updates run on the thread
     * that created the fragment.
     */
    private Handler handler = new Handler();
    private View rootView;
    private LinearLayout lay_search;
    private EditText ed_input;
    private String typeId;
    private String keyWords;
    private ImageView img_icon;
    private int or;


    @Override
    public void showFragment() {

    }

    @Override
    public void onDestroyView() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_search_bang, null);

       // Arguments must carry a typeId. "0" means keyword search with keyWords taken from the
       // arguments; any other value searches with an empty keyword.
       typeId = getArguments().getString("typeId");
        if (typeId.equals("0")){
            keyWords = getArguments().getString("keyWords");
            // initView comes before getData in both branches because getData needs the list,
            // footer and scroll listener it creates.
            initView();
            getData(false,keyWords);
        }else {
            initView();
            keyWords = "";
            getData(false,"");

        }
        return rootView;
    }

    private void getData(final boolean isReset, String key) {
        // Refresh and auto-load stay off while a request is in flight, so a pull or scroll cannot
        // start an overlapping call.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // A reset hides the footer so the old end or no-data message goes away; a page load shows
        // progress instead.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Only one request is kept at a time, so a newer search cancels the older one before its
        // results can be appended.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.searchBang(App.app, key, typeId, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(GangListBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GangListBean bean = (GangListBean) o;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Advances by a full page whatever the count returned; after the first
                            // page startPosition is 10.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.gangs);
                            // A short page ends paging. For example, 7 items against PAGE_SIZE 10
                            // shows the end marker, or the no-bang text if fs is still empty. A
                            // full page re-arms the scroll listener for the next load.
                            if (bean.gangs.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_bang));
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
                        // Runs even if the block above threw, so the list always reflects what fs
                        // holds.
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
                            if (isDetached())
                                return;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Server errors show their own message, other failures a generic
                            // network text. startPosition and the scroll flag stay unchanged, so
                            // auto-load remains off until the next refresh or search.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        } catch (Exception e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        ed_input = (EditText) rootView.findViewById(R.id.search_et_input);
        lay_search = (LinearLayout) rootView.findViewById(R.id.search);
        img_icon = (ImageView) rootView.findViewById(R.id.search_img_icon);
        if (typeId.equals("0")){
            lay_search.setVisibility(View.VISIBLE);

            // Runs on every key event. With non-empty text it hides the keyboard and starts a
            // fresh search from position 0 with the typed words. It returns false so the event
            // still reaches the EditText.
            ed_input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Logger.d("input", ed_input.getText().toString());
                    if (TextUtils.isEmpty(ed_input.getText().toString())) {
                        return false;
                    } else {
                        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        startPosition = 0;
                        keyWords = ed_input.getText().toString();
                        getData(true, keyWords);
                    }
                    return false;
                }
            });
        }else {
            lay_search.setVisibility(View.GONE);
        }
        lay_search.setVisibility(View.GONE);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true, keyWords);
            }
        });

        // The adapter reads fs directly; a row's position indexes straight into it.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return fs.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled row reuses the widget cached in its tag; only a new row is inflated
                // and looked up.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_search_bang_list, null);
                    holder = new ViewHolder();
                    holder.widget = (BangListWidget) convertView.findViewById(R.id.user);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {
                    final GangBean bean = fs.get(position);
                    holder.widget.setOnCommentListener(new BangListWidget.onCommentListener() {
                        @Override
                        public void comment(View view, String id) {
                        }
                    });
                    holder.widget.refresh(bean);
                    holder.widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(App.app, BangMainActivity.class);
                            // The bang id is turned into a string by concatenation before it is
                            // passed as the "bangId" extra.
                            intent.putExtra("bangId", bean.id + "");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };

        // The footer is added before setAdapter, as ListView requires on older platform versions.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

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
        // Auto-load starts off; getData turns it on only after a full page.
        scrollListener.setFlag(false);
    }

    public static class ViewHolder {
        public BangListWidget widget;
    }
}

/*
 * Shows a store's details in one ListView whose rows are built from a fetched record. onCreate
 * reads a store id from the launching intent, closes at once if it is empty, wires the views and
 * requests the record. The network callback hops to the main thread through handler and stores the
 * result, and convertData flattens it into two parallel lists, itemType and itemData, that the
 * anonymous adapter reads by position. A tab row inside the list switches between description rows
 * and image rows by setting button_type and rebuilding those lists. Phone entries feed a picker
 * dialog that starts a call, and onDestroy cancels the request and drops pending posts.
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView list;
    private BaseAdapter adapter;
    private View back;
    private TextView consult;
    private TextView uploadStore;

    private String sid;

    private StoreDetailBean storeDetailBean;
    /**
     * BUTTON_DES and BUTTON_IMG are the two values button_type takes; it starts in description
     * mode, so the first build after loading lists description rows.
     */
    private int BUTTON_DES = 0;
    private int BUTTON_IMG = 1;
    private int button_type = BUTTON_DES;

    /**
     * The lists are parallel: the entry at each index of itemType names the row kind for the
     * object at the same index of itemData, and convertData always adds to both together.
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    private ArrayList<Object> itemData = new ArrayList<>();

    /**
     * These row kinds are also the values getItemViewType returns, so they must stay within 0 to 4
     * to match the view type count of 5 the adapter reports.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_BUTTON = 1;
    private final int TYPE_STORE = 2;
    private final int TYPE_DES = 3;
    private final int TYPE_IMG = 4;

    /**
     * Holds the single in-flight store request so getData and onDestroy can cancel it.
     */
    private Protocol protocol;
    /**
     * Created on the main thread, so runnables posted to it from request callbacks run where views
     * may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_store_detail);

        Intent intent = getIntent();
        if (intent != null) {
            sid = intent.getStringExtra("store_id");
        }
        // With no store id there is nothing to request, so an error toast is shown and the
        // activity finishes before any view is wired.
        if (TextUtils.isEmpty(sid)) {
            TogetherCommon.showToast(activityContext, getResources().getString(R.string.error), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // initView must run before getData, because convertData, reached from the callback, calls
        // notifyDataSetChanged on the adapter created there.
        initView();

        getData();
    }

    /**
     * Rebuilds the row lists from storeDetailBean, which must already be set, in a fixed order:
     * header, an optional shop row, the tab row, then every description or every image. For
     * example, with a user id present, description mode and three descriptions, itemType becomes
     * 0, 2, 1, 3, 3, 3.
     */
    private void convertData() {
        itemData.clear();
        itemType.clear();

        itemType.add(TYPE_HEADER);
        itemData.add(storeDetailBean);

        // The shop row carries only the user id string, which getStoreView later passes on as the
        // user_id extra.
        if (!StringUtils.isEmpty(storeDetailBean.userid)) {
            itemType.add(TYPE_STORE);
            itemData.add(storeDetailBean.userid);
        }

        // The tab row needs no data, so a bare Object fills its slot and keeps both lists the same
        // length.
        itemType.add(TYPE_BUTTON);
        itemData.add(new Object());

        if (button_type == BUTTON_DES) {
            for (StoreDetailBean.StoreDesBean bean : storeDetailBean.ds) {
                itemType.add(TYPE_DES);
                itemData.add(bean);
            }
        } else {
            for (StoreDetailBean.StoreImgBean bean : storeDetailBean.ius) {
                itemType.add(TYPE_IMG);
                itemData.add(bean);
            }
        }
        // Notifying only after both lists are complete keeps getCount and getItemViewType
        // consistent for the list's next layout.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a progress indicator and starts the store request; any earlier request is cancelled
     * first, so only one request's callback is expected at a time.
     */
    private void getData() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getStoreDetail(App.app, sid);
        protocol.startTrans(new OnJsonProtocolResult(StoreDetailBean.class) {
            @Override
            public void onResult(final Bean result) {
                // The callback may arrive off the main thread, so work is posted to handler;
                // isDestroy is checked inside the runnable because the activity may close between
                // the post and the run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // The cast matches the StoreDetailBean class handed to
                            // OnJsonProtocolResult above.
                            storeDetailBean = (StoreDetailBean) result;
                            convertData();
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
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            // Debug builds fall back to sample data instead of closing
                            if (Logger.DEBUG) {
                                initData();
                            } else {
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills a new record with fixed values: an image address, name, id, per-person price 100,
     * verified flag 1 and a location, plus two phone entries, three descriptions numbered 1 to 3
     * in po and three image entries, then builds the rows from it.
     */
    private void initData() {
        storeDetailBean = new StoreDetailBean();
        storeDetailBean.iu = "http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
        storeDetailBean.n = "测试店铺";
        storeDetailBean.id = "5";
        storeDetailBean.pc = 100;
        storeDetailBean.ve = 1;
        storeDetailBean.lo = "上海浦东机场第三方就垃圾收电费了";


        StoreDetailBean.StoreTelBean bean1 = new StoreDetailBean.StoreTelBean();
        bean1.te = "12345555";

        StoreDetailBean.StoreTelBean bean2 = new StoreDetailBean.StoreTelBean();
        bean2.te = "12345555";

        storeDetailBean.tes.add(bean1);
        storeDetailBean.tes.add(bean2);

        for (int i = 0; i < 3; i++) {
            StoreDetailBean.StoreDesBean bean = new StoreDetailBean.StoreDesBean();
            bean.po = i + 1;
            bean.d = "测试描述水淀粉及案例可使肌肤龙卡及收费了氨基酸理发了开始放假哎会计师法拉克是减肥了卡机啥地方了看见爱咖啡";
            storeDetailBean.ds.add(bean);
        }

        for (int i = 0; i < 3; i++) {
            StoreDetailBean.StoreImgBean bean = new StoreDetailBean.StoreImgBean();
            bean.iu = "http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
            storeDetailBean.ius.add(bean);
        }

        convertData();
    }

    /**
     * Looks up the two bottom text buttons, the list and the back view, registers the activity as
     * click listener for upload_store, consult and back, and attaches an adapter that reads the
     * parallel row lists.
     */
    private void initView() {
        uploadStore = (TextView) findViewById(R.id.upload_store);
        uploadStore.setOnClickListener(this);
        consult = (TextView) findViewById(R.id.consult);
        consult.setOnClickListener(this);
        list = (ListView) findViewById(R.id.list);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return itemData.size();
            }

            @Override
            public int getViewTypeCount() {
                // ListView requires every view type to lie between 0 and this count minus 1; the
                // five row kinds 0 to 4 fill that range exactly.
                return 5;
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public Object getItem(int position) {
                return itemData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // ListView only hands back a convertView of the same view type, so each builder
                // finds on a recycled row the holder or wiring it set up itself.
                switch (getItemViewType(position)) {
                    case TYPE_BUTTON:
                        view = getButtonView(convertView, getItem(position));
                        break;
                    case TYPE_HEADER:
                        view = getHeaderView(convertView, getItem(position));
                        break;
                    case TYPE_DES:
                        view = getDesView(convertView, getItem(position));
                        break;
                    case TYPE_IMG:
                        view = getImageView(convertView, getItem(position));
                        break;
                    case TYPE_STORE:
                        view = getStoreView(convertView, getItem(position));
                        break;
                }
                return view;
            }
        };
        list.setAdapter(adapter);
    }

    /**
     * Inflates a fresh row on each call rather than reusing convertView; a tap opens ShopActivity
     * with the row's user id as the user_id extra.
     */
    private View getStoreView(View convertView, final Object item) {
        View view = View.inflate(App.app, R.layout.v_store_hasshop, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activityContext, ShopActivity.class).putExtra("user_id", item.toString()));
            }
        });
        return view;
    }

    /**
     * Sizes the image once per inflated row and keeps it in a holder tag, then binds the entry's
     * image address on every call.
     */
    private View getImageView(View convertView, final Object item) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_store_detial_img, null);
            holder = new ImageViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            // The image spans the screen width less 30dp with a 664 by 384 shape: on a 1080-pixel
            // screen where 30dp is 90 pixels, width is 990 and height 990 / 664 * 384 = 572 after
            // truncation.
            int iWidth = Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 30.0F);
            int iHeight = (int) (iWidth / 664f * 384);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, iHeight);
            holder.img.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        try {
            StoreDetailBean.StoreImgBean bean = (StoreDetailBean.StoreImgBean) item;
            // An empty address clears the drawable, so a recycled row does not keep showing the
            // previous entry's image.
            if (TextUtils.isEmpty(bean.iu)) {
                holder.img.setImageDrawable(null);
            } else {
                GlideUtil.loadImageView(this, bean.iu, holder.img);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Reuses the holder from a recycled row and sets the description text d from the entry.
     */
    private View getDesView(View convertView, Object item) {
        DesViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_store_detail_des, null);
            holder = new DesViewHolder();
            holder.desTextView = (TextView) convertView.findViewById(R.id.des);
            convertView.setTag(holder);
        } else {
            holder = (DesViewHolder) convertView.getTag();
        }

        try {
            StoreDetailBean.StoreDesBean bean = (StoreDetailBean.StoreDesBean) item;
            holder.desTextView.setText(bean.d);
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Wires the tab listeners only when the row is first inflated; the closures capture that row's
     * own labels and bars, and a recycled tab row keeps them. Each click sets the mode, rebuilds
     * the rows, then shows its own label and bar in the selected color while dimming the other
     * label and hiding its bar.
     */
    private View getButtonView(View convertView, Object item) {
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_store_button, null);

            final View desView = convertView.findViewById(R.id.button_des);
            final TextView desText = (TextView) convertView.findViewById(R.id.text_des);
            final TextView barDText = (TextView) convertView.findViewById(R.id.bar_des);
            // Both colors are read once per inflation and shared by the two click handlers.
            final int selectColor = getResources().getColor(R.color.text_e25251);
            final int normalColor = getResources().getColor(R.color.text_959595);
            final View imgView = convertView.findViewById(R.id.button_img);
            final TextView imgText = (TextView) convertView.findViewById(R.id.img_text);
            final TextView barITexxt = (TextView) convertView.findViewById(R.id.bar_img);

            desView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button_type = BUTTON_DES;
                    convertData();
                    desText.setTextColor(selectColor);
                    barDText.setVisibility(View.VISIBLE);
                    barDText.setTextColor(selectColor);
                    imgText.setTextColor(normalColor);
                    barITexxt.setVisibility(View.GONE);
                }
            });

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button_type = BUTTON_IMG;
                    convertData();
                    imgText.setTextColor(selectColor);
                    barITexxt.setVisibility(View.VISIBLE);
                    barITexxt.setTextColor(selectColor);
                    desText.setTextColor(normalColor);
                    barDText.setVisibility(View.GONE);
                }
            });
        }
        return convertView;
    }

    /**
     * Binds the whole record to the header row, hiding each optional part when its field is empty
     * or off.
     */
    private View getHeaderView(View convertView, Object item) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_store_detail_header, null);
            holder = new HeaderViewHolder();
            holder.headerImg = (ImageView) convertView.findViewById(R.id.store_img);
            // Full screen width with a 720 by 530 shape: a 1080-pixel width gives 1080 / 720 * 530
            // = 795 pixels of height.
            int iWidth = Device.getInstance(App.app).getDeviceWidth();
            int iHeight = (int) (iWidth / 720f * 530);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, iHeight);
            holder.headerImg.setLayoutParams(lp);
            holder.storeTitle = (TextView) convertView.findViewById(R.id.store_name);
            holder.iconVerify = convertView.findViewById(R.id.verify);
            holder.perPrice = (TextView) convertView.findViewById(R.id.per_price);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.addressView = convertView.findViewById(R.id.action_address);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.address);
            holder.phoneTextView = (TextView) convertView.findViewById(R.id.telphone);
            holder.phoneView = convertView.findViewById(R.id.action_telephone);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        try {
            final StoreDetailBean bean = (StoreDetailBean) item;
            // Without an image address a fixed no-picture resource shows; otherwise the address is
            // loaded through GlideUtil, which is also given default_img.
            if (TextUtils.isEmpty(bean.iu)) {
                holder.headerImg.setImageResource(R.mipmap.shop_have_no_pic);
            } else {
                GlideUtil.loadImageView(this, bean.iu, holder.headerImg, R.mipmap.default_img);
            }

            holder.storeTitle.setText(bean.n);

            // The per-person price shows only when positive; pc 100 gives the text "100元/人均".
            if (bean.pc > 0) {
                holder.perPrice.setVisibility(View.VISIBLE);
                holder.perPrice.setText(bean.pc + "元/人均");
            } else {
                holder.perPrice.setVisibility(View.GONE);
            }

            // The verified badge shows only when ve is exactly 1; any other value hides it.
            if (bean.ve == 1) {
                holder.iconVerify.setVisibility(View.VISIBLE);
            } else {
                holder.iconVerify.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(bean.bs)) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(bean.bs);
            }

            // With no phone entries the row is hidden and its listener removed, so a recycled
            // header cannot open a dialog for an earlier record.
            if (bean.tes.isEmpty()) {
                holder.phoneView.setVisibility(View.GONE);
                holder.phoneView.setOnClickListener(null);
            } else {
                holder.phoneView.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                // Each number is followed by a space, so entries "a" and "b" give "a b " with a
                // trailing space.
                for (StoreDetailBean.StoreTelBean storeTelBean : bean.tes) {
                    builder.append(storeTelBean.te + " ");
                }
                holder.phoneTextView.setText(builder);
                holder.phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChoiceDialog(bean.tes);
                    }
                });
            }

            if (TextUtils.isEmpty(bean.lo)) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressTextView.setText(bean.lo);
                // A long press copies the location text to the clipboard and shows a toast;
                // returning false reports the long press as not consumed.
                holder.addressView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, bean.lo));
                        TogetherCommon.showToast(activityContext, "已复制", Toast.LENGTH_SHORT);
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Copies each entry's te into an array in list order, so the index of the tapped dialog item
     * maps straight back to the number passed to telephone.
     */
    private void showChoiceDialog(final ArrayList<StoreDetailBean.StoreTelBean> tes) {
        final String[] menuItem = new String[tes.size()];
        for (int i = 0; i < tes.size(); i++) {
            menuItem[i] = tes.get(i).te;
        }
        new AlertDialog.Builder(activityContext)
                .setTitle("")
                .setItems(menuItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        telephone(menuItem[which]);
                    }
                })
                .show();
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, with the number
     * appended as given after the tel: scheme.
     */
    private void telephone(String s) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
        startActivity(intent);
    }

    /**
     * back closes the activity, and consult opens the same phone picker as the header's phone row,
     * using the loaded record's entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.consult:
                showChoiceDialog(storeDetailBean.tes);
                break;
        }
    }

    /**
     * Holders are kept as view tags so recycled rows skip repeated findViewById lookups.
     */
    private static class DesViewHolder {
        private TextView desTextView;
    }

    private static class HeaderViewHolder {
        private ImageView headerImg;
        private TextView storeTitle;
        private View iconVerify;
        private TextView perPrice;
        private TextView time;
        private TextView addressTextView;
        private TextView phoneTextView;
        private View addressView;
        private View phoneView;
    }

    private class ImageViewHolder {
        private ImageView img;
    }

    /**
     * Cancels the pending request and removes every pending post, so no callback touches views
     * after destruction, then empties the row lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        itemType.clear();
        itemData.clear();
    }
}

/*
 * Lets the user edit up to five store photos and save them as one list. onCreate copies the
 * store's existing photo URLs into the five imgUrls slots, and initView sets up five indicator
 * dots plus a ViewPager of five SelectShopPhotoFragment pages, each told its position as "index".
 * setIndex records the target slot and opens the picture chooser. onGetPicture then resizes and
 * uploads the picture, and on success writes the returned URL into bean.ius and imgUrls at the
 * slot captured when the upload started. onClick posts every non-empty URL for bean.id and closes
 * the screen when the server reports errcode "0".
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class EditShopPicActivity extends SelecteImageActivity implements View.OnClickListener {

    /**
     * Store details read from the launching intent; its ius list is updated as uploads finish, and
     * its id identifies the store when saving.
     */
    private StoreDetailBean bean;

    @ViewInject(id = R.id.navigation_container)
    private LinearLayout containerView;

    @ViewInject(id = R.id.viewPager)
    private ViewPager titleViewPager;
    private MyPagerAdapter adapter;
    /**
     * Selected page, kept by onPageSelected; getItem reads it to mark the first dot focused while
     * page 0 is current.
     */
    int currentPosition = 0;
    /**
     * Holds only the most recently created page fragment, because each getItem call overwrites it.
     */
    private SelectShopPhotoFragment fragment;

    /**
     * Five slots, one per page; unused slots hold an empty string and are left out of the saved
     * list.
     */
    private String[] imgUrls;

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    /**
     * The index must be set before the chooser returns a picture, because uploadImage captures it
     * when the upload begins.
     */
    public void setIndex(int index) {
        this.index = index;
        showChoseDialog();
    }

    public int getIndex() {
        return index;
    }

    public StoreDetailBean getBean() {
        return bean;
    }

    public void setBean(StoreDetailBean bean) {
        this.bean = bean;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_shop_pic);

        // The extra must be present, since bean.ius is read straight away.
        bean = (StoreDetailBean) getIntent().getSerializableExtra("bean");
        // For example, ius with two entries gives [u0, u1, "", "", ""].
        imgUrls = new String[5];
        for (int i = 0; i < 5; i++) {
            if (i < bean.ius.size()) {
                imgUrls[i] = bean.ius.get(i).iu;
            } else {
                imgUrls[i] = "";
            }
        }

        initView();
    }


    /**
     * Reuses existing indicator children and inflates any that are missing, so exactly five dots
     * are visible, then attaches a new adapter. It runs again after each upload to rebuild the
     * pages.
     */
    private void initView() {
        int i = 0;
        for (i = 0; i < 5; i++) {
            if (i < containerView.getChildCount()) {
                containerView.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                containerView.addView(indicatoreView);
            }
        }
        // Hides children beyond the fifth; with seven children, i = 7 hides child 6, i = 6 hides
        // child 5, and the loop stops at 5.
        for (i = containerView.getChildCount(); i > 5; i--) {
            containerView.getChildAt(i - 1).setVisibility(View.GONE);
        }

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        titleViewPager.setAdapter(adapter);
        titleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                   @Override
                                                   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                   }

                                                   @Override
                                                   public void onPageScrollStateChanged(int state) {

                                                   }

                                                   @Override
                                                   public void onPageSelected(int position) {
                                                       // Gives the dot at the selected position the focus
                                                       // drawable and every other dot the normal one.
                                                       currentPosition = position;

                                                       for (int i = 0; i < containerView.getChildCount(); i++) {

                                                           if (i == position) {
                                                               ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image))
                                                                       .setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                                                           } else {
                                                               ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image))
                                                                       .setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));
                                                           }


                                                       }
                                                   }
                                               }

        );
    }

    /**
     * Always reports five pages, one per photo slot.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            // Each new page receives its position under "index", so the fragment knows which slot
            // it edits.
            fragment = new SelectShopPhotoFragment();
            if (currentPosition == 0) {
                ((ImageView) containerView.getChildAt(0).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_navigation_point_focus));
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            fragment.setArguments(bundle);
            return fragment;
        }


    }


    @Override
    public void onClick(View v) {
        comment();
    }

    Protocol protocol;

    /**
     * Cancels any earlier save still running, then builds a bracketed list of quoted URLs; imgUrls
     * [a, "", b, "", ""] yields ["a","b"], and all-empty slots yield [].
     */
    private void comment() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        String imgStr = "[";
        for (int i = 0; i < imgUrls.length; i++) {
            if (!StringUtils.isEmpty(imgUrls[i])) {
                imgStr += "\"" + imgUrls[i] + "\",";
            }
        }

        // Drop the trailing comma only when at least one url was appended
        if (imgStr.endsWith(",")) {
            imgStr = imgStr.substring(0, imgStr.length() - 1);
        }
        imgStr = imgStr + "]";

        Logger.d("imgStr", "imgStr:" + imgStr);


        protocol = TogetherWebAPI.updataStore2(App.app, bean.id, imgStr);
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean o) {
                // Results are posted to the main-thread handler, and the isDestroy check skips UI
                // work once the activity is gone.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        DamaiBaseBean bean = (DamaiBaseBean) o;
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        // Only errcode "0" sets result 1 and closes; any other code just shows the
                        // server message and keeps the screen open.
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
                        // A failed save closes the screen as well, after the error toast.
                        finish();
                    }
                });
            }
        });
    }


    /**
     * One entry per distinct file path, so picking the same file again reuses its entry.
     */
    private ArrayList<UploadImageBean> imgs = new ArrayList<UploadImageBean>();

    /**
     * Slot for the next uploaded picture, set through setIndex.
     */
    private int index = 0;

    @Override
    protected void onGetPicture(String path) {
        super.onGetPicture(path);
        BitmapTools.resizeRecipePic(path);
        // Resizes the picked path, then uploads tempClipPath from the parent class rather than the
        // path argument.
        uploadImage(tempClipPath);
    }

    Handler handler = new Handler();
    /**
     * Becomes true after any failed upload and is passed to every later upload call; nothing here
     * resets it.
     */
    private boolean isReconnect = false;

    /**
     * Looks up an entry for the file (the last match wins) or creates one, marks it 1 while
     * uploading, and cancels that entry's previous request before sending a new one. On success it
     * is marked 2, on failure 3.
     */
    private void uploadImage(final String data) {

        UploadImageBean uploadImageBean = null;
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
        uploadImageBean.protocol = TogetherWebAPI.uploadImage(App.app, data, 3, isReconnect);
        final UploadImageBean finalUploadImageBean = uploadImageBean;
        // Captured now so that a setIndex call made before the upload finishes cannot redirect
        // this result.
        final int uploadIndex = index;
        uploadImageBean.protocol.startTrans(new OnJsonProtocolResult(UploadImageBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        finalUploadImageBean.iu = ((UploadImageBean) o).iu;
                        finalUploadImageBean.uploadState = 2;

                        // The slot is the index captured when the upload started. If
                        // the slot is past the list, the url is appended instead. For example, ius
                        // of size 2 with index 4 adds it as the third entry.
                        if (uploadIndex < bean.ius.size()) {
                            bean.ius.get(uploadIndex).iu = finalUploadImageBean.iu;
                        } else {
                            StoreDetailBean.StoreImgBean imgBean = new StoreDetailBean.StoreImgBean();
                            imgBean.iu = finalUploadImageBean.iu;
                            bean.ius.add(imgBean);
                        }

                        imgUrls[uploadIndex] = finalUploadImageBean.iu;
                        // Rebuilds indicators and adapter with the new URL, then shows the page
                        // that was just filled.
                        initView();
                        titleViewPager.setCurrentItem(uploadIndex);
                    }
                });

            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failure only marks the entry and sets the reconnect flag; no message
                        // is shown.
                        finalUploadImageBean.uploadState = 3;
                        isReconnect = true;
                    }
                });
            }
        });
    }
}

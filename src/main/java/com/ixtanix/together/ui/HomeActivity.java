/*
 * Hosts the app's main screen: a tab bar switches among six fragments kept in one array, a
 * floating send button opens an upload menu, and overlays show a home ad, a store ad, a help
 * picture and a QQ share panel. onCreate inflates the layout and wires the widgets first, then
 * starts a 30-second button-spin timer, a one-shot location fix, a worker thread that fetches ads
 * and starts LoopService, a version check and a push-message receiver. It also fetches the user
 * detail when someone is logged in. Network results arrive through OnJsonProtocolResult callbacks
 * and are mostly posted to handler before they touch views. Static widget fields and isForeground
 * expose the latest instance's state to other classes.
 */
package com.ixtanix.together.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.AdBeans;
import com.ixtanix.together.bean.HomeAdBean;
import com.ixtanix.together.bean.HomeStoreADBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.bean.VersionBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.ChosenFragment;
import com.ixtanix.together.new_ui.CreateRecipeNewActivity;
import com.ixtanix.together.new_ui.HomeChoseFragment;
import com.ixtanix.together.new_ui.HomeHelpFragment;
import com.ixtanix.together.new_ui.HomeLoginFragment;
import com.ixtanix.together.new_ui.HomeUserFragment;
import com.ixtanix.together.new_ui.NewHomeActivity;
import com.ixtanix.together.respository.ADRespository;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.LoopService;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.Rotate3dAnimation;
import com.ixtanix.together.util.ShakeListenerUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.Utils;
import com.ixtanix.together.widget.ClubShareWidget;
import com.ixtanix.together.widget.HomeADWidget;
import com.ixtanix.together.widget.HomeStoreADWidget;
import com.ixtanix.together.widget.SelectTypeWidget;
import com.ixtanix.together.widget.SetInformationWidget;
import com.ixtanix.together.widget.TabBarWidget;
import com.ixtanix.together.widget.UploadReplayWidget;
import com.ixtanix.together.widget.UploadWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class HomeActivity extends SelecteImageActivity {
    /**
     * Full-screen ad overlay; showHomeAd fills and shows it, and adrunnable hides it four seconds
     * later.
     */
    private HomeADWidget homeADWidget;
    //图片store首页广告
    private HomeStoreADWidget lay_home_store_ad;
    /**
     * Created in requestLocation; its own listener stops it after the first location arrives.
     */
    private LocationClient mLocationClient;
    /**
     * Built and started at the very end of initEV's worker thread, after the ad requests have been
     * issued.
     */
    private Intent loopIntent;
    private String TAG = HomeActivity.class.getSimpleName();
    private TabBarWidget tabBarWidget;
    /**
     * Static so other classes can reach the upload menu; each initUI overwrites it with this
     * instance's widget.
     */
    public static UploadWidget wUpload;
    public static SetInformationWidget setInformationWidget;
    public static SelectTypeWidget typeWidget;
    /**
     * Slots follow the tabs: 0 recipes, 1 find/help, 2 group, 3 user, 4 HomeChoseFragment, 5
     * login. showFragment fills null slots, so setting a slot to null forces a fresh fragment on
     * the next switch.
     */
    private BaseFragment[] fragments = new BaseFragment[6];
    private int currentIndex = 0;
    /**
     * The find tab shows this overlay on its first visit, while the helper's first-in-help flag is
     * still set.
     */
    @ViewInject(id = R.id.help_view)
    public static ImageView help_view;
    private int helpIndex = 0;
    /**
     * Set only by onNewIntent from the "intent" extra: 0 selects the group tab and 1 the find tab.
     * It is still -1 while onCreate runs.
     */
    int intentWhere = -1;
    /**
     * Holds getVersion's pending request so a new call can cancel it first.
     */
    private Protocol protocol;
    /**
     * Holds getUserInfo's pending request, kept apart from protocol.
     */
    private Protocol userProtocol;
    public   ImageButton img_btn;
    /**
     * Message code for the delayed spin that resetTime posts to mHandler.
     */
    public final int SHOW_ANNIMATION = 101;
    /**
     * Set when the spin timer fires while img_btn is hidden. The recipe, find and group tab
     * handlers then spin the button at once, clear the flag and restart the timer.
     */
    private boolean canStartAnnimation = false;
    public boolean isRotation = false;

    /**
     * Created with the activity on the main thread, so posts run on the UI thread; callbacks and
     * worker threads use it to reach views.
     */
    private Handler handler = new Handler();
    /**
     * Used only to post adrunnable, which hides the home ad.
     */
    Handler adhandler = new Handler();

    /**
     * 自定制的分享控件
     */
    public static ClubShareWidget shareWidget;
    /**
     * QQ SDK instance used by shareToQQ.
     */
    private Tencent mTencent;
    /**
     * Reply-upload overlay; the back key closes it before anything else happens.
     */
    public UploadReplayWidget uploadReplay;
    /**
     * Accelerometer listener; it is registered in onResume and unregistered in exitApp and
     * onDestroy.
     */
    private ShakeListenerUtils shakeUtils;
    private SensorManager mSensorManager;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press.
     */
    private long mExitTime;
    /**
     * True from onResume until onPause; onPause and onDestroy set it false.
     */
    public static boolean isForeground = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI looks up its widgets by id.
        setContentView(R.layout.a_home);
        App.isRunning = true;
        shakeUtils = new ShakeListenerUtils(this);
        App.app.helper.setFirstBoot(false);

        setNotification();

        // initUI has to run before initEV, because the ad thread may post showHomeAd, which needs
        // homeADWidget to be set.
        initUI();

        // Starts the 30-second cycle that spins the send button.
        resetTime();
        requestLocation();
        initEV();
        getVersion();
        registerMessageReceiver();
        // The detail request uses the stored user id, so it is only made for a logged-in user.
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            getUserInfo();
        }

    }

    private void setNotification() {
    }

    /**
     * Compares dotted version strings part by part as integers and pads the shorter one with
     * zeros; it returns -1, 0 or 1. Example: "1.2.10" against "1.2.9" gives 1 because 10 > 9, and
     * "1.2" against "1.2.0" gives 0. A part that is not a number makes parseInt throw
     * NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * This method keeps its request in its own field, so starting it again cancels only its own
     * pending request and never the one started by getVersion.
     */
    private void getUserInfo() {
        if (userProtocol != null) {
            userProtocol.cancel();
            userProtocol = null;
        }
        userProtocol = TogetherWebAPI.getUserDetail(
                App.app, UserInfoInstance.getInstance(App.app).getId());

        userProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(Bean o) {
                // Saves the fs and gz values from the detail into UserInfoInstance; a failed cast
                // or save is only logged.
                try {
                    UserDetailBean bean = (UserDetailBean) o;
                    UserInfoInstance.getInstance(App.app).saveUserFollows(App.app, bean.fs);
                    UserInfoInstance.getInstance(App.app).saveGZ(App.app, bean.gz);
                } catch (Exception e) {
                    Logger.w(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {


                        } else {

                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error toast is shown only while the activity is still alive.
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        intentWhere = getIntent().getIntExtra("intent", -1);
        // Only the values 0 and 1 switch tabs; any other value, including the -1 default, leaves
        // the current tab.
        if (intentWhere == 0) {
            tabBarWidget.groupButtonClick();
            getMissionCurrent(findViewById(R.id.root));
        } else if (intentWhere == 1) {
            tabBarWidget.findButtonClick();
            getMissionCurrent(findViewById(R.id.root));
        }
    }

    /**
     * Fetches the server's version info on each call and cancels any pending version request
     * first.
     */
    private void getVersion() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getversions(App.app);
        protocol.startTrans(new OnJsonProtocolResult(VersionBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VersionBean bean = (VersionBean) o;
                        Logger.d("version", "version:" + bean.url + "local" + Utils.getVerCodeName(activityContext).split("\\.").length);
                        // A dialog appears only when the installed version is below bean.code. Its
                        // last argument is "1" when the installed version is also below
                        // bean.minversion, and "0" otherwise. Example: installed 2.1 with code 2.3
                        // and minversion 2.0 gives "0"; with minversion 2.2 it gives "1".
                        if (compareVersion(Utils.getVerCodeName(activityContext), bean.code) < 0) {
                            if (compareVersion(Utils.getVerCodeName(activityContext), bean.minversion) < 0) {
                                Utils.showNoticeDialog(activityContext, bean.url, bean.code, "1");
                            } else {
                                Utils.showNoticeDialog(activityContext, bean.url, bean.code, "0");
                            }
                        }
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
     * Runs on a worker thread so the long sleep does not block the UI; view work is posted to
     * handler, and the network calls return through callbacks.
     */
    private void initEV() {
        new Thread() {
            @Override
            public void run() {

                // An ad passed in the starting intent that already has a local image path is shown
                // directly. Otherwise the ad is fetched from the server.
                if (getIntent().getSerializableExtra("homeAd") != null && !StringUtils.isEmpty(((HomeAdBean)
                        getIntent().getSerializableExtra("homeAd")).localUrl)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showHomeAd((HomeAdBean) getIntent().getSerializableExtra("homeAd"));
                        }
                    });
                } else {
                    loadHomeAd();
                }

                try {
                    // Waits 3 s in debug builds and 60 s otherwise before fetching the splash ads.
                    if (Logger.DEBUG) {
                        Thread.sleep(3000);
                    } else {
                        Thread.sleep(60000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadAd();


                // The store ad is requested only when no show time is stored or FormatNum's gap
                // count from it is above 2, and only while isHaseFStore is false.
                if (StringUtils.isEmpty(App.app.helper.getshowTime()) || FormatNum.getGapCount(App.app.helper.getshowTime(), FormatNum.getSystemData()) > 2) {
                    //每显示一次间隔2天
                    //判断没有f
                    if (!UserInfoInstance.getInstance(App.app).isHaseFStore()) {
                        getStoreAD();
                    }

                }

                // LoopService is started last, from the worker thread, after every ad request
                // above has been issued.
                loopIntent = new Intent(App.app, LoopService.class);
                startService(loopIntent);
            }
        }.start();
    }

    private void getStoreAD() {
        // A fresh request on each call, not cancelled by anything here; failures are only logged.
        TogetherWebAPI.storeADHome(App.app).startTrans(new OnJsonProtocolResult(HomeStoreADBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HomeStoreADBean adBeans = (HomeStoreADBean) o;
                        // An empty list shows nothing. If any entry has f == 1, the flag is saved,
                        // and that suppresses the store ad now and in every later initEV check.
                        if (adBeans.list.size() > 0) {
                            for (UserSimpleBean userSimpleBean : adBeans.list) {
                                if (userSimpleBean.f == 1) {
                                    UserInfoInstance.getInstance(App.app).saveUserHasFStore(true);
                                }

                            }
                            if (!UserInfoInstance.getInstance(App.app).isHaseFStore()) {
                                showHomeStoreAd(adBeans);
                            }

                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }

    private void showHomeStoreAd(HomeStoreADBean adBeans) {
        lay_home_store_ad.showView();
        // Stores today's date through the helper before the widget is filled.
        App.app.helper.setHomeStoreShowTime(FormatNum.getSystemData());

        lay_home_store_ad.setInfo(activityContext, adBeans);
    }

    /**
     * The bean comes back from adHome, and its image is then loaded on the UI thread.
     */
    private void loadHomeAd() {
        TogetherWebAPI.adHome(App.app).startTrans(new OnJsonProtocolResult(HomeAdBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final HomeAdBean adBeans = (HomeAdBean) o;
                        // Downloads the ad image as a bitmap, writes it to local storage and keeps
                        // that path in localUrl. showHomeAd then decodes the picture from the
                        // path. If the download fails, nothing is shown.
                        Glide.with(App.app).load(adBeans.imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Bitmap bitmap = resource;
                                String localUrl = MakeImages.saveImage1("aaa", bitmap);
                                adBeans.localUrl = localUrl;
                                Logger.d("adUrl:", "home:" + adBeans.localUrl);
                                showHomeAd(adBeans);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });


                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }

    private void showHomeAd(HomeAdBean adBeans) {
        // The ad shows only when more than 7,200,000 ms (two hours) have passed since the stored
        // show time. Example: last shown 3 hours ago gives 10,800,000 ms, so it shows; 1 hour ago
        // gives 3,600,000 ms, so it is skipped.
        if (Long.valueOf(FormatNum.getSystemTimemillisecond()) - App.app.helper.getADshowTime() > 7200000) {
            homeADWidget.show();
            Logger.d("adUrl:", "show:" + adBeans.localUrl);
            Bitmap bm = BitmapFactory.decodeFile(adBeans.localUrl, null);
            homeADWidget.getView().setImageBitmap(bm);
            homeADWidget.setActivity(activityContext, adBeans.imgUrl, adBeans.linkUrl);
            // Storing the current time here starts the next two-hour window.
            App.app.helper.setHomeADShowTime(Long.valueOf(FormatNum.getSystemTimemillisecond()));
            // Hides the overlay 4000 ms after it appears.
            adhandler.postDelayed(adrunnable, 4000);
        }
    }

    Runnable adrunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the overlay only if it exists and is still visible.
            if (homeADWidget != null && homeADWidget.getVisibility() == View.VISIBLE) {
                homeADWidget.hide();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes uploadReplay if it is open; otherwise it goes to exitApp. Returning
        // true stops the default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploadReplay.getVisibility() == View.VISIBLE) {
                uploadReplay.setVisibility(View.GONE);
            } else {
                exitApp();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 退出程序
     */
    protected void exitApp() {
        // Needs two back presses within 2000 ms. Example: presses at 0 ms and 1500 ms exit; at 0
        // ms and 2500 ms the second press only shows the toast again and restarts the window.
        // Because mExitTime starts at 0, the first press always shows the toast.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(activityContext, "再次点击返回退出一块烘焙", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // mSensorManager is set in onResume, which has run before key events reach the
            // activity.
            mSensorManager.unregisterListener(shakeUtils);
            App.isRunning = false;
            finish();
            System.gc();
            // Ends the whole process, not only this activity.
            System.exit(0);
        }
    }

    /**
     * Saves every splash ad to ADRespository. It then pre-downloads, at original size, the image
     * of the first ad that is non-null, unexpired and effective. The loop stops at that ad even
     * when it has no image URL.
     */
    private void loadAd() {
        TogetherWebAPI.getAd(App.app).startTrans(new OnJsonProtocolResult(AdBeans.class) {
            @Override
            public void onResult(Bean o) {
                AdBeans adBeans = (AdBeans) o;
                ADRespository.getInstance(App.app).saveSplashes(adBeans.ads);
                for (AdBeans.AdBean ad : adBeans.ads) {
                    if (ad == null || ad.isExpire() || !ad.isEffect()) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(ad.iu)) {
                        Glide.with(activityContext).load(ad.iu).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    }
                    break;
                }
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (tabBarWidget != null) {
            // The tab bar is refreshed each time the screen comes back.
            tabBarWidget.refresh();
        }
        // The accelerometer listener is registered on every resume at normal delay;
        // ShakeListenerUtils handles the readings.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(shakeUtils, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Asks the Baidu SDK for a location with GPS on, bd09ll coordinates and a 1000 ms scan
     * interval. The listener caches latitude, longitude and city in LocationMgr and then stops the
     * client, so the repeating scan ends after the first result.
     */
    private void requestLocation() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(activityContext);
        // 注册监听
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LocationMgr.LocationCacheBean bean = new LocationMgr.LocationCacheBean();
                bean.lat = bdLocation.getLatitude();
                bean.lon = bdLocation.getLongitude();
                bean.name = bdLocation.getCity();
                LocationMgr.getInstance().saveCache(bean);
                mLocationClient.stop();
            }
        });
        // 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        // 开启定位
        mLocationClient.start();
    }

    /**
     * Looks up and wires every widget, hides all overlays, and shows the first fragment; it relies
     * on setContentView having run.
     */
    private void initUI() {
        lay_home_store_ad = (HomeStoreADWidget) findViewById(R.id.home_store_ad);
        lay_home_store_ad.setVisibility(View.GONE);
        tabBarWidget = (TabBarWidget) findViewById(R.id.tab_bar);
        tabBarWidget.refresh();

        // Each tab maps to a fragment index: recipe 0, find 1, group 2, mine 3, upload 4, login 5.
        // After the switch, img_btn is visible only when tabBarWidget.getCurrent() is true.
        tabBarWidget.setOnTabBarButtonClickListener(
                new TabBarWidget.OnTabBarButtonClickListener() {
                    @Override
                    public void onRecipeButtonClick() {
                        showFragment(0);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                        // Plays a spin that the timer skipped while the button was hidden, then
                        // restarts the 30-second cycle.
                        if (canStartAnnimation) {
                            resetTime();
                            applyRotation(0, 360);
                            canStartAnnimation = false;
                        }
                    }

                    @Override
                    public void onFindButtonClick() {
                        // The help picture covers the screen until it is tapped, and the tap
                        // clears the flag so it never shows again.
                        if (App.app.helper.isFirstInHelp()) {
                            help_view.setBackgroundResource(R.mipmap.help_pic_help);
                            help_view.setVisibility(View.VISIBLE);
                            help_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    help_view.setVisibility(View.GONE);
                                    App.app.helper.setFirstInHelp(false);
                                }
                            });
                        }
                        showFragment(1);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                        if (canStartAnnimation) {
                            applyRotation(0, 360);
                            canStartAnnimation = false;
                            resetTime();
                        }
                    }

                    @Override
                    public void onUploadButtonClick() {
                        showFragment(4);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGroupButtonClick() {
                        if (App.app.helper.isFirstIn()) {
                        }
                        showFragment(2);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                        if (canStartAnnimation) {
                            resetTime();
                            applyRotation(0, 360);
                            canStartAnnimation = false;
                        }
                    }

                    @Override
                    public void onMineButtonClick() {
                        img_btn.setVisibility(View.GONE);
                        // After a first login, slot 3 is cleared so showFragment builds a new user
                        // fragment instead of reusing the old one.
                        if (App.isFirstLogin) {
                            fragments[3] = null;
                            App.isFirstLogin = false;
                        }
                        showFragment(3);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoginButtonClick() {
                        showFragment(5);
                        if (tabBarWidget.getCurrent())
                            img_btn.setVisibility(View.VISIBLE);
                        else
                            img_btn.setVisibility(View.GONE);
                    }
                }
        );


        wUpload = (UploadWidget) findViewById(R.id.upload);
        wUpload.setVisibility(View.GONE);
        // Each upload choice closes the menu. For a logged-out user it calls onLoginClick with the
        // need-login text instead of opening an editor.
        wUpload.setOnUploadClickListener(new UploadWidget.OnUploadClickListener() {
            @Override
            public void uploadDish() {
                wUpload.setVisibility(View.GONE);
                if (UserInfoInstance.getInstance(App.app).hasLogin())
                    startActivity(new Intent(activityContext, CreateDishActivity.class));
                else onLoginClick(getResources().getString(R.string.need_login));
            }

            @Override
            public void uploadRecipe() {
                wUpload.setVisibility(View.GONE);
                if (UserInfoInstance.getInstance(App.app).hasLogin())
                    startActivity(new Intent(activityContext, CreateRecipeNewActivity.class));
                else onLoginClick(getResources().getString(R.string.need_login));
            }

            @Override
            public void uploadFeed() {
                wUpload.setVisibility(View.GONE);
                // The feed type passed here is 0; the help choice passes 1 and the gang choice
                // passes 3.
                if (UserInfoInstance.getInstance(App.app).hasLogin())
                jumpToUploadFeed(0);
                else onLoginClick(getResources().getString(R.string.need_login));
            }

            @Override
            public void uploadHelp() {
                wUpload.setVisibility(View.GONE);
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    jumpToUploadFeed(1);
                }
                else onLoginClick(getResources().getString(R.string.need_login));
            }

            @Override
            public void uploadGang() {
                wUpload.setVisibility(View.GONE);
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    jumpToUploadFeed(3);
                }
                else onLoginClick(getResources().getString(R.string.need_login));
            }


        });
        img_btn = (ImageButton) findViewById(R.id.btn_send_feed);
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The send button only opens the upload menu; each choice then checks the login
               // itself.
               wUpload.setVisibility(View.VISIBLE);

            }
        });
        uploadReplay = (UploadReplayWidget) findViewById(R.id.upload_replay);
        uploadReplay.setVisibility(View.GONE);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        shareWidget = (ClubShareWidget) findViewById(R.id.share_widget);
        // When the share panel reports a result, its callback runs shareToQQ.
        shareWidget.setActivity(HomeActivity.this, 1 ,new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareToQQ();
            }
        });
        shareWidget.setVisibility(View.GONE);

        setInformationWidget = (SetInformationWidget) findViewById(R.id.set_information);
        setInformationWidget.setVisibility(View.GONE);
        typeWidget = (SelectTypeWidget) findViewById(R.id.select_type);
        typeWidget.setVisibility(View.GONE);

        // intentWhere is still -1 when onCreate calls this, so the first fragment shown is index
        // 4.
        if (intentWhere == 0) {
            showFragment(2);
        } else if (intentWhere == -1) {
            showFragment(4);
        }
        homeADWidget = (HomeADWidget) findViewById(R.id.home_ad);
        homeADWidget.setVisibility(View.GONE);
    }

    /**
     * Spins img_btn once about its center with Rotate3dAnimation, over 1000 ms and accelerating.
     * Before layout, getWidth and getHeight are 0, which would put the center at the corner.
     */
    private void applyRotation(float start, float end) {

        float centerX = img_btn.getWidth() / 2.0f;
        float centerY = img_btn.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(1000);
        rotation.setInterpolator(new AccelerateInterpolator());
        img_btn.startAnimation(rotation);

    }

    /**
     * Removes any pending spin message before posting a new one 30,000 ms later, so repeated calls
     * never stack timers.
     */
    public void resetTime() {
        mHandler.removeMessages(SHOW_ANNIMATION);
        Message msg = mHandler.obtainMessage(SHOW_ANNIMATION);
        mHandler.sendMessageDelayed(msg, 30 * 1000);
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // If the button is visible, it spins now and the next spin is scheduled. If it is
                // hidden, canStartAnnimation is set and the cycle stops until a tab handler
                // restarts it.
                case SHOW_ANNIMATION:
                    if (img_btn.getVisibility() == View.VISIBLE) {
                        resetTime();
                        applyRotation(0, 360);
                        canStartAnnimation = false;
                    } else {
                        canStartAnnimation = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 显示社群
     */
    public void showInformation() {
        // Switches to the group tab and then calls showInformation on slot 2, which showFragment
        // fills with a NewHomeActivity. The slot must already be filled for the cast and call to
        // succeed.
        tabBarWidget.groupButtonClick();
        ((NewHomeActivity) fragments[2]).showInformation();
    }


    /**
     * Listener passed to the QQ share; completion, error and cancel are all ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 分享
     */
    private void shareToQQ() {
        // The share content comes from the static ChosenFragment.bean, which must be set before
        // the share panel is used. The title starts with the user's name when someone is logged
        // in.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (UserInfoInstance.getInstance(App.app).hasLogin())
            params.putString("title", UserInfoInstance.getInstance(App.app).getN() + "邀请你一起学习" + ChosenFragment.bean.title + " " + ChosenFragment.bean.content);
        else
            params.putString("title", "我邀请你一起学习" + ChosenFragment.bean.title + " " + ChosenFragment.bean.content);
        params.putString("summary", ChosenFragment.bean.subContent);
        params.putString("targetUrl", "http://m.recipes.example/beginer/cook?id=" + ChosenFragment.bean.id);
        params.putString("imageUrl", ChosenFragment.bean.cover);
        params.putString("appName", "一块烘焙");
        mTencent.shareToQQ(HomeActivity.this, params, new BaseUiListener());
    }

    /**
     * 跳转到UploadFeedActivity
     */
    public void jumpToUploadFeed(int type) {
        // The feed_type extra carries the type chosen in the upload menu (0, 1 or 3).
        Intent intent = new Intent(App.app, UploadFeedActivity.class);
        intent.putExtra("feed_type", type);
        startActivity(intent);
    }

    /**
     * Handles all six slots in one transaction. Each slot is matched to a fragment already
     * attached under its class simple name; if none is found, a new fragment is created and added
     * to fragment_container under that tag. The selected index is shown and told through
     * showFragment, and every other slot is hidden.
     */
    private void showFragment(final int index) {
        try {
            currentIndex = index;
            // 开始事务
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                BaseFragment fragment = null;
                try {
                    // While a slot is still null, fragments[i].getClass() throws. The exception is
                    // logged and the slot counts as having no attached fragment.
                    fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragments[i].getClass().getSimpleName());
                } catch (Exception e) {
                    Logger.w(e);
                }

                if (fragment == null) {
                    if (i == 0) {
                        fragments[0] = new HomeRecipeFragment();
                    } else if (i == 1) {
                        fragments[1] = new HomeHelpFragment();
                    } else if (i == 2) {
                        fragments[2] = new NewHomeActivity();
                    } else if (i == 3) {
                        fragments[3] = new HomeUserFragment();
                    } else if (i == 5) {
                        fragments[5] = new HomeLoginFragment();
                    } else if (i == 4) {
                        fragments[4] = new HomeChoseFragment();
                    }
                    fragment = fragments[i];
                    // When a slot was cleared to force a rebuild, the fragment still attached
                    // under the same tag is removed in the same transaction, so two fragments
                    // never share the tag.
                    Fragment old = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
                    if (old != null) {
                        transaction.remove(old);
                    }
                    transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
                } else {
                    // Reuses the fragment the manager already holds, for example one restored
                    // after recreation, so it is not added a second time.
                    fragments[i] = fragment;
                }

                if (i == index) {
                    transaction.show(fragment);
                    fragment.showFragment();
                } else {
                    transaction.hide(fragment);
                }
            }

            // commit throws once the activity's state has been saved, for example when a tab
            // switch arrives after onSaveInstanceState, so the transaction is committed allowing
            // state loss, accepting that it can be lost on restore.
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure during the switch is only logged, and the screen keeps its current
            // fragments.
            Logger.w(e);
        }
    }

    /**
     * A logged-in user gets a rebuilt user fragment because slot 3 is cleared first; otherwise the
     * login fragment at index 5 is shown.
     */
    public void refreshHomeMine() {
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            fragments[3] = null;
            showFragment(3);
        } else {
            showFragment(5);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the sensor registration from onResume and the receiver registration from
        // onCreate.
        mSensorManager.unregisterListener(shakeUtils);
        isForeground = false;
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On a push-message broadcast, waits one second on a new thread and then refreshes the
            // tab bar on the UI thread.
            if(MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
                if (tabBarWidget != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabBarWidget.refresh();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    }

    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.ixtanix.together.JPush.MESSAGE_RECEIVED_ACTION";
    /**
     * Called once from onCreate; the receiver listens only for MESSAGE_RECEIVED_ACTION and stays
     * registered until onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
}

/*
 * Splash screen shown at launch. It starts a beacon service when a Bluetooth adapter exists and
 * the app setting allows it, and it always starts the home data service. If the activity is not
 * the root of its task it finishes right away. Otherwise it fetches the home ad in the background,
 * saves that ad's image locally, and shows a stored splash ad read only from Glide's cache. Going
 * home happens after a five-second countdown, on the skip button, on an ad tap, or at once when no
 * usable ad or image exists. On the first launch it stores start flags and asks the launcher for a
 * shortcut.
 */
package com.ixtanix.together.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.beacon.IbeaconService;
import com.ixtanix.together.bean.AdBeans;
import com.ixtanix.together.bean.HomeAdBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.ADRespository;
import com.ixtanix.together.service.HomeDataService;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.util.SharePersistent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private TextView countDown;
    private ImageView imageSplash;
    private AdBeans.AdBean splashAd;
    private View defaultView;
    private CountDownTimer timer;
    /**
     * Filled in asynchronously by loadHomeAd; it may still be null when jumpToHome passes it to
     * the home screen.
     */
    private HomeAdBean adBeans;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter!=null && App.app.helper.isOpenBluetooth()){
            startService(new Intent(MainActivity.this,IbeaconService.class));
        }
        if(ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){}
        // Started before the task-root check, so it runs even when this activity finishes at once.
        Intent intent = new Intent(MainActivity.this, HomeDataService.class);
        startService(intent);
        try{
            // When the activity is not the root of its task, it finishes without fetching ads or
            // showing a splash.
            if(!isTaskRoot()) {
                finish();
                return;
            }
        }catch (Exception e){
            Logger.w(e);
        }
        loadHomeAd();
        initView();
        showSplash();
        // An empty stored value means the app has not started before; the value is written
        // straight away, so this block runs once per install.
        boolean isFirst= TextUtils.isEmpty(SharePersistent.getInstance().getString(App.app,"first_start"));
        if(isFirst){
            SharePersistent.getInstance().saveString(App.app,"first_start","first");
            SharePersistent.getInstance().saveBoolean(App.app,"push_switch",true);
            // A shortcut is requested only when neither launcher provider reports one titled with
            // the app name.
            if(!hasInstallShortcut()){
                addShortcut();
            }
        }
    }

    private void loadHomeAd(){
        // The result is not awaited: the splash goes on, and the ad is attached only if it arrives
        // before jumpToHome runs.
        TogetherWebAPI.adHome(App.app).startTrans(new OnJsonProtocolResult(HomeAdBean.class) {
            @Override
            public void onResult(Bean result) {
                adBeans = (HomeAdBean) result;
                // Downloads the ad image as a bitmap and saves it through MakeImages; the saved
                // path is stored in localUrl for the home screen.
                Glide.with(App.app).load(adBeans.imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        String adUrl = MakeImages.saveImage1("" + adBeans.imgUrl, resource);
                        adBeans.localUrl = adUrl;
                        Logger.d("adUrl:", "home:" + adBeans.localUrl);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }


    /**
     * Looks in the favorites table of two launcher settings providers for a row titled with the
     * app name. The second provider is asked only when the first gives no cursor or no rows. Any
     * exception is logged and the result is false.
     */
    private boolean hasInstallShortcut() {
        boolean hasInstall = false;
        try {
            final String AUTHORITY_1 = "com.android.launcher.settings";
            final String AUTHORITY_2 = "com.android.launcher2.settings";

            Uri CONTENT_URI_1 = Uri.parse("content://" + AUTHORITY_1 + "/favorites?notify=true");
            Uri CONTENT_URI_2 = Uri.parse("content://" + AUTHORITY_2 + "/favorites?notify=true");

            Cursor cursor = getContentResolver().query(CONTENT_URI_1, new String[]{"_id", "title", "iconResource"}, "title=?", new String[]{getString(R.string.app_name)}, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                cursor = getContentResolver().query(CONTENT_URI_2, new String[]{"_id", "title", "iconResource"}, "title=?", new String[]{getString(R.string.app_name)}, null);
            }

            // Each branch closes the cursor it holds, whether or not a matching row was found.
            if ((cursor != null) && cursor.getCount() > 0) {
                hasInstall = true;
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return hasInstall;
    }

    /**
     * Broadcasts the launcher install-shortcut intent. The shortcut launches this activity as the
     * launcher's main entry, with the app name and launcher icon, and duplicate set to false.
     */
    private void addShortcut() {
        Intent shortcutIntent = new Intent(MainActivity.this, MainActivity.class);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        i.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(App.app, R.mipmap.ic_launcher);
        i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        i.putExtra("duplicate", false);
        i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(i);
    }


    private void initView(){
        defaultView=findViewById(R.id.default_view);
        findViewById(R.id.jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches go home, so a first boot and a later launch behave the same.
                if(App.app.helper.isFirstBoot()){
                    jumpToHome();
                }else{
                    jumpToHome();
                }

            }
        });
        countDown=(TextView)findViewById(R.id.count_to_home);
        imageSplash=(ImageView)findViewById(R.id.image_splash);
        imageSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only once an ad with a non-empty jump target is shown. Home is
                // started first, then URLJumpHelper opens the ad's target.
                if(splashAd!=null && !TextUtils.isEmpty(splashAd.ju)){
                    if(App.app.helper.isFirstBoot()){
                        jumpToHome();
                    }else{
                        jumpToHome();
                    }
                    URLJumpHelper.jump(activityContext, splashAd.ju, "");
                }
            }
        });
        // Counts down 5000 ms in 1000 ms ticks and shows whole seconds by integer division, e.g.
        // 3980 ms shows "3". It is started only once the splash image is displayed.
        timer=new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDown.setText(millisUntilFinished/1000+"");
            }

            @Override
            public void onFinish() {
                countDown.setText("0");
                if(App.app.helper.isFirstBoot()){
                    jumpToHome();
                }else{
                    jumpToHome();
                }
            }
        };
    }



    /**
     * The timer is cancelled first so onFinish cannot start a second navigation. Without a stored
     * local city the city picker opens; otherwise the home screen opens with the home ad. The
     * splash always finishes.
     */
    private void jumpToHome(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        String localCityId=LocalCityHelper.getLocalCityId(App.app);
        if(TextUtils.isEmpty(localCityId)){
            Intent intent =new Intent(activityContext,ChoseLocalCityActivity.class);
            startActivity(intent);
        }else{
            Intent intent =new Intent(activityContext,HomeActivity.class);
            intent.putExtra("homeAd", adBeans);
            startActivity(intent);
        }
        finish();
    }

    private void jumpToLink(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        Intent intent=new Intent(activityContext,LinkPageActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Used only when no splash ad is chosen yet; any exception is logged, and the screen is left
     * as it is.
     */
    private void showSplash(){
        try{
            if(splashAd == null){
                ArrayList<AdBeans.AdBean> adBeans= ADRespository.getInstance(App.app).getSplashes();
                if (adBeans != null && !adBeans.isEmpty()) {
                    for(AdBeans.AdBean ad:adBeans){
                        if(ad!=null){
                            // Only the first non-null ad is looked at. If it is expired or not in
                            // effect, the splash goes home and every stored splash ad is cleared
                            // without checking later entries.
                            if(!ad.isExpire() && ad.isEffect()){
                                splashAd=ad;
                                break;
                            }else{
                                if(App.app.helper.isFirstBoot()){
                                    jumpToHome();
                                }else{
                                    jumpToHome();
                                }
                                ADRespository.getInstance(App.app).clearSplashAd();
                                return;
                            }
                        }
                    }
                }else{
                    if(App.app.helper.isFirstBoot()){
                        jumpToHome();
                    }else{
                        jumpToHome();
                    }
                    return;
                }
                // If every entry was null, nothing is shown and the timer is not started, so only
                // the skip button leads on.
                if(splashAd == null){
                    return;
                }
                if(!TextUtils.isEmpty(splashAd.iu)){
                    // Loads through NetworkDisablingLoader, so an image that is not already cached
                    // fails and goes home instead of waiting on the network.
                    Glide.with(activityContext)
                            .using(new NetworkDisablingLoader())
                            .load(splashAd.iu)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    if(App.app.helper.isFirstBoot()){
                                        jumpToHome();
                                    }else{
                                        jumpToHome();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The countdown starts only when the image is on screen, so
                                    // the five seconds cover the visible ad.
                                    if(timer!=null){
                                        timer.start();
                                    }
                                    return false;
                                }
                            })
                            .into(imageSplash);
                }else{
                    // An ad without an image URL cannot be shown, so the splash goes home at once.
                    if(App.app.helper.isFirstBoot()){
                        jumpToHome();
                    }else{
                        jumpToHome();
                    }
                }

            }
        }catch (Exception e){
            Logger.w(e);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from starting the home screen after the splash is gone.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }


    // Serves images only from Glide's cache; any network fetch fails.
    class NetworkDisablingLoader implements StreamModelLoader<String> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public String getId() {
                    // The model URL string is the cache key, so a match needs an entry stored
                    // under the same URL.
                    return model;
                }

                @Override
                public void cancel() {
                    //no-op
                }

                @Override
                public void cleanup() {
                    //no-op
                }

                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // Thrown for every request that reaches the fetcher, so only images Glide can
                    // serve from its cache are ever shown.
                    throw new IOException("Forced Glide network failure");
                }
            };
        }
    }
}

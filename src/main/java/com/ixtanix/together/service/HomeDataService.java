/*
 * Fetches the featured home from the server, and if its no differs from the stored one, saves it
 * as the new home and downloads its cover and each list image into local files. Each finished
 * download writes its file path back into the repository's new home. A 2-second poll on mHandler
 * then waits until every path is filled, sends a local broadcast with isNew set and stops the
 * service. When the fetched no matches the stored home, the service stops without downloading
 * anything.
 */
package com.ixtanix.together.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.ChosenHomeRepository;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.user.UserInfoInstance;

public class HomeDataService extends Service {
    /**
     * The request in flight; requestData cancels and replaces it so only one fetch runs at a time.
     */
    private Protocol protocol;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("homeData", "service_start");
        // The fetch starts from onCreate, so it runs once per service instance; starting the
        // service again while it is alive does not fetch again.
        requestData();

    }

    private void requestData() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.beginerCook(App.app, "0");
        protocol.startTrans(new OnJsonProtocolResult(ChosenBean.class) {
            @Override
            public void onResult(Bean o) {
                // Posting to handler moves the work onto the looper of the thread that created the
                // service, which is where Glide's into() calls must be made.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ChosenBean b = (ChosenBean) o;
                            ChosenBean old = ChosenHomeRepository.getInstance(App.app).getChosenHome();
                            // No stored home, or a differing `no`, means the server has a
                            // different home than the stored one. An equal `no` means nothing
                            // needs downloading, so the service stops at once.
                            if (old == null || b.no != old.no) {
                                // new
                                ChosenHomeRepository.getInstance(App.app).saveNewChoseHome((ChosenBean) o);
                                // The cover is stored under no followed by "cover"; the callback
                                // reads the new home back from the repository, sets locaImg and
                                // saves it again, so the path lands in the copy that the 101 check
                                // reads.
                                Glide.with(App.app).load(b.cover).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        ChosenBean newChosenHome = ChosenHomeRepository.getInstance(App.app).getNewChosenHome();
                                        String s = MakeImages.saveImage1(newChosenHome.no + "cover", resource);
                                        newChosenHome.locaImg = s;
                                        ChosenHomeRepository.getInstance(App.app).saveNewChoseHome(newChosenHome);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });
                                for (int i = 0; i < b.list.size(); i++) {
                                    // A final copy of the index lets the callback write into the
                                    // matching entry of the stored list, which has the same order
                                    // as b.list because that list was just saved.
                                    final int position = i;
                                    Glide.with(App.app).load(b.list.get(i).img).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            ChosenBean newChosenHome = ChosenHomeRepository.getInstance(App.app).getNewChosenHome();
                                            // Item files are named from no plus the current time
                                            // in milliseconds, not from the index.
                                            String s = MakeImages.saveImage1(newChosenHome.no + System.currentTimeMillis() + "", resource);
                                            newChosenHome.list.get(position).localImg = s;
                                            ChosenHomeRepository.getInstance(App.app).saveNewChoseHome(newChosenHome);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                        }
                                    });
                                }
                                // Starts the 2-second poll; the service stays alive until that
                                // poll sees every image path.
                                resetTime();
                            } else {
                                // current
                                stopSelf();
                            }

                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });

            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the fixed login-expired server message triggers a logout; other
                        // errors are not acted on here.
                        if ("登录失效,请重新登录".equals(e.getMessage())) {
                            UserInfoInstance.getInstance(App.app).logout();
                        }
                    }
                });
            }
        });
    }

    /**
     * Created while the service is constructed, so it runs on that thread's looper; only what 101
     * is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    ChosenBean currentHome = ChosenHomeRepository.getInstance(App.app).getNewChosenHome();
                    // The poll succeeds only when the new home exists, its cover path is set and
                    // every list item has a local path. Example: cover saved and 2 of 3 items
                    // saved leaves item 3 empty, so resetTime schedules another check in 2000 ms;
                    // once item 3 is saved the next check broadcasts and stops.
                    if (currentHome != null && !StringUtils.isEmpty(currentHome.locaImg)) {
                        for (int i = 0; i < currentHome.list.size(); i++) {

                            if (StringUtils.isEmpty(currentHome.list.get(i).localImg)) {
                                resetTime();
                                return;
                            }
                        }
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app for this action see isNew true.
                        Intent i = new Intent("android.intent.action.CART_BROADCAST");
                        i.putExtra("isNew", true);
                        LocalBroadcastManager.getInstance(HomeDataService.this).sendBroadcast(i);
                        stopSelf();
                    } else {
                        resetTime();

                    }
                    break;
            }
        }
    };


    private void resetTime() {

        // Removing pending 101 messages first keeps at most one check queued, however often
        // resetTime is called.
        mHandler.removeMessages(101);
        Message msg = mHandler.obtainMessage(101);
        mHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("homeData", "service_stop");
    }
}

package com.ixtanix.together;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ddtapp.treyo.afinal.FinalActivity;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.MissionBean;
import com.ixtanix.together.bean.MissionCurrentListBean;
import com.ixtanix.together.dialog.MissionPopUpWindow;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.LoginActivity;

import java.io.File;

/**
 * Base of the app's screens: @ViewInject fields are filled by FinalActivity once the content view
 * is set; adds the sign-in prompt, the mission pop-up and temp files for pictures.
 */
public class BaseActivity extends FinalActivity {

    protected Activity activityContext = this;

    /** Set once the screen is destroyed; network answers that arrive later are dropped. */
    public boolean isDestroy;

    /** The file a picture being picked or cropped is written to. */
    protected String tempClipPath;

    private static int clipCount;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setActionBarStyle();
    }

    /** Screens with their own tool bar content set it here, once the content view is set. */
    protected void setActionBarStyle() {
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    /** A new file path in the app's cache for a picture. */
    public String getTempClipPath() {
        File dir = new File(getExternalCacheDir(), "clip");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + (clipCount++) + ".jpg").getAbsolutePath();
    }

    /** Tells a guest why and opens the sign-in screen. */
    public void onLoginClick(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Asks for the user's current missions and pops up the first news over root: a mission just
     * opened, else one whose daily limit is reached, else one just done.
     */
    public void getMissionCurrent(final View root) {
        TogetherWebAPI.getMissionCurrent(App.app).startTrans(new OnJsonProtocolResult(MissionCurrentListBean.class) {
            @Override
            public void onResult(final Bean b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMission(root, (MissionCurrentListBean) b);
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }

    /** Reports a share of the given type ("recipe" or "other"), then shows the missions it moved. */
    public void getMissionShare(final View root, String type) {
        TogetherWebAPI.sendMissionShare(App.app, type).startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean b) {
                getMissionCurrent(root);
            }

            @Override
            public void onException(Exception e) {
                Logger.w(e);
            }
        });
    }

    private void showMission(View root, MissionCurrentListBean bean) {
        MissionBean mission;
        int mode;
        if (!bean.first.isEmpty()) {
            mission = bean.first.get(0);
            mode = 0;
        } else if (!bean.limit.isEmpty()) {
            mission = bean.limit.get(0);
            mode = 1;
        } else if (!bean.done.isEmpty()) {
            mission = bean.done.get(0);
            mode = 2;
        } else {
            return;
        }
        if (isDestroy || root == null) {
            return;
        }
        new MissionPopUpWindow(activityContext, mission, mode).showAtLocation(root, Gravity.CENTER, 0, 0);
    }
}

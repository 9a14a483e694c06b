package com.ixtanix.together.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.util.eventbus.LoginTypeEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts this screen with its answer. A granted sign-in goes to the login screens as a
 * LoginTypeEvent(LOGIN_BY_WEIXIN) carrying the answer; a share made is reported as the share
 * mission of what the share screen marked (App.shareView, App.shareType). The screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXHelper.getAppID(this));
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginTypeEvent event = new LoginTypeEvent(LoginTypeEvent.LOGIN_BY_WEIXIN);
            event.setLoginAuth((SendAuth.Resp) resp);
            EventBus.getDefault().post(event);
        } else if (resp instanceof SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && App.shareView != null && App.shareView.getContext() instanceof BaseActivity) {
            ((BaseActivity) App.shareView.getContext()).getMissionShare(App.shareView, App.shareType);
        }
    }
}

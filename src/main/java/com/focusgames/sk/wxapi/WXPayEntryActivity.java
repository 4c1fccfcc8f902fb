package com.focusgames.sk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fz.gamesdk.extend.FZExtendSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay result to <applicationId>.wxapi.WXPayEntryActivity; the result goes on to
 * the SDK, whose pay result screen waits for it.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, FZExtendSDK.getInstance().getWxAppid(this));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        FZExtendSDK.getInstance().sendMsgWxPayResult(this, resp);
        finish();
    }
}

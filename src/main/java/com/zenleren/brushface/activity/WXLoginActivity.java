/*
 * Login screen offering phone login or WeChat login through the Umeng share SDK. The WeChat
 * authorization result goes to a WechatLoginListener, whose success callback closes this screen.
 * The activity-result, saved-state and destroy overrides pass those events on to UMShareAPI so the
 * authorization can complete and its resources are released.
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenleren.brushface.R;
import com.zenleren.brushface.listener.WechatLoginListener;
import com.zenleren.brushface.util.AppManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXLoginActivity extends BaseActivity{

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_login;
    }

    @Override
    public void initView() {
        titleView.setText("登录");
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void initData() {

    }

    /**
     * The View parameter fits a click handler bound from the layout.
     */
    public void doWXLogin(View view) {
        startWechatLogin();
    }

    public void doPhoneLogin(View view) {
        startActivity(new Intent(this, PhoneLoginActivity.class));
    }

    private void startWechatLogin(){
        WechatLoginListener wechatLoginListener = new WechatLoginListener(this);
        wechatLoginListener.setLoginCallback(new WechatLoginListener.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                finish();
            }
        });
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, wechatLoginListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the SDK can deliver the WeChat authorization to the listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}

/*
 * Application class that installs multidex in attachBaseContext, registers the WeChat app id and
 * secret with Umeng in an instance initializer that runs when the object is constructed, and in
 * onCreate stores the static instance and configures Umeng analytics.
 */
package com.zenleren.brushface.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.zenleren.brushface.util.Constants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class FaceApplication extends Application {
    public static FaceApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes outside the main dex can be loaded.
        MultiDex.install(this);
    }

    //微信
    {
        PlatformConfig.setWeixin(Constants.WX_APP_ID, Constants.WX_APP_SECRET);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAnalytics();
    }

    private void initAnalytics() {
        UMConfigure.init(this, 1, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(true);
        // Turns off Umeng's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

}

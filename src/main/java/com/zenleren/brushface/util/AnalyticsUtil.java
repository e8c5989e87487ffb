/*
 * Forwards lifecycle and page events to Umeng's MobclickAgent, naming a page by the simple class
 * name of the Context passed in, so each activity class counts as one page.
 */
package com.zenleren.brushface.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtil {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(Context context) {
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
    }

    public static void onPageEnd(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
    }
}

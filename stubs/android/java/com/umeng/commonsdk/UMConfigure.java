// Stand-in for UMeng's common SDK (not served): init keeps the application context for ContextUtil.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
        ContextUtil.setContext(context);
    }
}

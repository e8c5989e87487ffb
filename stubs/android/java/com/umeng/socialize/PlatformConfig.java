// Stand-in for UMeng share (not served): platform keys; nothing uses them here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}

/*
 * Gathers app-wide constants: the server root, three key strings, and the WeChat values that
 * WeChatShare reads. BASE_URL is resolved once, when the class initializes, so later changes to
 * the property are not seen.
 */
package com.zenleren.brushface.util;

public class Constants {

    // Shop server root; the system property brushface.baseUrl overrides it before the first request.
    public static final String BASE_URL = System.getProperty("brushface.baseUrl", "http://localhost:8090/");

    public static final String KEY_TOKEN = "token";
    public static final String KEY_UID = "uid";
    public static final String KEY_AVATAR = "avatar";

    // Placeholders: no WeChat app is registered for this build.
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WX_APP_SECRET = "";
}

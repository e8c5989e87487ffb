/*
 * Holds one IWXAPI for the process, registered with WX_APP_ID on first use, and turns a page path,
 * title and optional thumbnail into a mini-program message for it.
 */
package com.zenleren.brushface.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

// Shares a mini-program card to a WeChat chat.
public class WeChatShare {

    // The mini-program's original id (placeholder).
    private static final String MINI_PROGRAM_ID = "gh_000000000000";
    /**
     * Created by the first getInstance call; later calls ignore their context.
     */
    private static WeChatShare instance;
    private final IWXAPI api;

    private WeChatShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
    }

    public static synchronized WeChatShare getInstance(Context context) {
        if (instance == null) {
            // The application context is held, so the singleton keeps no activity alive.
            instance = new WeChatShare(context.getApplicationContext());
        }
        return instance;
    }

    public void shareMiniProgram(String path, String title, Bitmap thumb) {
        WXMiniProgramObject program = new WXMiniProgramObject();
        // Shown by WeChat versions without mini-program support.
        program.webpageUrl = Constants.BASE_URL;
        program.userName = MINI_PROGRAM_ID;
        program.path = path;
        WXMediaMessage message = new WXMediaMessage(program);
        message.title = title;
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The thumbnail goes as JPEG at quality 85; a null bitmap sends the card without one.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps the transaction tag distinct per request.
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        // The session scene sends to a chat, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}

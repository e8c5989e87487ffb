/*
 * Runs a WeChat login in three asynchronous steps. The social SDK hands its auth result to
 * onComplete, which takes out the access token and openid. requestUserInfo then fetches the user
 * profile from WeChat over OkHttp, and submitWechatLogin turns that profile into a JSON body and
 * posts it to the backend through Retrofit. On success the token, uid and avatar are stored with
 * SpUtils, ApiClient is told of the login and the optional LoginCallback fires. All steps share
 * one loading dialog, which is shown in onStart; each failure callback dismisses it and shows a
 * toast.
 */
package com.zenleren.brushface.listener;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WechatLoginListener implements UMAuthListener {
    private final Activity activity;
    /**
     * The dialog is created once in the constructor and reused for every callback of this
     * instance.
     */
    private final LoadingDialog loader;

    /**
     * This is the base of the profile request; requestUserInfo appends the token and openid to it
     * as query parameters.
     */
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo";
    /**
     * Optional. While it is null, a successful login only stores the session and shows a toast.
     * Set it before the backend reply arrives if it must be notified.
     */
    private LoginCallback loginCallback;

    public WechatLoginListener(Activity activity) {
        this.activity = activity;
        loader = LoadingDialog.create(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.e("WX", "onStart");
        loader.show();
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Log.e("WX", "onComplete");
        try {
            JSONObject object = new JSONObject(map);

            requestUserInfo(object.getString("access_token"), object.getString("openid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Log.e("WX", "onError");
        loader.dismiss();
        Toast.makeText(activity, "微信登录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        Log.e("WX", "onCancel");
        loader.dismiss();
        Toast.makeText(activity, "微信登录取消", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after the backend accepts the login and the session values have been stored.
     */
    public interface LoginCallback {
        void onLoginSuccess();
    }

    /**
     * Second step: trades the access token and openid for the profile JSON. A new OkHttpClient is
     * built on each call. The request runs asynchronously, so this method returns at once and the
     * result arrives in one of the callbacks below.
     */
    private void requestUserInfo(String accessToken, String openId) {
        String path = userInfoUrl + "?access_token=" + accessToken + "&openid=" + openId;

        new OkHttpClient.Builder().build()
                .newCall(new Request.Builder().url(path).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // OkHttp calls back on a worker thread; UI work must run on the main thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                Toast.makeText(activity, "微信登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        String json = response.body().string();
                        Log.e("WX", json);

                        submitWechatLogin(json);
                    }
                });
    }

    /**
     * Third step: maps WeChat's profile fields to the backend's names (nickname to nickName,
     * headimgurl to avatarUrl, sex to gender) and posts them through ApiService.wechatLogin. If
     * any field is missing, JSONException is thrown before the network call is made.
     */
    private void submitWechatLogin(String userJson) {

        try {
            JSONObject object = new JSONObject(userJson);

            JsonBodyBuilder builder = JsonBodyBuilder.getInstance(activity);
            builder.put("openid", object.getString("openid"));
            builder.put("unionid", object.getString("unionid"));
            builder.put("nickName", object.getString("nickname"));
            builder.put("avatarUrl", object.getString("headimgurl"));
            // sex is read as an int and wrapped, so the builder gets an Integer rather than a
            // String.
            builder.put("gender", Integer.valueOf(object.getInt("sex")));

            RequestBody body = builder.build();

            ApiService service = ApiClient.getInstance(activity).createService(ApiService.class);
            Call<BaseRes> call = service.wechatLogin(body);
            // On Android, Retrofit runs these callbacks on the main thread, so the dialog and
            // toast calls here need no runOnUiThread.
            call.enqueue(new Callback<BaseRes>() {
                @Override
                public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                    loader.dismiss();
                    // A null body, as with a non-2xx reply, skips both branches after the dialog
                    // is closed.
                    BaseRes res = response.body();
                    if (res != null) {
                        if (res.success) {
                            // The token, uid and avatar are stored before ApiClient.onLogin and
                            // the callback run.
                            SpUtils.saveString(activity, Constants.KEY_TOKEN, res.token);
                            SpUtils.saveInt(activity, Constants.KEY_UID, res.uid);
                            SpUtils.saveString(activity, Constants.KEY_AVATAR, res.avatar);
                            ApiClient.getInstance(activity).onLogin();
                            ToastUtil.show(activity, "微信登录成功");

                            if (loginCallback != null)
                                loginCallback.onLoginSuccess();

                        } else {
                            // When success is false, the server's own message is shown.
                            ToastUtil.show(activity, res.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRes> call, Throwable t) {
                    loader.dismiss();
                    ToastUtil.show(activity, "微信登录失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // An error payload from WeChat lacks the user fields; this runs on OkHttp's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loader.dismiss();
                    Toast.makeText(activity, "微信登录失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Replaces any earlier callback; passing null turns off the success notification.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
}

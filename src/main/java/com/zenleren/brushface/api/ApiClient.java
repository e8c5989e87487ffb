/*
 * Process-wide Retrofit client over OkHttp, with fixed timeouts and an interceptor that watches
 * every response for an expired login. The interceptor reads the JSON "code" field. On the first
 * 401 it sets expiredHandled and posts to a Handler, which clears the stored uid and token and
 * opens WXLoginActivity. onLogin lets the next expiry be reported again.
 */
package com.zenleren.brushface.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static ApiClient instance;
    public Retrofit retrofit;
    private static Context appContext;
    /**
     * Once this is set, later 401 responses from this client are not reported again until the
     * next login.
     */
    private boolean expiredHandled = false;

    // Clears the stored login and opens the login screen when the server answers 401
    private static Handler unauthorizedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Matches the code passed to sendEmptyMessage in the interceptor.
            if (msg.what == 401) {
                ToastUtil.show(appContext, "登录超时，请重新登录");
                // A uid of -1 and a null token are both skipped by JsonBodyBuilder, so later
                // requests go out without credentials.
                SpUtils.saveInt(appContext, Constants.KEY_UID, -1);
                SpUtils.saveString(appContext, Constants.KEY_TOKEN, null);
                Intent intent = new Intent(appContext, WXLoginActivity.class);
                // Needed because appContext may not be an Activity, and starting one from another
                // kind of context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    };

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ResponseInterceptor());
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        // The Gson converter turns JSON response bodies into the entity types named by ApiService.
        retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL).
                addConverterFactory(GsonConverterFactory.create()).client(client).build();
    }

    public static synchronized ApiClient getInstance(Context context) {
        // The context is replaced on every call, so the handler uses the one passed most recently;
        // the client itself is built only once.
        appContext = context;
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * A new login's own expiry is reported again.
     */
    public void onLogin() {
        expiredHandled = false;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    public class ResponseInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response res = chain.proceed(chain.request());
            // Peek so the original body stays readable for the converter
            String body = res.peekBody(1048576L).string();
            Log.e("response", body);
            try {
                JSONObject json = new JSONObject(body);
                // A body that is not JSON or has no "code" throws here; the catch below lets the
                // response pass through unchanged.
                int code = json.getInt("code");
                if (code == 401 && !expiredHandled) {
                    expiredHandled = true;
                    // The interceptor runs on an OkHttp thread, so the toast and activity start
                    // are handed to the handler's thread.
                    unauthorizedHandler.sendEmptyMessage(code);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }
    }
}

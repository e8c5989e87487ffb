/*
 * Checks the common request body and what happens when the server rejects a login. body stores a
 * token and uid, then builds a body through JsonBodyBuilder with a client value of its own, which
 * the builder overrides. expiredCall makes a direct service call with a token the server refuses.
 * The tests expect such a refusal to clear the stored login, show a toast and open the WeChat
 * login screen, and to do this only once until the next login.
 */
package com.zenleren.brushface;

import android.widget.EditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.PhoneLoginActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ApiTest extends ShopTestBase {

    /**
     * The caller's "ios" client is expected to be overwritten with "android".
     */
    private JsonObject body(String token, int uid) {
        SpUtils.saveString(app, Constants.KEY_TOKEN, token);
        SpUtils.saveInt(app, Constants.KEY_UID, uid);
        return new JsonParser().parse(JsonBodyBuilder.getInstance(app).put("client", "ios").put("page", 2).toJsonString()).getAsJsonObject();
    }

    private void expiredCall() throws Exception {
        SpUtils.saveString(app, Constants.KEY_TOKEN, "expired");
        ApiClient.getInstance(app).createService(ApiService.class).getAccount(JsonBodyBuilder.getInstance(app).build()).execute();
    }

    @Test
    public void anExpiredLoginIsClearedAndTheLoginScreenOpens() throws Exception {
        SpUtils.saveString(app, Constants.KEY_TOKEN, "expired");
        SpUtils.saveInt(app, Constants.KEY_UID, 5);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> SpUtils.getString(app, Constants.KEY_TOKEN, null) == null);
        // The uid is reset to -1 rather than removed.
        assertEquals(-1, SpUtils.getInt(app, Constants.KEY_UID, 0));
        assertEquals("登录超时，请重新登录", toast());
        assertEquals(WXLoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void bodiesCarryTokenAndUidOnlyWhenSetAndAlwaysTheAndroidClient() {
        // A null token with uid 0, or an empty token with uid -1, leaves both keys out of the
        // body.
        assertEquals(new JsonParser().parse("{client:'android',page:2}"), body(null, 0));
        assertEquals(new JsonParser().parse("{client:'android',page:2}"), body("", -1));
        assertEquals(new JsonParser().parse("{client:'android',page:2,token:'t',uid:7}"), body("t", 7));
    }

    @Test
    public void a401IsHandledOnceUntilTheNextLogin() throws Exception {
        // Two refused calls in a row must give exactly one toast and one login screen.
        expiredCall();
        expiredCall();
        // The handling is posted to the main thread, so the looper runs it before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(WXLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The refused token is no longer stored.
        assertFalse(SpUtils.getString(app, Constants.KEY_TOKEN, "").equals("expired"));
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        String mobile = newMobile();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        login.findViewById(R.id.get_verify).performClick();
        waitFor(() -> "验证码已发送，注意查收".equals(toast()));
        ((EditText) login.findViewById(R.id.edit_verify)).setText(server.smsCode(mobile));
        view(login.getWindow().getDecorView(), "登录").performClick();
        waitFor(login::isFinishing);
        // After a fresh phone login a refusal is handled again, so the once-only guard is reset by
        // logging in.
        expiredCall();
        ShadowLooper.idleMainLooper();
        assertEquals("登录超时，请重新登录", toast());
        assertEquals(WXLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

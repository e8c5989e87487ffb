/*
 * Tests the login screens: choosing phone login from WXLoginActivity, sending an SMS code with its
 * resend countdown, and logging in with the code the server issued. It also covers the input
 * checks that stop a login and WeChat login failing. A successful login is judged by the token and
 * uid saved through SpUtils and by both login screens finishing.
 */
package com.zenleren.brushface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleren.brushface.activity.PhoneLoginActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ShopTestBase {

    /**
     * Clicks the first shown TextView in the window whose text matches exactly. If no view
     * matches, nothing happens and no error is raised.
     */
    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search from view. A match is clicked and its performClick result is returned, so
     * a matching view without a click listener returns false and the search goes on among later
     * siblings. Because isShown also checks ancestors, nothing inside a hidden layout is clicked.
     */
    private static boolean click(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void phoneLoginSendsACodeCountsDownThenStoresTheLoginAndClosesTheLoginScreens() throws Exception {
        WXLoginActivity choose = start(WXLoginActivity.class);
        click(choose, "手机号登录");
        Intent next = started(choose);
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        PhoneLoginActivity screen = start(PhoneLoginActivity.class, next);
        String mobile = newMobile();
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(mobile);
        TextView getCode = screen.findViewById(R.id.get_verify);
        getCode.performClick();
        waitFor(() -> "验证码已发送，注意查收".equals(toast()));
        assertTrue(getCode.getText().toString().matches("\\d+s重新获取"));
        assertFalse(getCode.isClickable());
        // Running the main looper 60 seconds ahead ends the countdown, which re-enables the button
        // under the "重新获取" label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        ((EditText) screen.findViewById(R.id.edit_verify)).setText(server.smsCode(mobile));
        click(screen, "登录");
        waitFor(screen::isFinishing);
        String token = SpUtils.getString(app, Constants.KEY_TOKEN, null);
        // The stored uid must be the server's user for the stored token.
        assertEquals(server.uidOf(token), SpUtils.getInt(app, Constants.KEY_UID, 0));
        assertTrue(server.uidOf(token) > 0);
        // Login also finishes the WXLoginActivity that led here, not only the phone screen.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void phoneLoginRefusesAMissingOrWrongPhoneAMissingCodeAndAWrongCode() throws Exception {
        PhoneLoginActivity screen = start(PhoneLoginActivity.class);
        EditText phone = screen.findViewById(R.id.edit_phone), code = screen.findViewById(R.id.edit_verify);
        click(screen, "登录");
        assertEquals("手机号不能为空", toast());
        // Eleven digits starting with 12 are refused both for login and for requesting a code. The
        // code button keeps its label, so no countdown began.
        phone.setText("12000000000");
        click(screen, "登录");
        assertEquals("请输入正确的手机号", toast());
        screen.findViewById(R.id.get_verify).performClick();
        assertEquals("请输入正确的手机号", toast());
        assertEquals("获取验证码", ((TextView) screen.findViewById(R.id.get_verify)).getText().toString());
        phone.setText(newMobile());
        click(screen, "登录");
        assertEquals("请输入验证码", toast());
        // A well-formed but wrong code reaches the server, whose refusal is toasted. The screen
        // stays open and no token is saved.
        code.setText("000000");
        click(screen, "登录");
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(screen.isFinishing());
        assertNull(SpUtils.getString(app, Constants.KEY_TOKEN, null));
    }

    @Test
    public void wechatLoginOnAPhoneWithoutWechatShowsItsFailure() throws Exception {
        WXLoginActivity screen = start(WXLoginActivity.class);
        click(screen, "微信登录");
        // Idling runs the posted failure before the toast and the latest dialog are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("微信登录失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertNull(SpUtils.getString(app, Constants.KEY_TOKEN, null));
    }
}

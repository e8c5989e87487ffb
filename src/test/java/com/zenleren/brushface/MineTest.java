/*
 * Tests the mine tab for a logged-in user after sign/red_packet has been called. The nickname,
 * avatar and packet amounts must match the APIs the test reads itself. Its rows open the address
 * list and the packet records filtered by status, copy the service WeChat id, and log out.
 */
package com.zenleren.brushface;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenleren.brushface.activity.AddressActivity;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.PacketRecordActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.fragment.MineFragment;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineTest extends ShopTestBase {

    @Test
    public void mineShowsTheUserAndRedPacketsAndLeadsToAddressesServicePacketsAndLogout() throws Exception {
        String token = login();
        api("sign/red_packet", token, "{}");
        JsonObject account = api("user/account/get", token, "{}");
        // A first MainActivity opens the mine tab and is destroyed. Its requests are awaited and
        // their callbacks run on the main looper before the screen under test starts.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.tab_mine).performClick();
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        awaitRequests();
        ShadowLooper.idleMainLooper();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment));
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        TextView received = tab.findViewById(R.id.tv_have_get_amount), waiting = tab.findViewById(R.id.tv_no_get_amount);
        waitForText(main, api("my/info", token, "{}").get("nickname").getAsString());
        // The received line is the account's total_amount followed by " 元\n已领取红包金额".
        waitFor(() -> received.getText().toString().equals(account.get("total_amount").getAsString() + " 元\n已领取红包金额"));
        assertEquals("1 个\n待领取红包", waiting.getText().toString());
        waitFor(() -> ((ImageView) tab.findViewById(R.id.head_image)).getDrawable() != null);

        tab.findViewById(R.id.goAddress).performClick();
        assertEquals(AddressActivity.class.getName(), started(main).getComponent().getClassName());
        // The two amount views open PacketRecordActivity with status 1 for the received amount and
        // 0 for the waiting one.
        received.performClick();
        Intent records = started(main);
        assertEquals(PacketRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra("status", -1));
        waiting.performClick();
        assertEquals(0, started(main).getIntExtra("status", -1));

        tab.findViewById(R.id.rl_custom).performClick();
        // The service dialog's message carries the WeChat id, and its positive button copies
        // exactly that id to the clipboard.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("service_demo"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "客服微信号已复制".equals(toast()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service_demo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Confirming logout removes the token, sets the uid to -1 and starts WXLoginActivity.
        tab.findViewById(R.id.rl_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> SpUtils.getString(app, Constants.KEY_TOKEN, null) == null);
        assertEquals(-1, SpUtils.getInt(app, Constants.KEY_UID, 0));
        assertEquals(WXLoginActivity.class.getName(), started(main).getComponent().getClassName());
    }
}

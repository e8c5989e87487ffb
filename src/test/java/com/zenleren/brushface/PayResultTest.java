/*
 * Drives the WeChat pay entry screen with pay responses sent the way the OpenSDK delivers them,
 * and checks what the screen does with each one. The test first sets up a logged-in user's WeChat
 * Pay order through the server. It then starts the entry screen with a cancelled response, and
 * again with a successful one. For the successful case it checks that the screen shows the paid
 * state, amount and recommendations only after the server has marked the order paid, and that its
 * two buttons lead home or to that order.
 */
package com.zenleren.brushface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.OrderDetailActivity;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayResultTest extends ShopTestBase {

    /** The intent WeChat starts the pay entry with, sent through the OpenSDK's own message channel. */
    private Intent fromWechat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response fields go into the bundle first, and the token entry is added beside them
        // before the bundle is attached to the message arguments.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Constants.WX_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Under Robolectric, MMessageActV2.send only records the intent it starts; the recorded
        // intent is read back here so the test can start the entry activity with it itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void paidResultIsCheckedWithTheServerThenShowsAmountAndRecommendationsAndLeadsHomeOrToTheOrder() throws Exception {
        String token = login();
        // Orders one unit of SKU 211 as type 0 (WeChat Pay), then calls order/add_wx with the
        // order's id, which is looked up from order/details because order/add returns only the
        // number.
        String number = order(token, addAddress(token), 211, 0);
        api("order/add_wx", token, "{id:" + api("order/details", token, "{order_number:'" + number + "'}")
                .getAsJsonObject("order").get("id") + "}");

        // errCode -2 is the OpenSDK's user-cancel code; the screen must toast and finish.
        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class, fromWechat(-2));
        assertEquals("支付取消", toast());
        assertTrue(cancelled.isFinishing());

        WXPayEntryActivity result = start(WXPayEntryActivity.class, fromWechat(0));
        // The server has not yet confirmed payment, so the order button must start nothing here.
        view(result.getWindow().getDecorView(), "查看订单").performClick();
        assertNull(started(result));
        server.confirmPay(number);
        waitForText(result, "支付成功");
        assertEquals("订单金额：￥25.90", text(result.getWindow().getDecorView(), R.id.order_amount));
        // The recommendation list fills from a later request, so the test waits for a first item
        // rather than checking at once.
        waitFor(() -> ((RecyclerView) result.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        view(result.getWindow().getDecorView(), "返回首页").performClick();
        // started() consumes the recorded intent, so the next click's intent is read on its own
        // rather than this one again.
        assertEquals(MainActivity.class.getName(), started(result).getComponent().getClassName());
        view(result.getWindow().getDecorView(), "查看订单").performClick();
        Intent detail = started(result);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(number, detail.getStringExtra("orderNumber"));
    }
}

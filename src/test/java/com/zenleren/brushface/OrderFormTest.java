/*
 * Tests FillOrderActivity, opened with a one-SKU list and a pay type. It covers the product lines,
 * the red-packet deduction and total, and choosing an address through AddressActivity. It also
 * checks what submitting does, afterwards through the order and account APIs. Pay type 0 ends in a
 * WeChat Pay order, and pay type 1 opens HelpPayInfoActivity.
 */
package com.zenleren.brushface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zenleren.brushface.activity.AddressActivity;
import com.zenleren.brushface.activity.FillOrderActivity;
import com.zenleren.brushface.activity.HelpPayInfoActivity;
import com.zenleren.brushface.entity.SkuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrderFormTest extends ShopTestBase {

    /** The intent the SKU dialog opens the order form with, for one unit of the SKU. */
    private Intent formIntent(int skuId, int payType) {
        // count is fixed at 1, so every total below is the price of a single unit.
        SkuItem item = new SkuItem();
        item.sku_id = skuId;
        item.count = 1;
        ArrayList<SkuItem> skuList = new ArrayList<>();
        skuList.add(item);
        return new Intent(app, FillOrderActivity.class).putExtra("skuList", skuList).putExtra("payType", payType);
    }

    /** The order form, once its red-packet line is shown. */
    private FillOrderActivity form(int skuId, int payType) throws Exception {
        FillOrderActivity form = start(FillOrderActivity.class, formIntent(skuId, payType));
        waitForText(form, "红包可抵扣");
        return form;
    }

    /**
     * Reads a text view by id from anywhere in the activity's window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void formRefusesNoAddressTakesOneChosenInTheAddressListAndSubmitsForWechatPay() throws Exception {
        String token = login();
        FillOrderActivity form = form(211, 0);
        assertEquals("玻璃密封罐", text(form, R.id.product_title));
        assertEquals("￥25.90", text(form, R.id.tv_price));
        assertEquals("￥41.00", text(form, R.id.origin_price));
        assertEquals("经典款 350ml", text(form, R.id.tv_spec));
        assertEquals("x1", text(form, R.id.tv_count));
        // With no red packets the balance and the deduction are both 0.00, so the total equals the
        // price.
        assertEquals("共0.00元，红包可抵扣0.00元", text(form, R.id.tv_hb_amount));
        assertEquals("￥25.90", text(form, R.id.totalPrice));
        View submit = view(form.getWindow().getDecorView(), "提交订单");
        submit.performClick();
        assertEquals("请填写收货地址", toast());

        addAddress(token);
        ((View) form.findViewById(R.id.name_phone).getParent()).performClick();
        Intent pick = started(form);
        AddressActivity list = start(AddressActivity.class, pick);
        waitFor(() -> view(list.getWindow().getDecorView(), "张三，13800138000") != null);
        ((ViewGroup) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Robolectric does not hand results back by itself, so the list's result code and intent
        // are delivered to the form here.
        shadowOf(form).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("张三，13800138000", text(form, R.id.name_phone));
        assertEquals("广东省 深圳市 南山区科技园1号", text(form, R.id.address));

        submit.performClick();
        // Polls until the server has a pay query result for the submitted order. Its status is
        // still NOTPAY, as nothing was paid.
        waitFor(() -> api("wechatpay/query/result", token, "{}").get("success").getAsBoolean());
        JsonObject pay = api("wechatpay/query/result", token, "{}");
        assertEquals("NOTPAY", pay.get("status").getAsString());
        JsonObject order = api("order/details", token, "{order_number:'" + pay.get("order_number").getAsString() + "'}");
        // real_price is in cents: 2590 is the ￥25.90 shown, with no packet deducted.
        assertEquals(2590, order.getAsJsonObject("order").get("real_price").getAsInt());
    }

    // The last form also shows the default address, and its help-pay order spends the packet.
    @Test
    public void redPacketDiscountFollowsTheTotalAndTheBalanceAndTheServerTakesIt() throws Exception {
        String token = login();
        addAddress(token);
        // Before new/red_packet the balance is 0, so nothing is deducted.
        assertEquals("共0.00元，红包可抵扣0.00元", text(form(191, 0), R.id.tv_hb_amount));

        api("new/red_packet", token, "{}");
        FillOrderActivity exactly75 = form(94, 0);
        // With a balance of 10.00, this product gets 5.00 off a ￥75.00 price: 70.00 + 5.00 =
        // 75.00.
        assertEquals("共10.00元，红包可抵扣5.00元", text(exactly75, R.id.tv_hb_amount));
        assertEquals("￥70.00", text(exactly75, R.id.totalPrice));
        FillOrderActivity over75 = form(191, 0);
        // The ￥259.00 product gets the whole 10.00 balance off: 259.00 − 10.00 = 249.00.
        // Unchecking the box restores 259.00.
        assertEquals("共10.00元，红包可抵扣10.00元", text(over75, R.id.tv_hb_amount));
        assertEquals("￥249.00", text(over75, R.id.totalPrice));
        over75.findViewById(R.id.cb_hongbao).performClick();
        assertEquals("￥259.00", text(over75, R.id.totalPrice));

        FillOrderActivity spend = form(211, 1);
        // Waiting for the default address lets the submit go through without choosing one.
        waitFor(() -> text(spend, R.id.name_phone).startsWith("张三"));
        view(spend.getWindow().getDecorView(), "提交订单").performClick();
        waitFor(() -> shadowOf(spend).peekNextStartedActivity() != null);
        Intent helpPay = started(spend);
        assertEquals(HelpPayInfoActivity.class.getName(), helpPay.getComponent().getClassName());
        // The help-pay order's ￥15.40 has 5.00 taken off: 1540 − 500 = 1040 cents. That leaves
        // 5.00 in the account, which the next form offers as its whole deduction.
        assertEquals(1040, api("order/details", token, "{order_number:'" + helpPay.getStringExtra("orderNumber") + "'}")
                .getAsJsonObject("order").get("real_price").getAsInt());
        assertEquals("5.00", api("user/account/get", token, "{}").get("total_amount").getAsString());
        assertEquals("共5.00元，红包可抵扣5.00元", text(form(191, 0), R.id.tv_hb_amount));
    }

    @Test
    public void anUncheckedPacketStaysOutOfTheTotalAndAFailedPreOrderOrOrderClosesTheLoadingDialog() throws Exception {
        String token = login();
        addAddress(token);
        api("new/red_packet", token, "{}");
        // Unchecking the box before the form loads still keeps the deduction out. The line shows
        // 10.00 deductible, but the total stays the full 259.00.
        FillOrderActivity unchecked = start(FillOrderActivity.class, formIntent(191, 0));
        unchecked.findViewById(R.id.cb_hongbao).performClick();
        waitForText(unchecked, "红包可抵扣10.00元");
        assertEquals("￥259.00", text(unchecked, R.id.totalPrice));

        // An unknown SKU id makes the pre-order fail: its error is toasted and the dialog closes.
        // The address still loads, and submit is refused on the form with a toast.
        FillOrderActivity unknown = start(FillOrderActivity.class, formIntent(99999, 0));
        waitFor(() -> "商品规格不存在".equals(toast()) && text(unknown, R.id.name_phone).startsWith("张三"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view(unknown.getWindow().getDecorView(), "提交订单").performClick();
        assertEquals("订单信息加载失败", toast());

        // With answers from MISSING the order request fails, and the dialog shown for it must
        // close again.
        answerFrom(MISSING);
        view(unchecked.getWindow().getDecorView(), "提交订单").performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Tests the order list tabs and the order detail and tracking screens against the server. Orders
 * are made through the API, with one login and address per test, and moved through payment and
 * shipping with server calls. The screens' rows and buttons are then clicked, and the effect is
 * checked in the started intents and in the order's status from order/details.
 */
package com.zenleren.brushface;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zenleren.brushface.activity.EvaluateActivity;
import com.zenleren.brushface.activity.ExpressActivity;
import com.zenleren.brushface.activity.HelpPayInfoActivity;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.OrderDetailActivity;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.fragment.OrderTabFragment;
import com.zenleren.brushface.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends ShopTestBase {

    /**
     * Filled by the first newOrder call and reused by every later order in the same test. JUnit
     * makes a new instance per test, so each test logs in afresh.
     */
    private String token;
    private int address;

    /**
     * Every order is one unit of SKU 211 to the shared address. Type 0 is used for WeChat Pay
     * orders and 1 for help-pay orders.
     */
    private String newOrder(int type) throws Exception {
        if (token == null) {
            token = login();
            address = addAddress(token);
        }
        return order(token, address, 211, type);
    }

    /** A WeChat Pay order that the user paid and the seller shipped. */
    private String shippedOrder() throws Exception {
        String number = newOrder(0);
        // order/add_wx takes the order's id, read from order/details, not its number. The server
        // is then told the order was paid and shipped.
        api("order/add_wx", token, "{id:" + status(number).get("id") + "}");
        server.confirmPay(number);
        server.ship(number);
        return number;
    }

    private JsonObject status(String number) throws Exception {
        return api("order/details", token, "{order_number:'" + number + "'}").getAsJsonObject("order");
    }

    /** The list of the orders tab's page at the index, once its first page of orders has come. */
    private static RecyclerView page(MainActivity main, int index) throws Exception {
        // The view pager exists only once the orders tab is shown, so both are awaited before its
        // current page is compared with index.
        waitFor(() -> main.findViewById(R.id.viewPager) != null
                && ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem() == index);
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderTabFragment).findFirst().get();
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // which is how the list at index is found.
        Fragment list = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        // A page counts as loaded once it has rows or shows its empty view.
        waitFor(() -> rows.getChildCount() > 0 || list.getView().findViewById(R.id.ll_empty).isShown());
        return rows;
    }

    /**
     * Idling runs the work posted by the confirm click before the caller checks its effect.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mineOrderRowsOpenTheOrdersTabAtThatStatusWhoseRowsActOnTheirOrders() throws Exception {
        String waitPay = newOrder(0);
        String helpPay = newOrder(1);
        String shipped = shippedOrder();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> main.findViewById(R.id.wait_receive_order) != null);
        main.findViewById(R.id.wait_receive_order).performClick();
        RecyclerView receive = page(main, 3);
        View row = receive.getChildAt(0);
        // A row's first two texts are the order number and its status label, and the shipped order
        // shows the ￥25.90 it was paid.
        assertEquals(Arrays.asList("订单号：" + shipped, "待收货"), texts(row).subList(0, 2));
        assertTrue(texts(row).contains("实付：￥25.90"));
        row.findViewById(R.id.tv_express).performClick();
        Intent express = started(main);
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals(shipped, express.getStringExtra("orderNumber"));
        // Receipt is confirmed without a dialog, and the server status becomes 4.
        row.findViewById(R.id.tv_receive).performClick();
        waitFor(() -> "已确认收货".equals(toast()));
        assertEquals(4, status(shipped).get("status").getAsInt());

        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.wait_pay_order).performClick();
        RecyclerView pay = page(main, 1);
        // Two unpaid orders. The help-pay one, made later, is listed first and is the only one
        // with the help-pay button.
        waitFor(() -> pay.getChildCount() == 2);
        assertEquals("订单号：" + helpPay, text(pay.getChildAt(0), R.id.tv_order_number));
        pay.getChildAt(0).findViewById(R.id.tv_help_pay).performClick();
        assertEquals(HelpPayInfoActivity.class.getName(), started(main).getComponent().getClassName());
        assertFalse(pay.getChildAt(1).findViewById(R.id.tv_help_pay).isShown());
        pay.getChildAt(1).performClick();
        Intent detail = started(main);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waitPay, detail.getStringExtra("orderNumber"));
        // Cancelling asks for confirmation. Afterwards the server status is 6 and the page reloads
        // without that row.
        pay.getChildAt(1).findViewById(R.id.tv_cancel).performClick();
        confirm();
        waitFor(() -> "订单已取消".equals(toast()));
        assertEquals(6, status(waitPay).get("status").getAsInt());
        waitFor(() -> pay.getChildCount() == 1);

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        RecyclerView comment = page(main, 4);
        pull((ViewGroup) comment.getParent(), false);
        waitFor(() -> comment.getChildCount() == 1);
        comment.getChildAt(0).findViewById(R.id.tv_evaluate).performClick();
        Intent evaluate = started(main);
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        // The evaluate screen gets the order's id and the ordered product.
        assertEquals(status(shipped).get("id").getAsInt(), evaluate.getIntExtra("orderId", 0));
        assertEquals("玻璃密封罐", ((OrderProduct) evaluate.getSerializableExtra("product")).getProduct_name());
    }

    @Test
    public void orderDetailShowsTheOrderWithItsHelpersAndReloadsAfterAnAction() throws Exception {
        String helpPay = newOrder(1);
        // One friend has paid, so the helpers list holds 小明 plus a placeholder for each of the two
        // still missing, and the server refuses to cancel.
        server.helpPay(helpPay, "小明", "");
        OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", helpPay));
        View root = detail.getWindow().getDecorView();
        waitFor(() -> detail.findViewById(R.id.scrollView).isShown());
        assertEquals("待付款", text(root, R.id.tv_status));
        assertEquals("订单编号：" + helpPay, text(root, R.id.tv_order_number));
        assertEquals("张三，13800138000", text(root, R.id.name_phone));
        assertEquals("广东省 深圳市 南山区科技园1号", text(root, R.id.address));
        assertEquals(Arrays.asList("玻璃密封罐", "经典款 350ml", "￥15.40", "x1"),
                texts(detail.findViewById(R.id.ll_products)).subList(0, 4));
        // A help-pay order of SKU 211 costs ￥15.40, against ￥25.90 for a WeChat Pay order of the
        // same SKU.
        assertEquals("实付款：￥15.40", text(root, R.id.tv_real_price));
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildCount() == 3);
        assertEquals(Arrays.asList("小明", "求帮忙", "求帮忙"), texts(detail.findViewById(R.id.recyclerView)));
        assertTrue(detail.findViewById(R.id.tv_help_pay).isShown());
        detail.findViewById(R.id.tv_cancel).performClick();
        confirm();
        waitFor(() -> "已有好友帮付，不可取消".equals(toast()));

        String shipped = shippedOrder();
        OrderDetailActivity paid = start(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", shipped));
        waitForText(paid, "待收货");
        // A WeChat Pay order has no helpers section.
        assertFalse(paid.findViewById(R.id.ll_helpers).isShown());
        assertEquals("￥25.90", text(paid.findViewById(R.id.ll_products), R.id.product_price));
        // Receiving on the detail screen reloads it: the status becomes "待评价", the evaluate button
        // shows and the receive button hides.
        paid.findViewById(R.id.tv_receive).performClick();
        waitForText(paid, "待评价");
        assertTrue(paid.findViewById(R.id.tv_evaluate).isShown());
        assertFalse(paid.findViewById(R.id.tv_receive).isShown());
    }

    @Test
    public void trackingShowsCarrierWaybillAddressAndStepsOnceShippedAndCopiesTheWaybill() throws Exception {
        String shipped = shippedOrder();
        // The expected carrier and waybill come from the same tracking API the screen uses.
        JsonObject tracking = api("order/express/details", token, "{order_number:'" + shipped + "'}");
        String waybill = tracking.get("ex_number").getAsString();
        Intent open = new Intent(app, ExpressActivity.class).putExtra("orderNumber", shipped);
        // An ExpressActivity is created and destroyed first. Its requests are awaited and their
        // callbacks run before the screen under test starts.
        Robolectric.buildActivity(ExpressActivity.class, open).create().destroy();
        awaitRequests();
        ShadowLooper.idleMainLooper();
        ExpressActivity screen = start(ExpressActivity.class, open);
        waitFor(() -> screen.findViewById(R.id.ll_content).isShown());
        View root = screen.getWindow().getDecorView();
        assertEquals("物流公司：" + tracking.getAsJsonObject("express").get("name").getAsString(), text(root, R.id.express_name));
        assertEquals("运单编号：" + waybill, text(root, R.id.express_number));
        assertEquals("配送地址：广东省 深圳市 南山区科技园1号", text(root, R.id.tv_address));
        // Steps run newest first: index 0 is the latest step and index 4 the seller's shipping
        // notice.
        assertEquals(Arrays.asList("快件已发出，正发往【深圳市】", "商家已发货，等待揽收"),
                Arrays.asList(texts(screen.findViewById(R.id.stepView)).get(0), texts(screen.findViewById(R.id.stepView)).get(4)));
        // Copy puts the waybill on the clipboard and toasts.
        view(root, "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(waybill, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("运单号已复制到剪贴板", toast());
    }

    @Test
    public void orderListLoadsTwentyAPageAndTheNextOnPullingUpUntilNoneAreLeftAndReloadsAfterAnAction() throws Exception {
        // 21 orders are made and cancelled, then one unpaid order is added last. That gives 22
        // orders, so page one holds 20 and loading more adds 2.
        for (int i = 0; i < 21; i++) {
            api("order/cancel", token, "{id:" + status(newOrder(0)).get("id") + "}");
        }
        String waitPay = newOrder(0);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_order).performClick();
        RecyclerView all = page(main, 0);
        waitFor(() -> all.getAdapter().getItemCount() == 20);
        // Loading more while offline shows "加载失败". Loading again once online brings the remaining
        // 2.
        answerFrom(OFFLINE);
        pull((ViewGroup) all.getParent(), true);
        waitFor(() -> texts((View) all.getParent()).contains("加载失败"));
        answerFrom(Constants.BASE_URL);
        pull((ViewGroup) all.getParent(), true);
        waitFor(() -> all.getAdapter().getItemCount() == 22);

        // The newest order, the unpaid one, is at the top once the list is scrolled back.
        all.scrollToPosition(0);
        waitFor(() -> texts(all.getChildAt(0)).contains("订单号：" + waitPay));
        all.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        confirm();
        waitFor(() -> "订单已取消".equals(toast()));
        // Cancelling reloads from page one: 20 rows, the top one now cancelled.
        waitFor(() -> all.getAdapter().getItemCount() == 20 && texts(all.getChildAt(0)).contains("已取消"));
        pull((ViewGroup) all.getParent(), true);
        waitFor(() -> all.getAdapter().getItemCount() == 22);
        // After 22 rows one more pull finds nothing, so the footer shows "没有更多了" and the count
        // stays 22.
        pull((ViewGroup) all.getParent(), true);
        waitFor(() -> texts((View) all.getParent()).contains("没有更多了"));
        assertEquals(22, all.getAdapter().getItemCount());
    }
}

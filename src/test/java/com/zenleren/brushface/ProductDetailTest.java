/*
 * Checks the product detail screen against the shop server: what it shows for product 3, which has
 * a brush_face button, and for plain product 1, its service, customer-service and share actions,
 * and the buy path that runs through the login and the SKU sheet. The second test gives
 * OrderDialog a hand-built product with three SKUs over two property rows. It then checks which
 * options the dialog enables for each partial choice, and what price and stock it shows once a
 * full SKU is picked.
 */
package com.zenleren.brushface;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenleren.brushface.activity.FillOrderActivity;
import com.zenleren.brushface.activity.ProductDetailActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.entity.ProductDetail;
import com.zenleren.brushface.entity.SkuItem;
import com.zenleren.brushface.view.OrderDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailTest extends ShopTestBase {

    /**
     * Returns only once the bottom bar is shown, which the tests take as the sign that the detail
     * request has answered and the views are filled.
     */
    private ProductDetailActivity open(int productId) throws Exception {
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("productId", productId));
        waitFor(() -> detail.findViewById(R.id.ll_bottom).isShown());
        return detail;
    }

    @Test
    public void detailShowsTheProductByTypeAndBuysByFaceThroughTheSkuDialogBehindTheLogin() throws Exception {
        // The expected stock is the sum of every SKU's stock read from the server. The stock line
        // is therefore checked against live data rather than a fixed number.
        int stock = 0;
        for (JsonElement sku : api("product/detail", null, "{product_id:3}").getAsJsonArray("sku_list")) {
            stock += sku.getAsJsonObject().get("stock").getAsInt();
        }
        ProductDetailActivity detail = open(3);
        View root = detail.getWindow().getDecorView();
        // The banner's first child is its ViewPager; the product has two pictures.
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals("3人帮付 降噪蓝牙耳机", text(root, R.id.title));
        assertEquals("￥119.30", text(root, R.id.price));
        assertEquals("仅剩：" + stock + "件", text(root, R.id.left_num));
        // The description reaches the WebView as loaded HTML data; the check needs both its text
        // and image tags rewritten to full width and automatic height.
        String html = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html, html.contains("主动降噪") && html.contains("/img/green.png\" width=\"100%\" height=\"auto\""));

        view(root, "服务　正品保障 · 极速发货 · 售后无忧").performClick();
        assertTrue(texts(dialog()).contains("服务说明"));
        view(root, "客服").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The copy and its toast happen from the dialog button's handler, so the looper is idled
        // before the clipboard and the toast are read.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服微信号已复制", toast());
        view(root, "分享").performClick();

        // With no stored token, buying by face opens WXLoginActivity; once login() has saved a
        // token, the same button opens the SKU sheet.
        detail.findViewById(R.id.brush_face).performClick();
        assertEquals(WXLoginActivity.class.getName(), started(detail).getComponent().getClassName());
        login();
        detail.findViewById(R.id.brush_face).performClick();
        View sheet = dialog();
        // The sheet's option rows appear only after the SKU data has arrived.
        waitFor(() -> view(sheet, "豪华版") != null);
        view(sheet, "黑色").performClick();
        view(sheet, "豪华版").performClick();
        assertEquals("已选：黑色 豪华版", text(sheet, R.id.tv_spec));
        // Choosing both options selects one SKU, whose price replaces the product price.
        assertEquals("￥137.30", text(sheet, R.id.tv_price));
        // One press of plus takes the count from 1 to 2; confirm then passes payType 1 and a
        // one-item SKU list (SKU 34, count 2) to the order form.
        sheet.findViewById(R.id.tv_plus).performClick();
        sheet.findViewById(R.id.tv_confirm).performClick();
        Intent form = started(detail);
        assertEquals(FillOrderActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("payType", -1));
        SkuItem item = ((List<SkuItem>) form.getSerializableExtra("skuList")).get(0);
        assertEquals(34, item.sku_id);
        assertEquals(2, item.count);

        // Product 1 is a plain product: its buy button carries the price, and the brush_face
        // button and the rule row stay hidden.
        View plain = open(1).getWindow().getDecorView();
        assertEquals("纯棉圆领T恤", text(plain, R.id.title));
        assertEquals("￥49.90", text(plain, R.id.price));
        assertEquals("直接购买\n49.90元", text(plain, R.id.buy));
        assertFalse(plain.findViewById(R.id.brush_face).isShown());
        assertFalse(plain.findViewById(R.id.ll_rule).isShown());
    }

    @Test
    public void skuOptionIsEnabledOnlyWhenSomeSkuMatchesItWithTheOtherRowsChoice() throws Exception {
        // Colours are red or blue and sizes are M or L. The SKUs are red-M (stock 5), red-L (stock
        // 3) and blue-M (stock 2), with no blue-L. Before any choice the stock line shows the
        // total, 5 + 3 + 2 = 10.
        ProductDetail product = new Gson().fromJson("{success:true,product:{name:'T',type:0,price:'10.00',image_list:[]},"
                + "sku_properties:[{property:'颜色',values:[{value:'红色'},{value:'蓝色'}]},{property:'尺码',values:[{value:'M'},{value:'L'}]}],"
                + "sku_list:[{id:1,product_id:9,stock:5,platform_price:'10.00',properties:[{property_value_name:'红色'},{property_value_name:'M'}]},"
                + "{id:2,product_id:9,stock:3,platform_price:'11.00',properties:[{property_value_name:'红色'},{property_value_name:'L'}]},"
                + "{id:3,product_id:9,stock:2,platform_price:'12.00',properties:[{property_value_name:'蓝色'},{property_value_name:'M'}]}]}",
                ProductDetail.class);
        // The dialog is built on an activity started without extras and given the product
        // directly, so no detail request is needed for its contents.
        OrderDialog orderDialog = new OrderDialog(start(ProductDetailActivity.class), 0).build();
        orderDialog.setProductDetail(product);
        orderDialog.show();
        View sheet = dialog();
        waitFor(() -> view(sheet, "L") != null);
        assertTrue(view(sheet, "蓝色").isEnabled() && view(sheet, "L").isEnabled());
        assertEquals("库存：10件", text(sheet, R.id.tv_stock));
        // Confirming with nothing chosen must be refused with a toast.
        sheet.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择规格", toast());
        // Rebinding every row and waiting for layout must not duplicate option views: "红色" must
        // still appear once.
        RecyclerView rows = sheet.findViewById(R.id.recyclerView);
        rows.getAdapter().notifyDataSetChanged();
        waitFor(() -> !rows.isLayoutRequested());
        assertEquals(1, texts(sheet).stream().filter("红色"::equals).count());

        // With blue chosen, L has no matching SKU (no blue-L), so it is disabled. M (blue-M) and
        // red stay enabled, because a row's own options are matched only against the other row's
        // choice.
        view(sheet, "蓝色").performClick();
        assertFalse(view(sheet, "L").isEnabled());
        assertTrue(view(sheet, "M").isEnabled() && view(sheet, "红色").isEnabled());
        // Blue plus M is SKU 3, so its price 12.00 and its stock 2 replace the totals.
        view(sheet, "M").performClick();
        assertEquals("已选：蓝色 M", text(sheet, R.id.tv_spec));
        assertEquals("￥12.00", text(sheet, R.id.tv_price));
        assertEquals("库存：2件", text(sheet, R.id.tv_stock));

        // A second click on blue clears it: the spec line returns to its prompt and L is enabled
        // again.
        view(sheet, "蓝色").performClick();
        assertEquals("请选择规格", text(sheet, R.id.tv_spec));
        assertTrue(view(sheet, "L").isEnabled());
        // With L chosen, blue is disabled because no blue-L exists; red (red-L) and M stay
        // enabled.
        view(sheet, "L").performClick();
        assertFalse(view(sheet, "蓝色").isEnabled());
        assertTrue(view(sheet, "红色").isEnabled() && view(sheet, "M").isEnabled());
    }
}

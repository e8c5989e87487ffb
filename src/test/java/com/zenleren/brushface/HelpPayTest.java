/*
 * Robolectric tests of HelpPayInfoActivity. Each test logs in, places an order, records friends'
 * payments with server.helpPay, then starts the screen with the order number and waits on its
 * views. The first test checks the prices, the countdown, the share poster and the rule dialogs.
 * The second checks how the helper grid caps its cells and what its last cell does.
 */
package com.zenleren.brushface;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenleren.brushface.activity.HelpPayInfoActivity;

import org.junit.Test;
import com.zenleren.brushface.util.Constants;

import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpPayTest extends ShopTestBase {

    @Test
    public void helpPayScreenShowsShareHelpersMissingCountdownPosterAndRules() throws Exception {
        String token = login();
        String number = order(token, addAddress(token), 61, 1);
        server.helpPay(number, "小明", "");
        // Starting once while answers come from OFFLINE checks that a failed load only toasts
        // "网络异常". Answering from Constants.BASE_URL again lets the second start load for real.
        answerFrom(OFFLINE);
        start(HelpPayInfoActivity.class, new Intent(app, HelpPayInfoActivity.class).putExtra("orderNumber", number));
        waitFor(() -> "网络异常".equals(toast()));
        answerFrom(Constants.BASE_URL);

        HelpPayInfoActivity screen = start(HelpPayInfoActivity.class,
                new Intent(app, HelpPayInfoActivity.class).putExtra("orderNumber", number));
        View root = screen.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.scrollView).isShown());
        assertEquals("运动速干短裤", text(root, R.id.product_title));
        assertEquals("￥23.80", text(root, R.id.tv_price));
        assertEquals("￥63.00", text(root, R.id.tv_origin_price));
        assertEquals("红色 M", text(root, R.id.tv_spec));
        // 3 helpers share the ￥23.80 price: 23.80 / 3 = 7.933, shown as 7.93. With one helper in,
        // 2 are still missing.
        assertEquals("3人帮付/每人7.93元", text(root, R.id.tv_help_amount));
        assertEquals("还差 2 人", text(root, R.id.tv_pay_count));
        // Three cells: the one helper plus one "求帮忙" placeholder per missing helper.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount() == 3);
        assertEquals(2, texts(screen.findViewById(R.id.recyclerView)).stream().filter("求帮忙"::equals).count());
        assertTrue(texts(screen.findViewById(R.id.recyclerView)).contains("小明"));
        // A fresh order's countdown reads 23 hours 59 minutes. The minute is waited on rather than
        // asserted, as the countdown may not have filled it yet.
        waitFor(() -> text(root, R.id.tv_minute).equals("59"));
        assertEquals("23", text(root, R.id.tv_hour));

        view(root, "找好友帮付").performClick();
        view(root, "分享海报到朋友圈").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(dialog(), "分享到朋友圈") != null);
        // The poster's saving is the origin price less the price: 63.00 − 23.80 = 39.20.
        assertTrue(texts(dialog()).contains("刷脸求帮忙，帮我省39.20元"));
        view(dialog(), "分享到朋友圈").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view(root, "注意事项").performClick();
        assertTrue(texts(dialog()).contains("帮付须知"));
        view(root, "刷脸规则").performClick();
        assertTrue(texts(dialog()).stream().anyMatch(t -> t.startsWith("1. 选择刷脸购买")));
    }

    @Test
    public void helperGridShowsAtMostSixCellsAndItsMoreCellListsTheHelpersOnceSevenPaid() throws Exception {
        String token = login();
        String number = order(token, addAddress(token), 181, 1);
        server.helpPay(number, "A1", "");
        RecyclerView grid = helpers(number);
        assertEquals("求帮忙", text(grid.getChildAt(4), R.id.tv_name));
        grid.getChildAt(5).performClick();
        assertEquals("当前还没有更多帮付的人", toast());

        // Adds A2 to A7, seven helpers in all. Cells 0–4 then show A1 to A5, and the sixth cell
        // opens a dialog listing every helper, A6 included.
        for (int i = 2; i <= 7; i++) {
            server.helpPay(number, "A" + i, "");
        }
        RecyclerView full = helpers(number);
        assertEquals("A5", text(full.getChildAt(4), R.id.tv_name));
        full.getChildAt(5).performClick();
        waitFor(() -> texts(dialog()).containsAll(Arrays.asList("帮付好友", "A1", "A6")));
    }

    /** Opens the help-pay screen of the order (a product needing 8 friends) and waits for its six helper cells. */
    private RecyclerView helpers(String number) throws Exception {
        HelpPayInfoActivity screen = start(HelpPayInfoActivity.class,
                new Intent(app, HelpPayInfoActivity.class).putExtra("orderNumber", number));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 6);
        // Both callers rely on the sixth cell being the "查看更多" link, however many helpers have
        // paid.
        assertEquals("查看更多", text(grid.getChildAt(5), R.id.tv_name));
        return grid;
    }
}

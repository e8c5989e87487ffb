/*
 * Tests the reviews tab of the main screen against the live server. commentsTab opens the tab and
 * returns its view once the fragment exists. review creates a fresh user with a completed order
 * and posts one review per product, giving the server enough reviews to span several pages. The
 * paging test then walks the load-more path to its end, through one failed load, and finishes with
 * a refresh.
 */
package com.zenleren.brushface;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.fragment.CommentFragment;
import com.zenleren.brushface.util.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentsTest extends ShopTestBase {

    private static View commentsTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_koubei).performClick();
        // The fragment is added only after the tab is tapped, so the test waits for it.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentFragment));
        Fragment tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommentFragment).findFirst().get();
        return tab.getView();
    }

    /** A new user reviews n products, through one order of them that is paid, shipped and received. */
    private static void review(int n, String text) throws Exception {
        String token = server.issueToken(newMobile());
        int address = api("address/add", token, "{name:'张三',tel:'13800000000',province:440000,city:440300,district:440305,address:'一号'}").get("id").getAsInt();
        JsonArray products = new JsonArray(), comments = new JsonArray();
        for (int p = 1; p <= n; p++) {
            // Product p uses sku p * 10 + 1; for n = 2 that is skus 11 and 21.
            products.add(new JsonParser().parse("{product_id:" + p + ",sku_id:" + (p * 10 + 1) + ",number:1}"));
            comments.add(new JsonParser().parse("{product_id:" + p + ",grade:5,impress_grade:4,content:'" + text + p + "'}"));
        }
        JsonObject order = api("order/add", token, "{type:0,amount:0,address_id:" + address + ",products:" + products + "}");
        // Review posting needs a received order, so the server confirms payment and ships before
        // the user receives it.
        server.confirmPay(order.get("order_number").getAsString());
        server.ship(order.get("order_number").getAsString());
        api("order/receive", token, "{id:" + order.get("id") + "}");
        assertTrue(api("comment/add", token, "{order_id:" + order.get("id") + ",comments:" + comments + "}").get("success").getAsBoolean());
    }

    @Test
    public void commentsTabShowsTheNewestReviews() throws Exception {
        MainActivity main = start(MainActivity.class);
        View tab = commentsTab(main);
        // The first entry of page 1 is the newest review, and its row must show the reviewer's
        // nickname and the product name.
        JsonObject newest = api("comment/list", null, "{page:1,page_size:20}").getAsJsonArray("list").get(0).getAsJsonObject();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        View row = row(list, newest.get("content").getAsString());
        assertTrue(texts(row).contains(newest.get("nickname").getAsString()));
        assertTrue(texts(row).contains(newest.get("product_name").getAsString()));
    }

    @Test
    public void firstPageReplacesTheListLaterPagesAppendAndAnEmptyPageEndsIt() throws Exception {
        // Twenty more reviews ensure there is at least one page beyond the first 20.
        review(20, "好评");
        int total = api("comment/list", null, "{page:1,page_size:1000}").getAsJsonArray("list").size();
        MainActivity main = start(MainActivity.class);
        View tab = commentsTab(main);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        ViewGroup refresh = tab.findViewById(R.id.refreshLayout);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // With the server unreachable, a load-more attempt shows the failure text in the footer.
        answerFrom(MISSING);
        pull(refresh, true);
        waitForText(main, "加载失败");
        answerFrom(Constants.BASE_URL);
        // Each pull-up appends up to 20 items; a total of 47 gives counts of 40, then 47.
        for (int shown = 20; shown < total; shown += 20) {
            int expected = Math.min(total, shown + 20);
            pull(refresh, true);
            waitFor(() -> list.getAdapter().getItemCount() == expected);
        }
        // One more pull-up gets an empty page, which shows the end text and leaves the count
        // unchanged.
        pull(refresh, true);
        waitForText(main, "没有更多了");
        assertEquals(total, list.getAdapter().getItemCount());
        // A pull-down reloads page 1, replacing the list with 20 items and resetting the footer.
        pull(refresh, false);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        waitForText(main, "上拉加载更多");
    }
}

/*
 * Drives MainActivity's home list against the server. It checks the banners, the category text and
 * the daily-new countdown, then pull-to-refresh and load-more paging. It also checks that tapping
 * a product or topic row starts the right screen, with the id read from the same API. As the item
 * counts show, pull with true loads the next page and pull with false refreshes.
 */
package com.zenleren.brushface;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.ProductDetailActivity;
import com.zenleren.brushface.activity.TopicDetailActivity;
import com.zenleren.brushface.entity.TopicBean;
import com.zenleren.brushface.util.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeTest extends ShopTestBase {

    @Test
    public void homeShowsBannersTopicsDailyNewAndPagedProductsThatOpenTheirScreens() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewGroup refresh = main.findViewById(R.id.refreshLayout);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The adapter holds 6 items besides the 20 products of page one, and every count below
        // keeps that 6.
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 20);
        waitForText(main, "潮流服饰");
        assertEquals(3, banner(list).getAdapter().getCount());
        JsonObject daily = api("index/daily_new", null, "{}");
        // Seconds until the next daily update. For example, update_time 1000 and now 990 give 10,
        // so the title should read "距上新还有".
        long toUpdate = daily.get("update_time").getAsLong() - daily.get("now").getAsLong();
        waitFor(() -> ((TextView) row(list, "每日上新").findViewById(R.id.tv_second)).getText().toString().matches("\\d\\d"));
        // Within 5 seconds of the update the title may flip while the test runs, so only a clear
        // lead or lag is checked.
        if (Math.abs(toUpdate) > 5) {
            assertEquals(toUpdate > 0 ? "距上新还有" : "已上新", ((TextView) row(list, "每日上新").findViewById(R.id.title)).getText());
        }

        // A failed load-more shows "加载失败" and leaves the list alone, so the next pull made online
        // still brings page two.
        answerFrom(OFFLINE);
        pull(refresh, true);
        waitForText(main, "加载失败");
        answerFrom(Constants.BASE_URL);
        pull(refresh, true);
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 24);
        // A third page has nothing: the footer says "没有更多了" and the count stays 30. A refresh then
        // drops back to page one and resets the footer, so loading more works again.
        pull(refresh, true);
        waitForText(main, "没有更多了");
        assertEquals(6 + 24, list.getAdapter().getItemCount());
        pull(refresh, false);
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 20);
        waitForText(main, "上拉加载更多");
        pull(refresh, true);
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 24);

        pull(refresh, false);
        // More than 4 children must be laid out before row can find the first product's row.
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 20 && list.getChildCount() > 4);
        JsonObject first = api("index/list", null, "{page:1,page_size:20}").getAsJsonArray("data").get(0).getAsJsonObject();
        row(list, first.get("title").getAsString()).performClick();
        Intent detail = started(main);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.get("product_id").getAsInt(), detail.getIntExtra("productId", 0));
        row(list, "数码好物").performClick();
        Intent topic = started(main);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, ((TopicBean.TopicListBean) topic.getSerializableExtra("topic")).getId());
    }
}

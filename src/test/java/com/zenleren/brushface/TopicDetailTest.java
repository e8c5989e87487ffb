package com.zenleren.brushface;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zenleren.brushface.activity.TopicDetailActivity;
import com.zenleren.brushface.entity.Topic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class TopicDetailTest extends ShopTestBase {

    @Test
    public void topicScreenShowsItsBannerAndTwoColumnsOfItsProductsWithRefreshAndLoadMore() throws Exception {
        Intent intent = new Intent(app, TopicDetailActivity.class);
        intent.putExtra("topic", new Gson().fromJson(api("index/topic", null, "{}").getAsJsonArray("topicList").get(1), Topic.TopicItem.class));
        TopicDetailActivity screen = start(TopicDetailActivity.class, intent);
        JsonArray products = api("topic/detail", null, "{topic_id:2,page:1,page_size:20}").getAsJsonArray("product_list");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 + products.size());
        waitForText(screen, "数码好物");
        assertEquals(1, banner(list).getAdapter().getCount());
        View first = row(list, products.get(0).getAsJsonObject().get("title").getAsString());
        View second = row(list, products.get(1).getAsJsonObject().get("title").getAsString());
        assertEquals(first.getTop(), second.getTop());
        assertNotEquals(first.getLeft(), second.getLeft());

        ViewGroup refresh = screen.findViewById(R.id.refreshLayout);
        pull(refresh, true);
        waitForText(screen, "没有更多了");
        pull(refresh, false);
        waitForText(screen, "上拉加载更多");
        assertEquals(1 + products.size(), list.getAdapter().getItemCount());
    }
}

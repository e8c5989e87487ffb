/*
 * Shows one topic's banner above a two-column product grid, loaded from the topic-detail endpoint
 * 20 products at a time, with pull-to-refresh and load-more. initView reads the topic and builds
 * the RecyclerView and DelegateAdapter, which initData needs when it stacks the banner and grid
 * adapters and sends the first request. onRefresh and onLoadMore set page and loadingMore before
 * every request. The shared callbacks read loadingMore in showDetail or loadFailed to decide
 * whether to replace or append products and which refresh state to end.
 */
package com.zenleren.brushface.activity;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.BannerAdapter;
import com.zenleren.brushface.adapter.TopicProductAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BannerItem;
import com.zenleren.brushface.entity.ProductItem;
import com.zenleren.brushface.entity.TopicBean;
import com.zenleren.brushface.entity.TopicDetail;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicDetailActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private BannerAdapter bannerAdapter;
    private TopicProductAdapter productAdapter;
    private LinkedList<DelegateAdapter.Adapter> adapters;
    /**
     * One-based page number: onRefresh resets it to 1, onLoadMore raises it before the request,
     * and loadFailed lowers it again after a failed load-more.
     */
    private int page = 1;
    /**
     * Lets the shared response callbacks tell a load-more (append) from a refresh or first load
     * (replace).
     */
    private boolean loadingMore;
    private List<BannerItem> banners = new ArrayList<>();
    /**
     * The banner is filled only from the first successful response; later refreshes leave it as it
     * is.
     */
    private boolean firstLoad = true;
    private TopicBean.TopicListBean topic;

    @Override
    public void initView() {
        // The caller must put a TopicListBean under "topic", or getName below throws.
        topic = (TopicBean.TopicListBean) getIntent().getSerializableExtra("topic");
        titleView.setText(topic.getName());
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        layoutManager.setRecycleOffset(300);
        recyclerView.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);

        // 定义子adapter列表
        adapters = new LinkedList<>();
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        //添加BannerAdapter
        bannerAdapter = new BannerAdapter(this, new LinearLayoutHelper());
        // Order of adding sets order on screen: banner on top, product grid below.
        adapters.add(bannerAdapter);

        //添加商品Adapter，两列网格，每列50%
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
        // Equal weights give each column half the width, with a gap of 10 between items.
        gridLayoutHelper.setWeights(new float[]{50, 50});
        gridLayoutHelper.setGap(10);
        productAdapter = new TopicProductAdapter(this, gridLayoutHelper);
        adapters.add(productAdapter);

        delegateAdapter.setAdapters(adapters);
        loadTopicDetail();
    }

    private void loadTopicDetail() {
        // Sends the current page with 20 items per page; build also adds the stored token, uid and
        // client.
        RequestBody body = JsonBodyBuilder.getInstance(this).put("topic_id", topic.getId())
                .put("page", page).put("page_size", 20).build();
        ApiClient.getInstance(this).createService(ApiService.class).getTopicDetail(body)
                .enqueue(new Callback<TopicDetail>() {
                    @Override
                    public void onResponse(Call<TopicDetail> call, Response<TopicDetail> response) {
                        // Retrofit gives a null body for non-2xx responses, which showDetail
                        // treats as a failure.
                        showDetail(response.body());
                    }

                    @Override
                    public void onFailure(Call<TopicDetail> call, Throwable t) {
                        loadFailed();
                    }
                });
    }

    /**
     * A null or unsuccessful response leaves the list as it is and only ends the refresh or
     * load-more.
     */
    private void showDetail(TopicDetail detail) {
        if (detail != null && detail.isSuccess()) {
            if (firstLoad) {
                firstLoad = false;
                banners.clear();
                // The banner list always holds exactly one item, this response's banner.
                banners.add(detail.getBanner());
                bannerAdapter.setBanners(banners);
            }
            List<ProductItem> list = detail.getProduct_list();
            if (!loadingMore) {
                // An empty first page or refresh keeps the products already shown instead of
                // clearing the grid.
                if(list != null && list.size() > 0){
                    productAdapter.clear();
                    productAdapter.addAll(list);
                }
                refreshLayout.finishRefresh();
                // Turns load-more back on after an earlier page came back empty.
                refreshLayout.setNoMoreData(false);
            } else {
                if(list != null && list.size() > 0){
                    productAdapter.addAll(list);
                    refreshLayout.finishLoadMore();
                } else{
                    // An empty later page ends paging; page keeps its raised value until the next
                    // refresh resets it.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        } else {
            loadFailed();
        }
    }

    /**
     * A failed later page is asked for again by the next load-more.
     */
    private void loadFailed() {
        if (loadingMore) {
            // Example: loading page 3 fails, page drops back to 2, so the next onLoadMore asks for
            // page 3 again.
            page--;
            refreshLayout.finishLoadMore(false);
        } else {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_active;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Set before the request so the callbacks choose append mode.
        loadingMore = true;
        page++;
        loadTopicDetail();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadingMore = false;
        page = 1;
        loadTopicDetail();
    }
}

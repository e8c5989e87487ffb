/*
 * Builds the home screen as one RecyclerView split into four stacked sections by a
 * VirtualLayoutManager and DelegateAdapter: banners, a four-column topic grid, a single daily-new
 * block and a product list. initView creates the layout manager, the DelegateAdapter and an empty
 * adapter list; initData must follow, since it fills that list and hands it to the DelegateAdapter
 * before issuing the four requests. Banners, topics and daily news are loaded once per refresh and
 * kept on failure, while products are paged 20 at a time, with page and isLoadMore shared between
 * the refresh listener and the product callback.
 */
package com.zenleren.brushface.fragment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.BannerAdapter;
import com.zenleren.brushface.adapter.NewArrivalAdapter;
import com.zenleren.brushface.adapter.ProductAdapter;
import com.zenleren.brushface.adapter.TopicAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.Banner;
import com.zenleren.brushface.entity.BannerItem;
import com.zenleren.brushface.entity.DailyNew;
import com.zenleren.brushface.entity.Product;
import com.zenleren.brushface.entity.ProductItem;
import com.zenleren.brushface.entity.Topic;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements OnRefreshLoadMoreListener {

  @Override
  public void initView(View view) {
    TextView titleView = view.findViewById(R.id.tv_title);
    titleView.setText("刷脸特卖");

    refreshLayout = view.findViewById(R.id.refreshLayout);

    recyclerView = view.findViewById(R.id.recyclerView);
    VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
    layoutManager.setRecycleOffset(300);
    recyclerView.setLayoutManager(layoutManager);

    // The DelegateAdapter works with the layout manager passed here; the sub-adapters are only
    // attached later, through setAdapters in initData.
    delegateAdapter = new DelegateAdapter(layoutManager, true);
    recyclerView.setAdapter(delegateAdapter);

    // The list keeps the sub-adapters in insertion order, which is the vertical order of the
    // sections on screen.
    adapters = new LinkedList<>();

    refreshLayout.setOnRefreshLoadMoreListener(this);
  }

  @Override
  public void initData() {
    bannerAdapter = new BannerAdapter(getContext(), new LinearLayoutHelper());
    adapters.add(bannerAdapter);

    // Four columns with equal weights of 25 each, so every topic cell gets a quarter of the row
    // width.
    GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
    gridLayoutHelper.setBgColor(Color.WHITE);
    gridLayoutHelper.setWeights(new float[]{25f, 25f, 25f, 25f});

    topicAdapter = new TopicAdapter(getContext(), gridLayoutHelper);
    adapters.add(topicAdapter);

    SingleLayoutHelper dailyLayoutHelper = new SingleLayoutHelper();
    dailyLayoutHelper.setBgColor(0xfff2f2f2);
    dailyNewAdapter = new NewArrivalAdapter(getContext(), dailyLayoutHelper);
    adapters.add(dailyNewAdapter);

    LinearLayoutHelper productLayoutHelper = new LinearLayoutHelper();
    productLayoutHelper.setBgColor(0xfff2f2f2);
    productAdapter = new ProductAdapter(getContext(), productLayoutHelper);
    adapters.add(productAdapter);

    // setAdapters is called once with all four sub-adapters, before any request, so each callback
    // only has to update its own adapter.
    delegateAdapter.setAdapters(adapters);

    loadBanners();
    loadTopics();
    loadDailyNews();
    loadProducts();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tab_home;
  }

  private RefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private List<DelegateAdapter.Adapter> adapters;
  private DelegateAdapter delegateAdapter;
  private BannerAdapter bannerAdapter;
  private TopicAdapter topicAdapter;
  private NewArrivalAdapter dailyNewAdapter;
  private ProductAdapter productAdapter;
  /**
   * Tells the product callback and loadFailed whether the current request is a refresh of page 1
   * or a load-more of a later page.
   */
  private boolean isLoadMore;
  private int page = 1;
  /**
   * Reused list that holds exactly one entry after each successful daily-new response; it is what
   * the daily-new adapter receives as its items.
   */
  private ArrayList<String> dailyNewTitles = new ArrayList<>();

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * 获取商品列表
   */
  private void loadProducts() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    builder.put("page", page);
    builder.put("page_size", 20);
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.getProductList(requestBody).enqueue(new Callback<Product>() {
      @Override
      public void onResponse(Call<Product> call, Response<Product> response) {
        Product product = response.body();
        // A null body or a false success flag goes through loadFailed, which also ends the refresh
        // indicator on page 1.
        if (product == null || !product.success) {
          loadFailed();
          return;
        }
        List<ProductItem> productItems = product.data;
        if (!isLoadMore) {
          // Only the product request ends the pull-to-refresh indicator; the banner, topic and
          // daily-new responses never touch it, so the indicator follows the product list alone.
          refreshLayout.finishRefresh();
          refreshLayout.setNoMoreData(false);
          productAdapter.clear();
          if (productItems != null && productItems.size() > 0) {
            productAdapter.addAll(productItems);
          }
        } else {
          if (productItems != null && productItems.size() > 0) {
            productAdapter.addAll(productItems);
            refreshLayout.finishLoadMore();
          } else {
            // An empty later page ends paging until the next refresh turns it back on with
            // setNoMoreData(false).
            refreshLayout.finishLoadMoreWithNoMoreData();
          }
        }
      }

      @Override
      public void onFailure(Call<Product> call, Throwable t) {
        loadFailed();
      }
    });
  }

  /**
   * Ends a refresh or load-more whose request failed. A failed later page is asked for again by
   * the next load-more.
   */
  private void loadFailed() {
    if (isLoadMore) {
      // Example: load-more raised page from 1 to 2 and failed, so page goes back to 1 and the next
      // load-more requests 2 again.
      page--;
      refreshLayout.finishLoadMore(false);
    } else {
      refreshLayout.finishRefresh();
    }
  }

  private void loadBanners() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);

    apiService.getBannerList(requestBody).enqueue(new Callback<Banner>() {
      @Override
      public void onResponse(Call<Banner> call, Response<Banner> response) {
        Banner banner = response.body();
        // Banners are replaced only when the server returns a non-empty list; a failure, a false
        // flag or an empty list keeps the current banners.
        if (banner != null && banner.success) {
          List<BannerItem> bannerList = banner.list;
          if (bannerList != null && bannerList.size() > 0) {
            bannerAdapter.setBanners(bannerList);
          }
        }
      }

      @Override
      public void onFailure(Call<Banner> call, Throwable t) {

      }
    });
  }

  /**
   * 热门分类专题
   */
  private void loadTopics() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.getTopic(requestBody).enqueue(new Callback<Topic>() {
      @Override
      public void onResponse(Call<Topic> call, Response<Topic> response) {
        Topic topic = response.body();
        if (topic != null && topic.isSuccess()) {
          List<Topic.TopicItem> topicItems = topic.getTopicList();
          // The topic grid is cleared only when a non-empty list arrives, so an empty response
          // leaves the previous topics in place.
          if (topicItems != null && topicItems.size() > 0) {
            topicAdapter.clear();
            topicAdapter.addAll(topicItems);
          }
        }
      }

      @Override
      public void onFailure(Call<Topic> call, Throwable t) {

      }
    });
  }

  /**
   * 上新日历
   */
  private void loadDailyNews() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.getDailyNew(requestBody).enqueue(new Callback<DailyNew>() {
      @Override
      public void onResponse(Call<DailyNew> call, Response<DailyNew> response) {
        DailyNew dailyNew = response.body();
        if (dailyNew == null || !dailyNew.success) {
          return;
        }
        // The title list is reset and given one entry before it is passed to the adapter, and the
        // DailyNew data itself goes in separately through setDailyNew.
        dailyNewTitles.clear();
        dailyNewTitles.add("");
        dailyNewAdapter.clear();
        dailyNewAdapter.addAll(dailyNewTitles);

        dailyNewAdapter.setDailyNew(dailyNew);
      }

      @Override
      public void onFailure(Call<DailyNew> call, Throwable t) {

      }
    });
  }

  // Refresh
  @Override
  public void onRefresh(RefreshLayout refreshLayout) {
    isLoadMore = false;
    // Page is reset before the calls, so loadProducts requests page 1 and replaces the product
    // list rather than appending to it.
    page = 1;

    loadBanners();
    loadTopics();
    loadDailyNews();
    loadProducts();
  }

  // Load more
  @Override
  public void onLoadMore(RefreshLayout refreshLayout) {
    isLoadMore = true;
    page++;

    // Load-more pages only the product section; the other sections stay as they are.
    loadProducts();
  }
}

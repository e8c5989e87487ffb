/*
 * Shows one order list, filtered by a status code passed in the arguments, as a paged RecyclerView
 * with pull-to-refresh, load-more and an empty-state view. The status is read in getLayoutId,
 * which BaseFragment calls during onCreateView, so it is set before onResume issues the first
 * request. Each resume, refresh or removal that triggers a reload starts again at page 1 and
 * replaces the list, while load-more appends the next 20; page and isLoadMore are shared between
 * these entry points and the request callback.
 */
package com.zenleren.brushface.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.OrderAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.OrderList;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListFragment extends BaseFragment implements OrderAdapter.OnOrderItemRemovedListener, OnRefreshLoadMoreListener {
  private RecyclerView recyclerView;
  private RefreshLayout refreshLayout;
  private OrderAdapter adapter;
  private boolean isLoadMore;
  private int page;
  /**
   * Defaults to -1 when no arguments were set; onOrderItemRemoved treats -1 differently from a
   * fixed status.
   */
  private int status = -1;
  private LinearLayout emptyView;

  public OrderListFragment() {
    page = 1;
  }

  /**
   * Creates the fragment with its status stored in the arguments bundle under param, so the value
   * survives the system recreating the fragment.
   */
  public static OrderListFragment newInstance(int status) {
    OrderListFragment fragment = new OrderListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("param", status);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    // Arguments are read here because this is the first subclass method BaseFragment calls, before
    // initView and initData.
    if (getArguments() != null) {
      status = getArguments().getInt("param");
    }
    return R.layout.fragment_order;
  }

  @Override
  public void initView(View view) {
    recyclerView = view.findViewById(R.id.recyclerView);
    refreshLayout = view.findViewById(R.id.refreshLayout);
    emptyView = view.findViewById(R.id.ll_empty);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(manager);

    refreshLayout.setOnRefreshLoadMoreListener(this);
  }

  @Override
  public void initData() {
    adapter = new OrderAdapter(getContext());
    recyclerView.setAdapter(adapter);

    adapter.setOnOrderItemRemovedListener(this);
  }

  private void loadOrders() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    // The status filter is sent with every page request, with page_size fixed at 20.
    builder.put("status", status);
    builder.put("page", page);
    builder.put("page_size", 20);
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);

    apiService.listOrdersByStatus(requestBody).enqueue(new Callback<OrderList>() {
      @Override
      public void onResponse(Call<OrderList> call, Response<OrderList> response) {
        OrderList orderList = response.body();
        if (orderList == null) {
          loadFailed();
          return;
        }
        if (!orderList.isSuccess()) {
          loadFailed();
          return;
        }
        List<OrderList.ListBean> items = orderList.getList();
        // On page 1 the empty view is shown only when the result has no items, and it is hidden
        // again as soon as a page 1 with items arrives.
        if (!isLoadMore) {
          adapter.clear();
          if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.addAll(items);
          } else {
            emptyView.setVisibility(View.VISIBLE);
          }
          refreshLayout.finishRefresh();
          refreshLayout.setNoMoreData(false);
        } else {
          if (items != null && items.size() > 0) {
            adapter.addAll(items);
            refreshLayout.finishLoadMore();
          } else {
            // An empty later page ends paging until a refresh or resume calls setNoMoreData(false)
            // again.
            refreshLayout.finishLoadMoreWithNoMoreData();
          }
        }
      }

      @Override
      public void onFailure(Call<OrderList> call, Throwable t) {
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
      // For example, if load-more of page 3 fails, page drops back to 2 and the footer shows a
      // failed finish, so the next load-more asks for 3 again.
      page--;
      refreshLayout.finishLoadMore(false);
    } else {
      refreshLayout.finishRefresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Orders are reloaded from page 1 on every resume, so changes made elsewhere appear when the
    // user comes back; initData makes no request.
    isLoadMore = false;
    page = 1;

    loadOrders();
  }

  // Load more
  @Override
  public void onLoadMore(RefreshLayout refreshLayout) {
    isLoadMore = true;
    page++;
    loadOrders();
  }

  // Refresh
  @Override
  public void onRefresh(RefreshLayout refreshLayout) {
    isLoadMore = false;
    page = 1;
    loadOrders();
  }

  /**
   * With a fixed status, the removed row is dropped locally and a request is made only once the
   * list is empty. With status -1, nothing is removed locally and the list is requested again. A
   * request made here reloads page 1 and replaces the list, as a refresh does.
   */
  @Override
  public void onOrderItemRemoved(int position) {
    if (status != -1) {
      adapter.removeItem(position);
      if (adapter.getItemCount() == 0) {
        onRefresh(refreshLayout);
      }
    } else {
      onRefresh(refreshLayout);
    }
  }
}

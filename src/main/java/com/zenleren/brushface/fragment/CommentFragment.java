/*
 * Shows a paged list of comments in a RecyclerView inside a SmartRefreshLayout, 20 per request.
 * The first page is requested from initData; pull-to-refresh resets to page 1 and replaces the
 * list, while load-more advances the page and appends. The fields page and isLoadMore are shared
 * between the listener callbacks and the request callback, which reads isLoadMore to choose
 * between replacing and appending, and loadFailed rolls page back so a failed later page is not
 * skipped.
 */
package com.zenleren.brushface.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.CommentAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.CommentItem;
import com.zenleren.brushface.entity.CommentList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentFragment extends BaseFragment implements OnRefreshLoadMoreListener {
  private SmartRefreshLayout refreshLayout;
  private RecyclerView recyclerView;

  private CommentAdapter adapter;

  private int page = 1;
  private boolean isLoadMore = false;

  @Override
  public void initView(View view) {
    TextView titleView = view.findViewById(R.id.tv_title);
    titleView.setText("用户口碑");

    refreshLayout = view.findViewById(R.id.refreshLayout);
    recyclerView = view.findViewById(R.id.recyclerView);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    refreshLayout.setOnRefreshLoadMoreListener(this);
  }

  @Override
  public void initData() {
    adapter = new CommentAdapter(getContext());
    recyclerView.setAdapter(adapter);

    loadComments();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tab_koubei;
  }

  private void loadComments() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    builder.put("page", page);
    builder.put("page_size", 20);
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.listComments(requestBody).enqueue(new Callback<CommentList>() {
      @Override
      public void onResponse(Call<CommentList> call, Response<CommentList> response) {
        CommentList commentList = response.body();
        // A missing body and a false success flag are handled the same way as a network failure.
        if (commentList == null || !commentList.isSuccess()) {
          loadFailed();
          return;
        }

        List<CommentItem> items = commentList.getList();
        // A refresh clears the adapter even when the new page is empty, so an empty first page
        // leaves an empty list, and it turns load-more back on after an earlier end of data had
        // switched it off.
        if (!isLoadMore) {
          adapter.clear();
          if (items != null && items.size() > 0) {
            adapter.addAll(items);
          }
          refreshLayout.finishRefresh();
          refreshLayout.setNoMoreData(false);
        } else {
          if (items != null && items.size() > 0) {
            adapter.addAll(items);
            refreshLayout.finishLoadMore();
          } else {
            // An empty later page marks the end of data, so the footer stops offering load-more
            // until the next refresh calls setNoMoreData(false).
            refreshLayout.finishLoadMoreWithNoMoreData();
          }
        }
      }

      @Override
      public void onFailure(Call<CommentList> call, Throwable t) {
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
      // For example, load-more moves page from 2 to 3; if that request fails, page returns to 2,
      // so the next load-more asks for 3 again.
      page--;
      refreshLayout.finishLoadMore(false);
    } else {
      refreshLayout.finishRefresh();
    }
  }

  // Load more
  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    isLoadMore = true;
    page++;
    loadComments();
  }

  // Refresh
  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    isLoadMore = false;
    page = 1;
    loadComments();
  }
}

/*
 * Shows a paged list of red-packet records from listRedPackets, 20 rows per page, for the status
 * taken from the intent. Unless status is 0, it also shows the account total from getAccount above
 * the list. onResume resets to page 1 and reloads both the list and the total. When
 * SmartRefreshLayout asks for more, onLoadMore advances the page and reuses loadRecords. The page
 * and loadingMore fields are shared between these calls and the asynchronous Retrofit callbacks,
 * which use loadingMore to decide whether to replace or append the adapter contents.
 */
package com.zenleren.brushface.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.PacketAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.Account;
import com.zenleren.brushface.entity.RedPacket;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 红包记录
 */
public class PacketRecordActivity extends BaseActivity implements OnLoadMoreListener {

    private TextView amountView;
    private RecyclerView recyclerView;
    private RelativeLayout amountLayout;
    private PacketAdapter adapter;
    /**
     * Sent as the status filter in every list request and passed to PacketAdapter; the value 0
     * also hides the amount row.
     */
    private int status;//0 未领取
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent with each request; onLoadMore raises it before the request and
     * loadFailed lowers it again.
     */
    private int page = 1;
    /**
     * Decides how a list response is applied: false replaces the list, true appends to it.
     * onLoadMore sets it and only onResume clears it, so every response after a load-more appends
     * until the screen resumes again.
     */
    private boolean loadingMore = false;

    @Override
    public void initView() {
        // A missing extra defaults to 1, which keeps the amount row and the detail title.
        status = getIntent().getIntExtra("status",1);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        amountLayout = findViewById(R.id.rl_amount);
        amountView = findViewById(R.id.tv_amount);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        refreshLayout.setOnLoadMoreListener(this);

        if(status == 0){
            amountLayout.setVisibility(View.GONE);
            titleView.setText("未领取红包");
        }else{
            titleView.setText("红包明细");
        }

    }

    @Override
    public void initData() {
        // Takes the status read from the intent; its rows come only from the loadRecords
        // callbacks.
        adapter = new PacketAdapter(this,status);
        recyclerView.setAdapter(adapter);
    }

    public void goLookRule(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_packet_record;
    }

    @Override
    public void onResume() {
        // Runs on first display and on each return to the screen: paging starts over at page 1 and
        // the first response replaces the list, so both the records and the total are reloaded.
        super.onResume();
        loadingMore = false;
        page = 1;
        loadRecords();
        loadAccount();
    }

    private void loadAccount(){
        RequestBody requestBody = JsonBodyBuilder.getInstance(this).build();
        Call<Account> call = ApiClient.getInstance(this).createService(ApiService.class).getAccount(requestBody);
        call.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                Account account = response.body();
                if(account != null && account.success){
                    // The size span covers only the appended suffix. For total_amount "12.50" the
                    // text is "12.50元", and the span runs from index 5 to 6, drawing just that
                    // last character at 36 px.
                    SpannableString spannableString = new SpannableString(account.total_amount+"元");
                    AbsoluteSizeSpan suffixSizeSpan = new AbsoluteSizeSpan(36);
                    spannableString.setSpan(suffixSizeSpan, account.total_amount.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountView.setText(spannableString);
                }
            }

            // A failed request leaves the amount text as it was.
            @Override
            public void onFailure(Call<Account> call, Throwable t) {

            }
        });
    }

    /**
     * Requests 20 rows of the current page for the current status. A failed request leaves the
     * list as it was, and a failed load-more ends and moves the page back.
     */
    private void loadRecords(){
        RequestBody requestBody = JsonBodyBuilder.getInstance(this)
                .put("status",status)
                .put("page",page)
                .put("page_size",20)
                .build();

        Call<RedPacket> call = ApiClient.getInstance(this).createService(ApiService.class).listRedPackets(requestBody);
        call.enqueue(new Callback<RedPacket>() {
            @Override
            public void onResponse(Call<RedPacket> call, Response<RedPacket> response) {
                RedPacket redPacket = response.body();
                if(redPacket != null && redPacket.success){
                    List<RedPacket.PacketBean> list = redPacket.list;
                    // First page: the adapter is cleared even when the list comes back empty, so
                    // an empty result shows an empty list.
                    if(!loadingMore){
                        adapter.clear();
                        if(list != null && list.size()>0){
                            adapter.addAll(list);
                        }
                    }else{
                        if(list != null && list.size()>0){
                             adapter.addAll(list);
                            refreshLayout.finishLoadMore();
                        }else{
                           // An empty page tells the layout there is no more data; page keeps its
                           // raised value.
                           refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }else{
                    loadFailed();
                }
            }

            @Override
            public void onFailure(Call<RedPacket> call, Throwable t) {
                loadFailed();
            }
        });
    }

    private void loadFailed(){
        // The next load-more asks for the failed page again.
        if(loadingMore){
            page--;
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadingMore = true;
        // Example: after page 1 is shown, this requests page 2; if that fails, loadFailed sets
        // page back to 1.
        page++;
        loadRecords();
    }
}

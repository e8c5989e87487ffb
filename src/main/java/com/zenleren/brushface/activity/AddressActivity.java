/*
 * Shows the signed-in user's saved addresses in a vertical list and can also act as an address
 * picker for another screen. BaseActivity.onCreate calls initView and then initData, so the
 * RecyclerView exists before the adapter is attached. The list is fetched again on every resume
 * and whenever the adapter reports a change. When the screen is opened with a non-empty "from"
 * extra, tapping an address hands it back to the caller and closes the screen.
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.AddressAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.AddressList;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressActivity extends BaseActivity implements AddressAdapter.OnAddressActionListener {

    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private View emptyView;

    private String token;
    /**
     * Only whether this is empty matters here: a non-empty value turns address taps into
     * pick-and-return.
     */
    private String fromPage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    public void initView() {
        titleView.setText("地址管理");
        fromPage = getIntent().getStringExtra("from");
        token = SpUtils.getString(this, Constants.KEY_TOKEN, "");

        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 20 px below every row to space the items apart, leaving the top and sides
                // flush.
                outRect.set(0, 0, 0, 20);
            }
        });
    }

    @Override
    public void initData() {
        // The activity is the listener, so adapter clicks and list-change reports come back into
        // this class.
        adapter = new AddressAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次进入这个界面获取地址列表
        loadAddresses();
    }

    private void loadAddresses() {
        // With no stored user id this falls back to 0, and the request is still sent with u_id 0.
        int userId = SpUtils.getInt(this, Constants.KEY_UID, 0);
        RequestBody body = JsonBodyBuilder.getInstance(this)
                .put("u_id", userId)
                .build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .getAddressList(body).enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                AddressList addressList = response.body();
                // A missing body, as Retrofit gives for non-2xx replies, or a failed flag leaves
                // the current rows and empty view unchanged.
                if (addressList == null || !addressList.isSuccess()) {
                    return;
                }
                // The list is cleared before the new rows go in because this runs on every resume
                // and change; without it rows would pile up.
                adapter.clear();
                List<AddressItem> addresses = addressList.getList();
                // The adapter was already cleared, so an empty or missing list shows only the
                // empty view and no stale rows.
                if (addresses == null || addresses.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.addAll(addresses);
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Network failures are ignored: the previous list stays on screen and no message is
            // shown.
            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {

            }
        });
    }

    @Override
    public void onAddressClick(AddressItem address) {
        //带有from参数进入时,点击地址后返回选中的地址
        if (!TextUtils.isEmpty(fromPage)) {
            Intent intent = new Intent();
            intent.putExtra("address", address);
            // The caller gets result code 101 with the chosen AddressItem under "address".
            setResult(101, intent);
            finish();
        }
    }

    /**
     * 列表数据发生改变
     */
    @Override
    public void onAddressListChanged() {
        // The list is refetched from the server rather than patched locally.
        loadAddresses();
    }

}

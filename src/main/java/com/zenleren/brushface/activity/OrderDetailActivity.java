/*
 * Loads one order's detail and fills the screen with it. initView binds the views and hides both
 * the content and the action bar. initData calls loadDetail, which posts the order number and
 * passes a successful answer to showDetail. showDetail fills the status, address, product rows and
 * price, and for type 1 orders the helper grid. It then has OrderAdapter.bindActions wire the
 * buttons, with loadDetail as the callback, so a successful cancel or receipt re-fetches and
 * redraws this same screen. The content becomes visible only after a successful fill.
 */
package com.zenleren.brushface.activity;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.HelperAvatarAdapter;
import com.zenleren.brushface.adapter.OrderAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.OrderDetail;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.util.ToastUtil;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One order by its "orderNumber" extra: status, address, products, price, helpers for a help-pay
 * order, and the actions its status allows. It reloads after a cancel or receipt.
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Read from the "orderNumber" extra; it is null if the starting intent lacks that extra.
     */
    private String orderNumber;
    private NestedScrollView scrollView;
    private TextView statusView, numberView, timeView, nameView, addressView, priceView;
    private LinearLayout productsLayout, helpersLayout;
    private View actionsView;
    /**
     * Created once in initView and refilled by every showDetail, including reloads.
     */
    private HelperAvatarAdapter helperAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView() {
        titleView.setText("订单详情");
        orderNumber = getIntent().getStringExtra("orderNumber");
        scrollView = findViewById(R.id.scrollView);
        statusView = findViewById(R.id.tv_status);
        numberView = findViewById(R.id.tv_order_number);
        timeView = findViewById(R.id.tv_create_time);
        nameView = findViewById(R.id.name_phone);
        addressView = findViewById(R.id.address);
        priceView = findViewById(R.id.tv_real_price);
        productsLayout = findViewById(R.id.ll_products);
        helpersLayout = findViewById(R.id.ll_helpers);
        actionsView = findViewById(R.id.ll_actions);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three helper avatars per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // With nested scrolling off, the grid moves with the NestedScrollView instead of scrolling
        // on its own; with focus off, filling it does not pull focus and scroll the page to it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        helperAdapter = new HelperAvatarAdapter(this, 1);
        recyclerView.setAdapter(helperAdapter);
        // INVISIBLE keeps the layout's space while the fields are still empty; the action bar
        // stays GONE until bindActions decides.
        scrollView.setVisibility(View.INVISIBLE);
        actionsView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // This is the only automatic load; later loads come only from the bindActions callback.
        loadDetail();
    }

    private void loadDetail() {
        RequestBody body = JsonBodyBuilder.getInstance(this).put("order_number", orderNumber).build();
        ApiClient.getInstance(this).createService(ApiService.class).getOrderDetails(body)
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                        OrderDetail detail = response.body();
                        // A response without a body (Retrofit gives null for non-2xx codes) is
                        // dropped silently, and the screen stays invisible.
                        if (detail == null) {
                            return;
                        }
                        if (detail.isSuccess()) {
                            showDetail(detail);
                        } else {
                            // On a server-side failure the server's message is toasted and the
                            // content stays hidden.
                            ToastUtil.show(getBaseContext(), detail.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderDetail> call, Throwable t) {
                        ToastUtil.show(getBaseContext(), "网络异常~~");
                    }
                });
    }

    private void showDetail(OrderDetail detail) {
        OrderDetail.OrderBean order = detail.getOrder();
        statusView.setText(OrderAdapter.statusText(order.getStatus()));
        numberView.setText("订单编号：" + order.getOrder_number());
        timeView.setText("下单时间：" + order.getCreate_time());
        AddressItem address = order.getAddress();
        // Without an address, the name and address views keep whatever the layout gave them.
        if (address != null) {
            nameView.setText(address.getName() + "，" + address.getTel());
            addressView.setText(address.getAddress_xq());
        }
        List<OrderProduct> products = detail.getProducts();
        // The first product sizes the helper grid and is the product offered for evaluation; it is
        // null when the list is null or empty.
        OrderProduct first = products != null && products.size() > 0 ? products.get(0) : null;
        // Clearing first keeps a reload after an action from doubling the rows.
        productsLayout.removeAllViews();
        if (products != null) {
            for (OrderProduct product : products) {
                View row = getLayoutInflater().inflate(R.layout.order_product_item, productsLayout, false);
                // The order type chooses which price the row shows (type 1 uses the face price).
                OrderAdapter.bindProduct(this, row, product, order.getType());
                productsLayout.addView(row);
            }
        }
        // real_price is in fen: 12345 shows as ￥123.45.
        priceView.setText("实付款：" + OrderAdapter.yuan(order.getReal_price()));
        // The helper section appears only for type 1 orders that have a product; the adapter is
        // cleared first so a reload does not stack helpers.
        if (order.getType() == 1 && first != null) {
            helpersLayout.setVisibility(View.VISIBLE);
            helperAdapter.clear();
            if (detail.getHelpers() != null) {
                helperAdapter.addAll(detail.getHelpers());
            }
            // The count passed is the first product's face_num, not the number of helpers
            // received.
            helperAdapter.setItemCount(first.getFace_num());
        } else {
            helpersLayout.setVisibility(View.GONE);
        }
        OrderAdapter.bindActions(this, actionsView, order.getId(), order.getOrder_number(), order.getType(),
                order.getStatus(), first, new Runnable() {
                    @Override
                    public void run() {
                        loadDetail();
                    }
                });
        // The content is revealed only here, once all fields are filled.
        scrollView.setVisibility(View.VISIBLE);
    }
}

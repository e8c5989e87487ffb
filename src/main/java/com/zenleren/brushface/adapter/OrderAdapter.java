/*
 * Binds order list rows and holds static helpers that both this list and OrderDetailActivity use
 * to render an order. bindItemView formats the number, status label and price, fills the product
 * view from the first product through bindProduct, and calls bindActions. Here, bindActions' done
 * callback reports the row position to the OnOrderItemRemovedListener. bindActions picks the
 * visible buttons from status and type and routes their clicks. Navigation buttons start screens
 * keyed by the order number, while receive and a confirmed cancel go through postAction, which
 * posts the order id and runs done only on success. Tapping a row opens OrderDetailActivity.
 */
package com.zenleren.brushface.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.EvaluateActivity;
import com.zenleren.brushface.activity.ExpressActivity;
import com.zenleren.brushface.activity.HelpPayInfoActivity;
import com.zenleren.brushface.activity.OrderDetailActivity;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.OrderList;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.view.CommonViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order rows: number, status, first product, real price and the actions the status allows. The
 * static helpers are shared with OrderDetailActivity.
 */
public class OrderAdapter extends BaseRecyclerAdapter<OrderList.ListBean> {

    /**
     * Indexed by status code. Index 0 is empty; 1 to 7 read awaiting payment, awaiting shipment,
     * awaiting receipt, awaiting review, completed, cancelled and closed.
     */
    private static final String[] STATUS_TEXT = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消", "已关闭"};

    /**
     * Null until set; while it is null, a successful action on a row changes nothing in the list.
     */
    private OnOrderItemRemovedListener listener;

    public OrderAdapter(Context context) {
        super(context);
    }

    public void setOnOrderItemRemovedListener(OnOrderItemRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        // position is captured when the row is bound and is the value later passed to the
        // listener.
        OrderList.ListBean order = items.get(position);
        TextView numberView = holder.findView(R.id.tv_order_number);
        TextView statusView = holder.findView(R.id.tv_status);
        TextView priceView = holder.findView(R.id.tv_real_price);
        View productView = holder.findView(R.id.ll_product);
        numberView.setText("订单号：" + order.getOrder_number());
        statusView.setText(statusText(order.getStatus()));
        priceView.setText("实付：" + yuan(order.getReal_price()));
        List<OrderProduct> products = order.getProducts();
        OrderProduct first = products != null && products.size() > 0 ? products.get(0) : null;
        // The product view is filled only when there is a first product and hidden otherwise, so a
        // recycled row never shows another order's product.
        if (first != null) {
            bindProduct(context, productView, first, order.getType());
        }
        productView.setVisibility(first != null ? View.VISIBLE : View.GONE);
        // Here done reports the row's position so the owner can drop or refresh it.
        bindActions(context, holder.findView(R.id.ll_actions), order.getId(), order.getOrder_number(),
                order.getType(), order.getStatus(), first, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOrderItemRemoved(position);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // The order number is the key the detail screen loads by.
        intent.putExtra("orderNumber", items.get(position).getOrder_number());
        context.startActivity(intent);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.order_item;
    }

    /**
     * Out-of-range codes give an empty string: 0, -1 and 8 all return "", while 3 returns the
     * awaiting-receipt label.
     */
    public static String statusText(int status) {
        return status > 0 && status < STATUS_TEXT.length ? STATUS_TEXT[status] : "";
    }

    /**
     * Converts fen to yuan with two decimals: 1999 → "￥19.99", 5 → "￥0.05", 0 → "￥0.00".
     */
    public static String yuan(int fen) {
        return "￥" + new DecimalFormat("0.00").format(fen / 100.0);
    }

    /**
     * Fills an order_product_item row; type 1 orders show the face price.
     */
    public static void bindProduct(Context context, View row, OrderProduct product, int type) {
        ImageView imageView = row.findViewById(R.id.product_img);
        // The placeholder shows until Glide delivers the image.
        Glide.with(context).load(product.getImage_main())
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_product_default)).into(imageView);
        ((TextView) row.findViewById(R.id.product_name)).setText(product.getProduct_name());
        ((TextView) row.findViewById(R.id.product_spec)).setText(product.getSku());
        ((TextView) row.findViewById(R.id.product_count)).setText("x" + product.getNumber());
        // Both prices are already strings and are shown after a ￥ sign without reformatting.
        String price = type == 1 ? product.getFace_price_str() : product.getPlatform_price_str();
        ((TextView) row.findViewById(R.id.product_price)).setText("￥" + price);
    }

    /**
     * Shows the order_actions buttons that the status allows and wires them. done runs after a
     * successful cancel or receipt.
     */
    public static void bindActions(final Context context, View actions, final int orderId, final String orderNumber,
                            int type, int status, final OrderProduct product, final Runnable done) {
        View helpPay = actions.findViewById(R.id.tv_help_pay);
        View cancel = actions.findViewById(R.id.tv_cancel);
        View express = actions.findViewById(R.id.tv_express);
        View receive = actions.findViewById(R.id.tv_receive);
        View evaluate = actions.findViewById(R.id.tv_evaluate);
        // Rules: help-pay needs status 1 and type 1; cancel needs status 1; express and receive
        // need status 3; evaluate needs status 4 and a product.
        helpPay.setVisibility(status == 1 && type == 1 ? View.VISIBLE : View.GONE);
        cancel.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        express.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        receive.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        evaluate.setVisibility(status == 4 && product != null ? View.VISIBLE : View.GONE);
        // The bar shows when any button does. Evaluate's own visibility is checked so that status
        // 4 without a product hides the bar; status 2 hides everything.
        actions.setVisibility(status == 1 || status == 3 || evaluate.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // One listener serves all five buttons and dispatches on the clicked view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_help_pay) {
                    open(context, HelpPayInfoActivity.class, orderNumber);
                } else if (id == R.id.tv_express) {
                    open(context, ExpressActivity.class, orderNumber);
                } else if (id == R.id.tv_receive) {
                    // false selects the receive request in postAction.
                    postAction(context, false, orderId, done);
                } else if (id == R.id.tv_evaluate) {
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("product", product);
                    context.startActivity(intent);
                } else if (id == R.id.tv_cancel) {
                    // Cancel asks for confirmation first; the negative button has no listener and
                    // only dismisses the dialog.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("确定要取消此订单？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postAction(context, true, orderId, done);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        };
        // Listeners are set again on every bind, so a recycled row acts on its current order's id
        // and callback.
        helpPay.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        express.setOnClickListener(clickListener);
        receive.setOnClickListener(clickListener);
        evaluate.setOnClickListener(clickListener);
    }

    /**
     * Starts a screen that takes the order number as its "orderNumber" extra.
     */
    private static void open(Context context, Class<?> screen, String orderNumber) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("orderNumber", orderNumber);
        context.startActivity(intent);
    }

    private static void postAction(final Context context, final boolean cancel, int orderId, final Runnable done) {
        // Both actions send the order id under "id"; the cancel flag only picks the endpoint.
        RequestBody body = JsonBodyBuilder.getInstance(context).put("id", orderId).build();
        ApiService apiService = ApiClient.getInstance(context).createService(ApiService.class);
        Call<BaseRes> call = cancel ? apiService.cancelOrder(body) : apiService.receiveOrder(body);
        call.enqueue(new Callback<BaseRes>() {
            @Override
            public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                BaseRes res = response.body();
                // A response without a body is ignored: no toast, and done does not run.
                if (res == null) {
                    return;
                }
                if (res.success) {
                    ToastUtil.show(context, cancel ? "订单已取消" : "已确认收货");
                    // done runs only after the server reports success.
                    done.run();
                } else {
                    ToastUtil.show(context, res.message);
                }
            }

            @Override
            public void onFailure(Call<BaseRes> call, Throwable t) {
                ToastUtil.show(context, "网络异常~~");
            }
        });
    }

    /**
     * Tells the list's owner which bound position had an order cancelled or received.
     */
    public interface OnOrderItemRemovedListener {
        void onOrderItemRemoved(int position);
    }

}

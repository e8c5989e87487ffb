/*
 * Shows one order's help-pay page, where friends each pay a share of the order, and offers two
 * ways to ask them. The order number comes from the launching intent. initView binds the views and
 * keeps the page hidden, and initData sets up the helper grid and requests the order details.
 * showOrderDetail then fills in the product, the per-helper amount, how many helpers are still
 * needed and a countdown to the order deadline. It also sets the product, saveMoney and timer
 * fields, and the Glide target sets shareBitmap. The two share handlers, getHelpPay and doShare,
 * read those fields, so they rely on the detail response and the image load having arrived first.
 */
package com.zenleren.brushface.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.HelperAvatarAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.listener.ResultListener;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.TimeCountDownTimer;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.util.WeChatShare;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.OrderDetail;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.view.SharePosterDialog;
import com.zenleren.brushface.view.RuleDialog;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpPayInfoActivity extends BaseActivity {
    private LinearLayout timeLayout;
    private NestedScrollView scrollView;
    private RoundedImageView productImage;
    private TextView productTitle, priceText, originPriceText, specText, countText, overTimeText, helpAmountText,
            hourText, minuteText, secondText, payCountText, payButton;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HelperAvatarAdapter helperAdapter;

    /**
     * Starts at 3 and is replaced in showOrderDetail according to the order's face_num.
     */
    private int spanCount = 3;
    private OrderProduct product;
    private Bitmap shareBitmap;
    /**
     * saveMoney is a "0.00"-formatted string set by showOrderDetail and used in both share
     * messages.
     */
    private String orderNumber, saveMoney;

    /**
     * Built once, after the first successful QR code request, and reused on later share taps.
     */
    private SharePosterDialog shareDialog;
    private TimeCountDownTimer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_brush_face;
    }

    @Override
    public void initView() {
        orderNumber = getIntent().getStringExtra("orderNumber");
        scrollView = findViewById(R.id.scrollView);
        productImage = findViewById(R.id.product_image);
        productTitle = findViewById(R.id.product_title);
        priceText = findViewById(R.id.tv_price);
        originPriceText= findViewById(R.id.tv_origin_price);
        specText = findViewById(R.id.tv_spec);
        countText = findViewById(R.id.tv_count);
        overTimeText = findViewById(R.id.tv_over_time);
        timeLayout = findViewById(R.id.ll_time);
        helpAmountText = findViewById(R.id.tv_help_amount);
        hourText = findViewById(R.id.tv_hour);
        minuteText = findViewById(R.id.tv_minute);
        secondText = findViewById(R.id.tv_second);
        payCountText = findViewById(R.id.tv_pay_count);
        payButton = findViewById(R.id.getHelpPay);
        recyclerView = findViewById(R.id.recyclerView);
        // The grid sits inside a NestedScrollView, so it neither takes focus nor scrolls on its
        // own, and the outer view scrolls the whole page.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        titleView.setText("刷脸请好友帮忙");
        // Stays invisible until showOrderDetail runs; if the detail request fails or returns no
        // body, the page remains hidden.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        helperAdapter = new HelperAvatarAdapter(this, 0);
        helperAdapter.setTitle(orderNumber);
        recyclerView.setAdapter(helperAdapter);

        loadOrderDetail();
    }

    /**
     * Posts a JSON body holding only order_number. A null body is ignored, an unsuccessful result
     * toasts the server message and a network failure toasts a fixed text.
     */
    private void loadOrderDetail() {
        // 获取订单详情
        RequestBody body = JsonBodyBuilder.getInstance(this)
                .put("order_number", orderNumber)
                .build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .getOrderDetails(body)
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                        OrderDetail orderDetail = response.body();
                        if (orderDetail == null) {
                            return;
                        }
                        if (orderDetail.isSuccess()) {
                            showOrderDetail(orderDetail);
                        } else {
                            ToastUtil.show(getBaseContext(), orderDetail.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderDetail> call, Throwable t) {
                        ToastUtil.show(getBaseContext(), "网络异常");
                    }
                });
    }

    private void showOrderDetail(OrderDetail orderDetail) {
        scrollView.setVisibility(View.VISIBLE);
        // Only the first product of the order is shown, posted on the poster and used for the
        // savings figure.
        product = orderDetail.getProducts().get(0);
        Glide.with(this)
                .asBitmap()
                .load(product.getImage_main())
                .into(imageTarget);
        productTitle.setText(product.getProduct_name());
        priceText.setText("￥" + product.getFace_price_str());
        originPriceText.setText("￥" + product.getMarket_price_str());
        // Replaces the paint flags with strike-through plus anti-alias so the original price reads
        // as crossed out.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        specText.setText(product.getSku());
        countText.setText("x" + product.getNumber());

        List<OrderDetail.Helper> helperList = orderDetail.getHelpers();
        // real_price is divided by 100 and then by the helper count; for example 3000 with
        // face_num 3 gives 3000/100/3 = "10.00" and the text "3人帮付/每人10.00元".
        int realMoney = orderDetail.getOrder().getReal_price();
        int faceNumber = product.getFace_num();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double market = Double.parseDouble(product.getMarket_price_str());
        double sale = Double.parseDouble(product.getFace_price_str());
        // Savings are the per-unit price gap times the quantity, for example ("59.90" - "39.90") *
        // 2 formatted as "40.00".
        saveMoney = decimalFormat.format((market - sale) * product.getNumber());
        String priceStr = decimalFormat.format(Double.valueOf(realMoney) / 100 / faceNumber);
        helpAmountText.setText(faceNumber + "人帮付/每人" + priceStr + "元");

        int assistCount = 0;
        if (helperList != null) {
            assistCount = helperList.size();
        }
        // For example face_num 3 with one helper gives "还差 2 人".
        int restCount = faceNumber - assistCount;
        String restMsg = "还差 " + restCount + " 人";
        SpannableString assistString = new SpannableString(restMsg);
        // The prefix "还差 " is three characters, so the red span starts at index 3 and covers every
        // character of the number, a minus sign included when restCount is negative.
        assistString.setSpan(new ForegroundColorSpan(0xFFEE272B), 3, 3 + String.valueOf(restCount).length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        payCountText.setText(assistString);

        // One or two helpers get one column each; any other count, including zero, uses three
        // columns.
        if (faceNumber == 1) {
            spanCount = 1;
        } else if (faceNumber == 2) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        layoutManager.setSpanCount(spanCount);
        helperAdapter.setItemCount(faceNumber);
        if (helperList != null) {
            helperAdapter.addAll(helperList);
        }

        // end_time is in seconds and is converted to milliseconds, then compared with the device
        // clock.
        long endTime = orderDetail.getEnd_time() * 1000L;
        long currentTime = System.currentTimeMillis();
        long overTime = endTime - currentTime;
        // When the deadline has passed, the countdown row is hidden and the pay button is made
        // unclickable and grey.
        if (overTime <= 0) {
            overTimeText.setText("订单支付超时");
            timeLayout.setVisibility(View.GONE);
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.grey_bg_20dp);
        } else {
            timer = new TimeCountDownTimer(overTime);
            // The listener's three callbacks are reused to carry hours, minutes and seconds
            // separately; onReset does nothing here.
            timer.setTimeListener(new ResultListener() {
                @Override
                public void onSuccess(String hours) {
                    hourText.setText(hours);
                }

                @Override
                public void onFailure(String minutes) {
                    minuteText.setText(minutes);
                }

                @Override
                public void onError(String seconds) {
                    secondText.setText(seconds);
                }

                @Override
                public void onReset() {

                }
            });
            timer.start();
        }
    }

    /**
     * Receives the product image requested in showOrderDetail; Glide delivers it on the main
     * thread.
     */
    private SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // A 300x300 copy is kept as the WeChat share image. shareBitmap stays null until this
            // load completes.
            shareBitmap = Bitmap.createScaledBitmap(resource, 300, 300, true);
            productImage.setImageBitmap(resource);
        }
    };

    /**
     * Takes a View so it can be bound as a click handler. It shares a mini-program route carrying
     * the order number, with the savings in the message, and shareBitmap is still null if the
     * image has not loaded yet.
     */
    public void getHelpPay(View view) {
        String route = "/pages/order/helpPay/helpPay?askfor=2&order_number=" + orderNumber;
        String message = "刷脸求帮忙，帮我省" + saveMoney + "元";
        WeChatShare share = WeChatShare.getInstance(this);
        share.shareMiniProgram(route, message, shareBitmap);
    }

    /**
     * Copies saveMoney onto the product so the poster can show it. The first tap requests a QR
     * code, and later taps reopen the dialog already built.
     */
    public void doShare(View view) {
        product.saveMoney = saveMoney;
        if (shareDialog == null) {
            createShareQrCode();
        } else {
            shareDialog.show();
        }
    }

    /**
     * Asks the server for a 200-wide mini-program code for the help-pay page. This path has no
     * leading slash, unlike the route in getHelpPay.
     */
    private void createShareQrCode() {
        LoadingDialog.create(this);
        LoadingDialog.show();
        String path = "pages/order/helpPay/helpPay?askfor=2&order_number=" + orderNumber;
        RequestBody body = JsonBodyBuilder.getInstance(this)
                .put("width", 200)
                .put("path", path)
                .build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .getMiniQrCode(body)
                .enqueue(new Callback<BaseRes>() {
                    @Override
                    public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                        BaseRes baseRes = response.body();
                        // Dismissed before the null check so the loading dialog closes even when
                        // the body is empty.
                        LoadingDialog.dismiss();
                        if (baseRes == null) {
                            return;
                        }
                        if (baseRes.success) {
                            // The returned key must be stored on the product before the dialog is
                            // built, because the dialog is constructed from the product.
                            product.qrcode = baseRes.key;
                            shareDialog = new SharePosterDialog(HelpPayInfoActivity.this, product).build();
                            shareDialog.show();
                        } else {
                            ToastUtil.show(getBaseContext(), baseRes.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRes> call, Throwable t) {
                        // shareDialog stays null after a failure, so the next share tap makes a
                        // new request.
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown holds this screen's views, so it ends with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * showNotice and brushRule both open a RuleDialog and differ only in its int argument.
     */
    public void showNotice(View view) {

        new RuleDialog(this, 0).build().show();
    }

    public void brushRule(View view) {

        new RuleDialog(this, 1).build().show();
    }
}

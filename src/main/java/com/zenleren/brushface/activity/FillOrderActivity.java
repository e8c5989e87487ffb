/*
 * Runs the checkout screen for the SKUs and payType passed in the launching intent. It loads the
 * default address and a server-side pre-order side by side behind one loading dialog. A successful
 * pre-order fills the product row and totalAmount, and only then is the account fetched so the
 * hongbao discount can be worked out against that total. The account callback and the checkbox
 * listener both write payAmount, which the total label shows. Submitting sends an order built from
 * the pre-order data, then either fetches WeChat Pay parameters and launches payment (payType 0)
 * or opens HelpPayInfoActivity (payType 1).
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.entity.Account;
import com.zenleren.brushface.entity.AddOrder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.DefaultAddress;
import com.zenleren.brushface.entity.PreOrder;
import com.zenleren.brushface.entity.SkuItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.ContextUtil;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 填写订单
 */
public class FillOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * 0 follows the WeChat Pay path after ordering and 1 the HelpPayInfoActivity path; it is -1
     * when the intent has no such extra. It also chooses face or platform prices in showPreOrder.
     */
    private int payType;
    /**
     * 0 means no address yet, and submitOrder stops while it is 0 or below. It is set by the
     * default-address response or by an address picked in onActivityResult.
     */
    private int addressId = 0;
    /**
     * totalAmount comes from the pre-order totals in showPreOrder. hongbaoDiscount stays 0 until
     * the account response arrives, so toggling the checkbox before then leaves the price
     * unchanged.
     */
    private double totalAmount = 0, hongbaoDiscount = 0;
    /**
     * The amount in the total label: totalAmount minus hongbaoDiscount while the checkbox is
     * checked, otherwise totalAmount.
     */
    private double payAmount;
    private List<SkuItem> skuList;
    /**
     * Null until a pre-order request succeeds; submitOrder builds the order from it, not from
     * skuList.
     */
    private PreOrder.DataBean preOrderData;
    private IWXAPI wxApi;

    private RelativeLayout orderLayout, hongbaoLayout, wxPayLayout;
    private TextView nameAndPhoneView, addressView, productTitleView, hongbaoAmountView, priceView,
            originPriceView, totalPriceView, specView, countView;
    private RoundedImageView productImage;
    private CheckBox hongbaoCheckBox;
    /**
     * Always prints two decimals, e.g. 5 becomes "5.00" and 69.5 becomes "69.50".
     */
    private DecimalFormat priceFormat;

    @Override
    public void initView() {
        titleView.setText("订单结算");
        wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        // Unchecked cast of a serialized extra; loadPreOrder iterates it, so the launching screen
        // must supply it.
        skuList = (List<SkuItem>) getIntent().getSerializableExtra("skuList");
        payType = getIntent().getIntExtra("payType", -1);
        orderLayout = findViewById(R.id.rl_order);
        hongbaoLayout = findViewById(R.id.rl_hongbao);
        wxPayLayout = findViewById(R.id.rl_wxpay);

        hongbaoCheckBox = findViewById(R.id.cb_hongbao);

        nameAndPhoneView = findViewById(R.id.name_phone);
        addressView = findViewById(R.id.address);
        productImage = findViewById(R.id.product_image);
        productTitleView = findViewById(R.id.product_title);
        hongbaoAmountView = findViewById(R.id.tv_hb_amount);
        priceView = findViewById(R.id.tv_price);
        originPriceView = findViewById(R.id.origin_price);
        totalPriceView = findViewById(R.id.totalPrice);
        specView = findViewById(R.id.tv_spec);
        countView = findViewById(R.id.tv_count);

        // Kept hidden until showPreOrder fills it from a successful pre-order, so the product row
        // is not seen empty.
        orderLayout.setVisibility(View.INVISIBLE);
        // Pay type 1 does not pay through WeChat here, so the WeChat pay row is removed from the
        // layout.
        if (payType == 1) {
            wxPayLayout.setVisibility(View.GONE);
        }
        hongbaoCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        priceFormat = new DecimalFormat("0.00");
        // One dialog covers both requests below. The pre-order failure paths dismiss it, and so
        // does either outcome of the account request that follows a successful pre-order. The
        // address request never dismisses it.
        LoadingDialog.create(this);
        LoadingDialog.show();
        // Both requests are asynchronous and run side by side, so their responses may arrive in
        // either order.
        loadDefaultAddress();
        loadPreOrder();
    }

    private void loadDefaultAddress() {
        // On failure or an empty result the address fields stay blank, and the user must pick one
        // through clickAddress.
        RequestBody body = JsonBodyBuilder.getInstance(this).put("query_default", true).build();
        ApiClient.getInstance(this).createService(ApiService.class).getDefaultAddress(body)
                .enqueue(new Callback<DefaultAddress>() {
                    @Override
                    public void onResponse(Call<DefaultAddress> call, Response<DefaultAddress> response) {
                        DefaultAddress defaultAddress = response.body();
                        if (defaultAddress != null && defaultAddress.success) {
                            AddressItem item = defaultAddress.data;
                            // A successful response may carry no address; addressId then stays 0
                            // and submitting asks for one.
                            if (item != null) {
                                addressId = item.getId();
                                nameAndPhoneView.setText(item.getName() + "，" + item.getTel());
                                addressView.setText(item.getAddress_xq());
                                addressView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultAddress> call, Throwable t) {

                    }
                });
    }

    private JSONArray preOrderSkuArray;

    private void loadPreOrder() {
        // Rebuilt on every call from the intent's SKUs, one object with sku_id and count per item.
        // An item whose JSON put fails is logged and left out.
        preOrderSkuArray = new JSONArray();
        for (int i = 0; i < skuList.size(); i++) {
            SkuItem item = skuList.get(i);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sku_id", item.sku_id);
                jsonObject.put("count", item.count);
                preOrderSkuArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // addressId is read now. The default-address request started just before is asynchronous,
        // so this is still 0 unless that response has already arrived.
        RequestBody body = JsonBodyBuilder.getInstance(this).put("address_id", addressId)
                .put("type", payType).put("pre_order_sku", preOrderSkuArray).build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .preOrder(body).enqueue(new Callback<PreOrder>() {
            @Override
            public void onResponse(Call<PreOrder> call, Response<PreOrder> response) {
                PreOrder preOrder = response.body();
                if (preOrder != null) {
                    if (preOrder.isSuccess()) {
                        preOrderData = preOrder.getData();
                        // showPreOrder must run before loadAccount, because the hongbao rule
                        // compares against the totalAmount it sets. The loading dialog stays up
                        // until the account request ends.
                        showPreOrder(preOrderData);
                        loadAccount();
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getBaseContext(), preOrder.getMessage());
                    }
                } else {
                    // An empty body, as Retrofit gives for a non-2xx status, shows no message;
                    // only the dialog is closed.
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<PreOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(), "网络异常~~");
            }
        });
    }

    private void loadAccount() {
        RequestBody body = JsonBodyBuilder.getInstance(ContextUtil.getContext()).build();
        ApiClient.getInstance(ContextUtil.getContext()).createService(ApiService.class)
                .getAccount(body).enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                Account account = response.body();
                if (account != null && account.success) {
                    /**
                     * 红包规则：
                     * 1.  订单金额大于75元且红包余额不少于10元：可抵扣10元。
                     * 2.  否则红包余额不少于5元：可抵扣5元。
                     */
                    double hbAmount = Double.parseDouble(account.total_amount);
                    // Worked examples: total 80 with a balance of 12 gives 10, and total 80 with a
                    // balance of 7 gives 5. Total 50 with a balance of 12 gives 5, because 50 does
                    // not pass the 75 threshold. Any balance under 5 gives 0.
                    hongbaoDiscount = totalAmount > 75 ?
                            (hbAmount >= 10 ? 10 : (hbAmount >= 5 ? 5 : 0))
                            : (hbAmount >= 5 ? 5 : 0);
                    // The balance is shown as the string received, while the discount goes through
                    // priceFormat, e.g. "共12元，红包可抵扣10.00元".
                    hongbaoAmountView.setText("共" + account.total_amount + "元，红包可抵扣"
                            + priceFormat.format(hongbaoDiscount) + "元");
                    // The discount is subtracted only while the box is checked, as in
                    // onCheckedChanged, which recomputes it when the box is toggled.
                    payAmount = hongbaoCheckBox.isChecked() ? totalAmount - hongbaoDiscount : totalAmount;
                    updateTotalPrice();
                }
                // Closes the dialog from initData whatever the account outcome. When the account
                // fails or is unsuccessful, the total label is never updated.
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                LoadingDialog.dismiss();
            }
        });
    }

    private void updateTotalPrice() {
        // Example: payAmount 69.5 gives "￥69.50", and the span sets only the first character, the
        // currency sign, to 42 pixels.
        String price = "￥" + priceFormat.format(payAmount);
        SpannableString spannablePrice = new SpannableString(price);
        spannablePrice.setSpan(new AbsoluteSizeSpan(42), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(spannablePrice);
    }

    private void showPreOrder(PreOrder.DataBean preOrderData) {
        // Only the first SKU of the pre-order is displayed, while totalAmount comes from the
        // order-wide total field.
        PreOrder.DataBean.SkuListBean item = preOrderData.getSku_list().get(0);
        Glide.with(this).load(item.getCover_img()).into(productImage);
        productTitleView.setText(item.getName());
        String price;
        SpannableStringBuilder priceStr = new SpannableStringBuilder();
        // Pay type 1 shows the face price and uses face_total as the total; any other type uses
        // the platform price and platform_total. Both totals are strings parsed to double.
        if (payType == 1) {
            price = "￥" + item.getFace_price();
            priceStr.append(price);
            totalAmount = Double.parseDouble(preOrderData.getFace_total());
        } else {
            price = "￥" + item.getPlatform_price();
            priceStr.append(price);
            totalAmount = Double.parseDouble(preOrderData.getPlatform_total());
        }
        // The market price is shown struck through. setFlags replaces the paint's other flags with
        // strike-through plus antialiasing.
        price = "￥" + item.getMarket_price();
        originPriceView.setText(price);
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Sizes the leading currency sign to 38 pixels, as updateTotalPrice does with 42.
        priceStr.setSpan(new AbsoluteSizeSpan(38), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(priceStr);
        specView.setText(item.getProperties());
        countView.setText("x" + item.getCount());
        orderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 提交订单
     */
    public void submitOrder(View view) {
        if (addressId <= 0) {
            ToastUtil.show(getBaseContext(), "请填写收货地址");
            return;
        }
        // Without pre-order data, from a failed pre-order request, there is nothing to submit.
        if (preOrderData == null) {
            ToastUtil.show(getBaseContext(), "订单信息加载失败");
            return;
        }
        // The dialog stays up until the order response is handled, or, for pay type 0, until
        // loadPayParams finishes.
        LoadingDialog.create(this);
        LoadingDialog.show();
        // Products come from the pre-order response rather than the intent's skuList, keyed
        // sku_id, product_id and number. An entry whose JSON put fails is logged and dropped.
        JSONArray array = new JSONArray();
        List<PreOrder.DataBean.SkuListBean> list = preOrderData.getSku_list();

        for (int i = 0; i < list.size(); i++) {
            PreOrder.DataBean.SkuListBean skuListBean = list.get(i);
            JSONObject productJson = new JSONObject();
            try {
                productJson.put("sku_id", skuListBean.getId());
                productJson.put("product_id", skuListBean.getProduct_id());
                productJson.put("number", skuListBean.getCount());
                array.put(productJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody body = JsonBodyBuilder.getInstance(this).put("address_id", addressId)
                .put("seller_id", preOrderData.getSeller_id()).put("shop_id", preOrderData.getShop_id())
                .put("type", payType)
                .put("amount", hongbaoCheckBox.isChecked() ? hongbaoDiscount : 0)
                .put("products", array).build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .addOrder(body).enqueue(new Callback<AddOrder>() {
            @Override
            public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {
                AddOrder addOrder = response.body();
                if (addOrder != null) {
                    if (addOrder.isSuccess()) {
                        // Pay type 0 keeps the dialog open and chains into fetching payment
                        // parameters for the new order id. Pay type 1 passes the order id and
                        // order number to HelpPayInfoActivity.
                        if (payType == 0) {
                            loadPayParams(addOrder.getId());
                        } else if (payType == 1) {
                            LoadingDialog.dismiss();
                            Intent intent = new Intent(getBaseContext(), HelpPayInfoActivity.class);
                            intent.putExtra("id", addOrder.getId());
                            intent.putExtra("orderNumber", addOrder.getOrder_number());
                            startActivity(intent);
                        }
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getBaseContext(), addOrder.getMessage());
                    }
                } else {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AddOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(), "网络异常~~");
            }
        });
    }

    private void loadPayParams(int orderId) {
        // Asks the server for the signed WeChat Pay parameters of an already created order; the
        // response reuses the AddOrder type.
        RequestBody body = JsonBodyBuilder.getInstance(this).put("id", orderId).build();
        ApiClient.getInstance(this).createService(ApiService.class)
                .addWechatOrder(body).enqueue(new Callback<AddOrder>() {
            @Override
            public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {
                AddOrder addOrder = response.body();
                // Dismissed before the body is inspected, so every response path closes the
                // dialog, including an empty body.
                LoadingDialog.dismiss();
                if (addOrder == null) {
                    return;
                }
                if (addOrder.isSuccess()) {
                    launchWxPay(addOrder);
                } else {
                    ToastUtil.show(getBaseContext(), addOrder.getMessage());
                }
            }

            @Override
            public void onFailure(Call<AddOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(), "网络异常~~");
            }
        });
    }

    private void launchWxPay(AddOrder addOrder) {
        // Copies the server-supplied signed fields unchanged into the SDK request. sendReq hands
        // it to WeChat through the api created in initView.
        PayReq req = new PayReq();
        req.appId = addOrder.getAppid();
        req.partnerId = addOrder.getPartnerid();
        req.prepayId = addOrder.getPrepay_id();
        req.nonceStr = addOrder.getNoncestr();
        req.timeStamp = addOrder.getTimestamp();
        req.packageValue = addOrder.getPackageX();
        req.sign = addOrder.getSign();
        wxApi.sendReq(req);
    }

    /**
     * 地址管理
     */
    public void clickAddress(View view) {
        // Request code 100 is the value onActivityResult checks; the "from" extra is set to
        // "cart".
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("from", "cart");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any returned Intent carrying an AddressItem under "address"
        // replaces the shown address and addressId.
        if (requestCode == 100) {
            if (data != null) {
                AddressItem item = (AddressItem) data.getSerializableExtra("address");
                if (item != null) {
                    nameAndPhoneView.setText(item.getName() + "，" + item.getTel());
                    addressView.setVisibility(View.VISIBLE);
                    // Unlike the default-address path, the address detail is trimmed here.
                    addressView.setText(item.getAddress_xq().trim());
                    addressId = item.getId();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recomputes from the stored totals instead of adjusting payAmount, so repeated toggles
        // never compound. With total 80 and discount 10 it shows 70 when checked and 80 when
        // unchecked.
        if (isChecked) {
            payAmount = totalAmount - hongbaoDiscount;
        } else {
            payAmount = totalAmount;
        }
        updateTotalPrice();
    }
}

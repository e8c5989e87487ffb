/*
 * Loads the shipping record for the order number passed in the intent and shows the carrier,
 * tracking number, phone, delivery address and a timeline of tracking steps. The content layout
 * stays hidden until a successful reply fills it, so a failed or unsuccessful request leaves the
 * screen empty. The pending request is kept in a field so onDestroy can cancel it. A copy action
 * takes the tracking number back out of its displayed label.
 */
package com.zenleren.brushface.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.qing.stepviewlib.StepView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.ExpressBean;
import com.zenleren.brushface.entity.ExpressDetail;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpressActivity extends BaseActivity {

    private String orderNumber;
    private ImageView productImageView;
    private TextView expressNameView;
    private TextView expressNumberView;
    private TextView expressPhoneView;
    private TextView addressView;
    private TextView copyView;
    private ClipboardManager clipboardManager;
    private StepView stepView;
    private LinearLayout contentLayout;
    /**
     * Held so the request started in initData can be cancelled when the screen is destroyed.
     */
    private Call<ExpressDetail> call;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_delivery;
    }

    @Override
    public void initView() {
        titleView.setText("物流详情");
        orderNumber = getIntent().getStringExtra("orderNumber");
        contentLayout = findViewById(R.id.ll_content);
        productImageView = findViewById(R.id.product_img);
        expressNameView = findViewById(R.id.express_name);
        copyView = findViewById(R.id.copy);
        expressNumberView = findViewById(R.id.express_number);
        expressPhoneView = findViewById(R.id.express_phone);
        addressView = findViewById(R.id.tv_address);
        stepView = findViewById(R.id.stepView);
        stepView.setFocusable(false);
        stepView.setNestedScrollingEnabled(false);
        // Hidden here and made visible only at the end of showExpressDetail.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        loadExpressDetail();
    }

    private void loadExpressDetail() {
        RequestBody requestBody = JsonBodyBuilder.getInstance(this)
                .put("order_number", orderNumber)
                .build();
        ApiService apiService = ApiClient.getInstance(this).createService(ApiService.class);
        call = apiService.getExpressDetails(requestBody);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                ExpressDetail expressDetail = response.body();
                // A null body or an unsuccessful reply leaves the content hidden, and no message
                // is shown.
                if(expressDetail==null) return;
                if(expressDetail.isSuccess()){
                    showExpressDetail(expressDetail);
                }
            }

            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply after the screen is gone must not start an image load for it.
        call.cancel();
    }

    public void doCopy(View view) {
        clipboardManager= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Splits on the full-width colon that showExpressDetail puts after the label, so
        // "运单编号：123" copies "123". If the text has no such colon, for example before data has
        // loaded, nothing is copied.
        String[] strings = expressNumberView.getText().toString().split("：");
        if(strings!=null&&strings.length>=2){
            ClipData clipData=ClipData.newPlainText("text",strings[1]);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.show(this,"运单号已复制到剪贴板");
        }
    }

    /**
     * Each section is filled only when its part of the reply is non-null; otherwise the layout's
     * own text stays. The copy action becomes visible only together with the tracking number.
     */
    private void showExpressDetail(ExpressDetail expressDetail) {
        Glide.with(this).load(expressDetail.getIcon()).into(productImageView);
        ExpressDetail.Express express = expressDetail.getExpress();
        if(express!=null){
            expressNameView.setText("物流公司："+express.getName());
            expressNumberView.setText("运单编号："+expressDetail.getEx_number());
            copyView.setVisibility(View.VISIBLE);
            expressPhoneView.setText("物流电话："+express.getTel());
        }

        AddressItem addressItem = expressDetail.getAddress();
        if(addressItem!=null){
            addressView.setText("配送地址："+addressItem.getAddress_xq());
        }

        List<ExpressBean> expressBeans = expressDetail.getOrder_express();
        if(expressBeans!=null) {
            stepView.setDatas(expressBeans);

            stepView.setBindViewListener(new StepView.BindViewListener() {

                @Override
                public void onBindView(int position, TextView contentTv, TextView timeTv, Object obj) {
                    ExpressBean step = (ExpressBean) obj;
                    contentTv.setText(step.getStatus());
                    timeTv.setText(step.getTime());
                    contentTv.setTextSize(14);
                    timeTv.setTextSize(12);
                    timeTv.setTextColor(0xff777777);
                    if (position == 0) {
                        contentTv.setTextColor(0xffee272b);
                    } else {
                        contentTv.setTextColor(0xff555555);
                    }
                }
            });
        }
        contentLayout.setVisibility(View.VISIBLE);
    }
}

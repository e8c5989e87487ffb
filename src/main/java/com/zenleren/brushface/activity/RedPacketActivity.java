/*
 * Claims one red packet. Its kind comes from the intent extra type, and for kinds 3 and 4 its id
 * comes from the extra id. For kinds 1 and 2, initData first asks the server whether the packet
 * was already received, then shows either the claim content or a result dialog with the amount.
 * Kinds 3 and 4 show the content straight away. The claim button handler getRedPacket picks a
 * request by kind and sends every response to the shared receiveCallback, which shows the amount
 * in a RedPacketDialog or shows the server's message.
 */
package com.zenleren.brushface.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.StatusBarUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.view.RedPacketDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 领取红包
 */
public class RedPacketActivity extends BaseActivity {

    private int type = 1;//1新人，2签到，3代付款,4好友下单
    private int redPacketId;
    private RelativeLayout contentLayout;
    private TextView contentView, notifyView;

    @Override
    public void initView() {
        StatusBarUtils.setStatusBarColor(this, 0xFFBFBFBF);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setBackgroundColor(0xFFFFFFFF);
        titleView.setTextColor(0xFF333333);
        type = getIntent().getIntExtra("type", 1);
        // A missing id defaults to 1; the id is sent only for types 3 and 4.
        redPacketId = getIntent().getIntExtra("id", 1);
        contentLayout = findViewById(R.id.rl_content);
        contentView = findViewById(R.id.tv_content);
        notifyView = findViewById(R.id.tv_notify);
        titleView.setText("红包领取");
        // INVISIBLE keeps the layout's space. Types 3 and 4 show it at once; types 1 and 2 only
        // when the check reports the packet not yet received.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // Any other type leaves contentView with its layout text and keeps the content hidden.
        if (type == 1) {
            contentView.setText("你的新人专享红包未领取");
            // The check takes a zero-based kind: screen type 1 sends 0 and type 2 sends 1.
            checkReceived(type - 1);
        } else if (type == 2) {
            contentView.setText("你今日的签到红包未领取");
            checkReceived(type - 1);
        } else if (type == 3) {
            contentView.setText("帮好友(支付)付款红包");
            contentLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            contentView.setText("帮你支付的好友下单红包");
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_packet;
    }

    /**
     * The repeat-claim message follows the screen type, not the value sent.
     */
    private void checkReceived(int serverType) {
        JsonBodyBuilder bodyBuilder = JsonBodyBuilder.getInstance(this).put("type", serverType);
        Call<BaseRes> call = ApiClient.getInstance(this).createService(ApiService.class).checkRedPacket(bodyBuilder.build());
        call.enqueue(new Callback<BaseRes>() {
            @Override
            public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                BaseRes baseRes = response.body();
                // A null body ends here with no message, so the content stays hidden.
                if (baseRes == null) return;
                if (baseRes.success) {
                    // Already received: the dialog shows the repeat-claim text with the amount
                    // from this response, and the claim content never appears.
                    if (baseRes.received) {
                        String msg = type == 1 ? "新人红包不可重复领取" : "签到红包不可重复领取";
                        showResultDialog(msg, baseRes.amount);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(getBaseContext(), baseRes.message);
                }
            }

            @Override
            public void onFailure(Call<BaseRes> call, Throwable t) {
                ToastUtil.show(getBaseContext(), "网络异常");
            }
        });
    }

    /**
     * Shows the loading dialog, then sends the request for this type. Types 1 and 2 each call
     * their own endpoint with no added fields; types 3 and 4 share one endpoint and send the
     * packet id.
     */
    public void getRedPacket(View view) {
        LoadingDialog.create(this);
        LoadingDialog.show();
        ApiService apiService = ApiClient.getInstance(this).createService(ApiService.class);
        if (type == 1) {
            apiService.createRedPacket(JsonBodyBuilder.getInstance(this).build()).enqueue(receiveCallback);
        } else if (type == 2) {
            apiService.signRedPacket(JsonBodyBuilder.getInstance(this).build()).enqueue(receiveCallback);
        } else if (type == 3 || type == 4) {
            apiService.receiveRedPacket(JsonBodyBuilder.getInstance(this).put("id",redPacketId).build()).enqueue(receiveCallback);
        }
    }

    /**
     * Shared by all three claim requests. The dialog is dismissed before the body is checked, and
     * a network failure only dismisses it, with no message.
     */
    private Callback<BaseRes> receiveCallback = new Callback<BaseRes>() {
        @Override
        public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
            BaseRes baseRes = response.body();
            LoadingDialog.dismiss();
            if (baseRes == null) return;
            if (baseRes.success) {
                showResultDialog("恭喜你获得", baseRes.amount);
            } else {
                ToastUtil.show(getBaseContext(), baseRes.message);
            }
        }

        @Override
        public void onFailure(Call<BaseRes> call, Throwable t) {
            LoadingDialog.dismiss();
        }
    };

    private void showResultDialog(String title, String amount) {
        RedPacketDialog redPacketDialog = new RedPacketDialog(this).build();
        redPacketDialog.bindData(title, amount);
        redPacketDialog.show();
    }
}

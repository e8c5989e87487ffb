/*
 * Receives the WeChat payment result and turns it into a pay-success screen. The launching intent
 * goes to the WeChat API while the layout id is requested, and each later intent goes there from
 * onNewIntent; onResp then routes the outcome. A success code posts message 200 to the handler,
 * which polls the server until it reports SUCCESS. The poll then stores the result and posts
 * message 100, which closes the order-filling screen, shows the order amount and loads recommended
 * products into the list. The two buttons go to the main screen or open the order detail for the
 * stored result.
 */
package com.zenleren.brushface.wxapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.BaseActivity;
import com.zenleren.brushface.activity.FillOrderActivity;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.OrderDetailActivity;
import com.zenleren.brushface.adapter.PayResultProductAdapter;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.Product;
import com.zenleren.brushface.entity.ProductItem;
import com.zenleren.brushface.util.AppManager;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI wxApi;
	private TextView orderAmountView;
	private RecyclerView recyclerView;
	private PayResultProductAdapter adapter;
	private BaseRes payResult;
	/**
	 * This is only read as the request's page number, so the recommended list always asks for page
	 * 1.
	 */
	private int page = 1;

	@Override
	public int getLayoutId() {
		// onNewIntent uses wxApi, so this method must run first. Passing the launching intent to
		// handleIntent delivers WeChat's callbacks to onReq or onResp.
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		wxApi.handleIntent(getIntent(), this);
		return R.layout.activity_pay_success;
	}

	@Override
	public void initView() {
		recyclerView = findViewById(R.id.recyclerView);
		orderAmountView = findViewById(R.id.order_amount);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// With nested scrolling and focus turned off, the list neither scrolls on its own nor
		// takes focus.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setFocusable(false);
	}

	@Override
	public void initData() {
		adapter = new PayResultProductAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest delivery before it goes to WeChat.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果
	// 启动微信后，微信会把响应结果发送到第三方应用程序
	@Override
	public void onResp(BaseResp resp) {
		// ERR_OK starts the server check, and ERR_COMM or ERR_USER_CANCEL close the screen. Any
		// other code leaves the screen open with no message.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
			// 支付成功
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The server check is started through the handler, not called directly from this
				// callback.
				handler.sendEmptyMessage(200);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
				// 支付失败
				ToastUtil.show(this, "支付失败");
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				// 支付取消
				ToastUtil.show(this, "支付取消");
				finish();
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this activity, so codes
	 * 200 and 100 run there, and code 100 updates views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					queryPayResult();
					break;
				case 100:
					// AppManager is asked to finish the order-filling screen once the payment is
					// confirmed.
					AppManager.getInstance().finishActivity(FillOrderActivity.class);
					titleView.setText("支付成功");
					// With total_amount 99.00 the text is 订单金额：￥99.00. Index 5 is the ￥ sign, so
					// the sign and the amount take the fixed colour while the label keeps its
					// default colour.
					SpannableString spannableString = new SpannableString("订单金额：￥" + payResult.total_amount);
					spannableString.setSpan(new ForegroundColorSpan(0xffee272b), 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					orderAmountView.setText(spannableString);
					// 加载推荐商品
					loadRecommendProducts();
					break;
			}
		}
	};

	/**
	 * The query is sent again at once while status is not "SUCCESS". A null body or success=false
	 * ends polling with no message, and a network failure with a toast.
	 */
	private void queryPayResult() {
		RequestBody body = JsonBodyBuilder.getInstance(this).build();
		ApiClient.getInstance(this).createService(ApiService.class).queryWechatPayResult(body)
				.enqueue(new Callback<BaseRes>() {
					@Override
					public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
						BaseRes res = response.body();
						if (res != null) {
							if (res.success) {
								if (res.status.equals("SUCCESS")) {
									// payResult is stored before message 100 is posted, because
									// that message's handling reads total_amount from it.
									payResult = res;
									handler.sendEmptyMessage(100);
								} else {
									queryPayResult();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<BaseRes> call, Throwable t) {
						// getBaseContext() supplies a context here, since this inside the
						// anonymous callback is not the activity.
						ToastUtil.show(getBaseContext(), "网络异常");
					}
				});
	}

	private void loadRecommendProducts() {
		RequestBody body = JsonBodyBuilder.getInstance(this)
				.put("page", page)
				.put("page_size", 50)
				.build();
		ApiClient.getInstance(this).createService(ApiService.class).getProductList(body)
				.enqueue(new Callback<Product>() {
					@Override
					public void onResponse(Call<Product> call, Response<Product> response) {
						Product res = response.body();
						if (res != null) {
							if (res.success) {
								// Items are appended to the adapter's existing ones, and an empty
								// or missing list leaves the adapter unchanged.
								List<ProductItem> list = res.data;

								if (list != null && list.size() > 0) {
									adapter.addAll(list);
								}
							}
						}
					}

					@Override
					public void onFailure(Call<Product> call, Throwable t) {
					}
				});
	}

	public void goHome(View v) {
		// Starts the main screen without finishing this one.
		startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * payResult is set only after the server reports SUCCESS; before that, this handler has no
	 * order number to pass and does nothing.
	 */
	public void goOrderDetail(View v) {
		if (payResult == null) {
			return;
		}
		Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
		// The detail screen receives the order number under the extra key orderNumber.
		intent.putExtra("orderNumber", payResult.order_number);
		startActivity(intent);
	}
}

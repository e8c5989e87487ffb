/*
 * Runs the personal-center screen. On every resume it decides from the stored token whether the
 * user is logged in, then either requests the profile and account amounts from the server or
 * resets the avatar, nickname and amounts to defaults and hides the logout row. All clicks arrive
 * at one onClick, which, by view id, posts an order-type event on the EventBus, opens the address,
 * packet-record or login activity, or shows the customer-service or logout dialog. Logging out
 * clears the stored token and uid, so the next resume sees no login.
 */
package com.zenleren.brushface.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.AddressActivity;
import com.zenleren.brushface.activity.PacketRecordActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.Account;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.entity.HomeEvent;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener {
  private RoundedImageView avatarView;
  private TextView nicknameView;
  /**
   * Holds whichever dialog was shown last; both dialog methods assign it.
   */
  private AlertDialog dialog;
  private RelativeLayout logoutView;
  private TextView haveReceiveAmountView;
  private TextView noReceiveAmountView;

  @Override
  public void initView(View view) {
    // View.setElevation exists only from API 21, so older devices skip the call and keep the
    // toolbar's default look.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.findViewById(R.id.toolbar).setElevation(0);
    }
    TextView titleView = view.findViewById(R.id.tv_title);
    titleView.setText("个人中心");

    view.findViewById(R.id.goAddress).setOnClickListener(this);
    view.findViewById(R.id.rl_custom).setOnClickListener(this);
    logoutView = view.findViewById(R.id.rl_logout);
    logoutView.setOnClickListener(this);

    view.findViewById(R.id.all_order).setOnClickListener(this);
    view.findViewById(R.id.wait_pay_order).setOnClickListener(this);
    view.findViewById(R.id.wait_delivery_order).setOnClickListener(this);
    view.findViewById(R.id.wait_receive_order).setOnClickListener(this);
    view.findViewById(R.id.wait_comment_order).setOnClickListener(this);

    avatarView = view.findViewById(R.id.head_image);
    nicknameView = view.findViewById(R.id.user_name);

    noReceiveAmountView = view.findViewById(R.id.tv_no_get_amount);
    haveReceiveAmountView = view.findViewById(R.id.tv_have_get_amount);

    noReceiveAmountView.setOnClickListener(this);
    haveReceiveAmountView.setOnClickListener(this);
  }

  /**
   * Nothing is loaded here; loading happens in onResume, so the profile and amounts are fetched
   * again each time the fragment resumes, for example after returning from login.
   */
  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tab_mine;
  }


  @Override
  public void onResume() {
    super.onResume();

    // The token check makes no request; a stored non-empty token is enough to start loading, and
    // the server responses then decide what is shown.
    if (isLoggedIn()) {
      loadUserInfo();
      loadAccount();
      logoutView.setVisibility(View.VISIBLE);
    } else {
      Glide.with(getActivity())
              .load(R.mipmap.ic_default_avatar)
              .into(avatarView);
      nicknameView.setText("");
      // A freshly constructed Account is used for the logged-out state, so the amount views are
      // rebuilt through the same formatting path.
      showAccount(new Account());
      logoutView.setVisibility(View.GONE);
    }
  }

  private void loadAccount() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.getAccount(requestBody).enqueue(new Callback<Account>() {
      @Override
      public void onResponse(Call<Account> call, Response<Account> response) {
        Account account = response.body();
        // A null body, a false success flag or a failed call leaves the amounts as they were.
        if (account != null && account.success) {
          showAccount(account);
        }
      }

      @Override
      public void onFailure(Call<Account> call, Throwable t) {

      }
    });
  }

  private void showAccount(Account account) {
    // Each text puts the number first, followed by a space, a unit and a label on a new line; the
    // span below enlarges only the number.
    SpannableString total = new SpannableString(account.total_amount + " 元\n已领取红包金额");
    SpannableString noReceive = new SpannableString(account.no_receive + " 个\n待领取红包");
    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(60);
    // The span runs from 0 to the number's own length: a total_amount of "12.50" gives an end of
    // 5, covering those five characters, and a no_receive of 3 covers only index 0.
    // AbsoluteSizeSpan(60) sets the size in pixels.
    total.setSpan(sizeSpan, 0, account.total_amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    noReceive.setSpan(sizeSpan, 0, String.valueOf(account.no_receive).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    haveReceiveAmountView.setText(total);
    noReceiveAmountView.setText(noReceive);
  }

  private void loadUserInfo() {
    JsonBodyBuilder builder = JsonBodyBuilder.getInstance(getActivity());
    RequestBody requestBody = builder.build();

    ApiService apiService = ApiClient.getInstance(getActivity()).createService(ApiService.class);
    apiService.getMyInfo(requestBody).enqueue(new Callback<BaseRes>() {
      @Override
      public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
        BaseRes userInfo = response.body();
        // A missing body or a false success flag keeps the previous avatar and nickname, and a
        // fragment already detached from its activity shows nothing.
        if (userInfo == null || !userInfo.success || getActivity() == null) {
          return;
        }
        // A null or empty avatar URL falls back to the bundled default image.
        Glide.with(getActivity())
              .load(!TextUtils.isEmpty(userInfo.avatar) ? userInfo.avatar : R.mipmap.ic_default_avatar)
              .into(avatarView);

        nicknameView.setText(userInfo.nickname);
      }

      @Override
      public void onFailure(Call<BaseRes> call, Throwable t) {

      }
    });

  }

  @Override
  public void onClick(View v) {
    // Order rows map to orderType 0 for all_order through 4 for wait_comment_order, in the order
    // the cases list them.
    switch (v.getId()) {
      case R.id.all_order:
        postOrderEvent(0);
        break;
      case R.id.wait_pay_order:
        postOrderEvent(1);
        break;
      case R.id.wait_delivery_order:
        postOrderEvent(2);
        break;
      case R.id.wait_receive_order:
        postOrderEvent(3);
        break;
      case R.id.wait_comment_order:
        postOrderEvent(4);
        break;
      case R.id.goAddress:
        startActivity(new Intent(getContext(), AddressActivity.class));
        break;
      case R.id.rl_custom:
        showCustom();
        break;
      case R.id.rl_logout:
        showLogoutDialog();
        break;
      // The collected-amount view opens the packet record with status 1, and the pending one with
      // status 0.
      case R.id.tv_have_get_amount:
        openPacketRecord(1);
        break;
      case R.id.tv_no_get_amount:
        openPacketRecord(0);
        break;
      default:
        break;
    }
  }

  private void showLogoutDialog() {
    // The dialog is non-cancelable and is not closed by outside touches, so only the two buttons
    // dismiss it; the negative button has no listener and just closes the dialog.
    dialog = new AlertDialog.Builder(getContext())
            .setMessage("确定要退出本次登录？")
            .setCancelable(false)
            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Clearing the token makes isLoggedIn false, so on return this fragment's onResume
                // shows the logged-out state; uid is set to -1 at the same time.
                SpUtils.saveString(getActivity(), Constants.KEY_TOKEN, null);
                SpUtils.saveInt(getActivity(), Constants.KEY_UID, -1);
                openLogin();
              }
            })
            .setNegativeButton("取消", null)
            .create();

    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    // Styling is applied after show(), since the message view and buttons are looked up from the
    // shown dialog.
    TextView messageView = dialog.findViewById(android.R.id.message);
    messageView.setTextSize(17);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
  }

  private void openPacketRecord(int status) {
    Intent intent = new Intent(getActivity(), PacketRecordActivity.class);
    // The status extra carries the 1 or 0 chosen in onClick.
    intent.putExtra("status", status);
    startActivity(intent);
  }

  private void openLogin() {
    Intent intent = new Intent(getActivity(), WXLoginActivity.class);
    startActivity(intent);
  }

  private void postOrderEvent(int orderType) {
    HomeEvent event = new HomeEvent();
    event.orderType = orderType;
    // The event is posted on the default EventBus; for order rows this fragment does no navigation
    // itself.
    EventBus.getDefault().post(event);
  }

  public void showCustom() {
    dialog = new AlertDialog.Builder(getContext())
            .setMessage("请添加客服微信号：service_demo")
            .setCancelable(false)
            .setPositiveButton("复制", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                copyWechatId();
              }
            })
            .setNegativeButton("取消", null)
            .create();

    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    TextView messageView = dialog.findViewById(android.R.id.message);
    messageView.setTextSize(17);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
  }

  private void copyWechatId() {
    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // Copies the same ID that the customer-service dialog shows, under the clip label text.
    ClipData clipData = ClipData.newPlainText("text", "service_demo");
    clipboard.setPrimaryClip(clipData);

    ToastUtil.show(getActivity(), "客服微信号已复制");
  }

  public boolean isLoggedIn() {
    // A missing or empty stored token counts as logged out; the token's validity is not checked
    // here.
    String token = SpUtils.getString(getActivity(), Constants.KEY_TOKEN, null);
    return !TextUtils.isEmpty(token);
  }

}

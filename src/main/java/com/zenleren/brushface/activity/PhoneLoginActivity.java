/*
 * Logs in with a phone number and a verification code. The click handlers login and getVerify
 * first check the phone against PHONE_PATTERN, then send a Retrofit request built with
 * JsonBodyBuilder. getVerify also starts a 60-second countdown that locks the code button until it
 * ends. A successful login saves the returned token and uid, notifies ApiClient, and closes this
 * screen and WXLoginActivity.
 */
package com.zenleren.brushface.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.util.AppManager;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 手机登录
 */
public class PhoneLoginActivity extends BaseActivity {

    private EditText phoneEdit,verifyEdit;
    private TextView verifyCodeButton;
    /**
     * Eleven digits: a 1, then one of 3 to 8, then nine more. An 11-digit number starting 13
     * passes; one starting 12, or one with 10 digits, fails.
     */
    private final static String PHONE_PATTERN = "^[1][345678]\\d{9}$";


    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    public void initView() {
        titleView.setText("手机登录");
        // Registered with AppManager, the same registry used below to finish WXLoginActivity by
        // class.
        AppManager.getInstance().addActivity(this);
        phoneEdit = findViewById(R.id.edit_phone);
        verifyEdit = findViewById(R.id.edit_verify);
        verifyCodeButton = findViewById(R.id.get_verify);
    }

    @Override
    public void initData() {

    }

    /**
     * Checks run in order and only the first failure is shown. The code only has to be non-empty,
     * while the phone must also match PHONE_PATTERN.
     */
    public void login(View view){
        String phone = phoneEdit.getText().toString().trim();
        String verify = verifyEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(this,"手机号不能为空");
        }else if(!phone.matches(PHONE_PATTERN)){
            ToastUtil.show(this,"请输入正确的手机号");
        }else if(TextUtils.isEmpty(verify)){
            ToastUtil.show(this,"请输入验证码");
        }else{
            doLogin(phone,verify);
        }
    }

    private void doLogin(String phone,String authcode){
        // The dialog is dismissed in both callbacks, before the body is examined.
        LoadingDialog.create(this);
        LoadingDialog.show();

        JsonBodyBuilder bodyBuilder = JsonBodyBuilder.getInstance(getBaseContext());
        // Sends the current epoch time in milliseconds along with the phone and code.
        bodyBuilder.put("time",System.currentTimeMillis());
        bodyBuilder.put("mobile",phone);
        bodyBuilder.put("authcode",authcode);

        Call<BaseRes> call = ApiClient.getInstance(getBaseContext()).createService(ApiService.class).login(bodyBuilder.build());
        call.enqueue(new Callback<BaseRes>() {
            @Override
            public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                BaseRes baseRes = response.body();
                LoadingDialog.dismiss();
                // A null body, as Retrofit returns for a non-2xx response, just closes the dialog
                // with no message.
                if(baseRes != null){
                    if(baseRes.success){
                        // Order on success: WXLoginActivity is closed, the token and uid are
                        // stored, ApiClient is told of the login, and then this screen finishes.
                        AppManager.getInstance().finishActivity(WXLoginActivity.class);
                        SpUtils.saveString(getBaseContext(), Constants.KEY_TOKEN,baseRes.token);
                        SpUtils.saveInt(getBaseContext(),Constants.KEY_UID,baseRes.uid);
                        ApiClient.getInstance(getBaseContext()).onLogin();
                        finish();
                    }else{
                        ToastUtil.show(getBaseContext(),baseRes.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseRes> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(),"网络异常");
            }
        });
    }

    public void getVerify(View view){
        String phone = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(this,"手机号不能为空");
        }else if(!phone.matches(PHONE_PATTERN)){
            ToastUtil.show(this,"请输入正确的手机号");
        }else{
            // The countdown starts before the request is sent, so the button stays locked for 60
            // seconds whether or not the code request succeeds.
            new VerifyCountDownTimer(60000,1000).start();
            JsonBodyBuilder bodyBuilder = JsonBodyBuilder.getInstance(getBaseContext());
            bodyBuilder.put("time",System.currentTimeMillis());
            bodyBuilder.put("mobile",phone);
            Call<BaseRes> call = ApiClient.getInstance(getBaseContext()).createService(ApiService.class).getVerify(bodyBuilder.build());
            call.enqueue(new Callback<BaseRes>() {
                @Override
                public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                    BaseRes baseRes = response.body();
                    if(baseRes != null){
                        if(baseRes.success){
                            ToastUtil.show(getBaseContext(),"验证码已发送，注意查收");
                        }else{
                            ToastUtil.show(getBaseContext(),baseRes.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRes> call, Throwable t) {
                    ToastUtil.show(getBaseContext(),"网络异常");
                }
            });
        }
    }

    /**
     * A non-static inner class, so it can reach verifyCodeButton. Its constructor disables the
     * button, so creating the timer locks it even before start is called.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            verifyCodeButton.setClickable(false);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: with 59,400 ms left the button shows 59s.
            verifyCodeButton.setText(millisUntilFinished/1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            verifyCodeButton.setText("重新获取");
            verifyCodeButton.setClickable(true);
        }
    }
}

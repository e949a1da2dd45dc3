/*
 * One form serves both registration and password reset, chosen by the from extra. FORGOT hides the
 * invitation code and privacy links and relabels the button. A CountDown on the SMS button sends a
 * code through UserService for the matching flow. getValue checks the input and builds the
 * request, with the password hashed as sha256 of mobile plus password. Registration stores the
 * returned user data and then sets the password, while reset first validates the SMS code to get a
 * uuid and then updates the password.
 */
package com.bramenia.auctionstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.components.CountDown;
import com.bramenia.auctionstore.network.UserService;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.auctionstore.utils.ToastUtil;

public class RegisterActivity extends BaseActivity {
    /**
     * 手机号码
     */
    EditText mobile;
     /**
     * 邀请码
     */
    EditText invitationCode;
     /**
     * 密码
     */
    EditText password1;
     /**
     * 再次输入密码
     */
    EditText password2;
     /**
     * 验证码
     */
    EditText verifyCode;

    AppCompatButton btnRegister;

    /**
     * 页面性质, 注册还是忘记密码
     */
    String fromType;

    /**
     * Drives the SMS button and is cancelled in onDestroy.
     */
    CountDown countDown;

    @Override
    protected void initListener() {
        super.initListener();

        setOnClickListeners(R.id.btn_register,R.id.privacy, R.id.protocol);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mobile = findViewById(R.id.mobile);
        invitationCode = findViewById(R.id.invitation_code);
        password1 = findViewById(R.id.password1);
        password2 = findViewById(R.id.password2);
        verifyCode = findViewById(R.id.verify_code);

        btnRegister= findViewById(R.id.btn_register);

        AppCompatButton button = findViewById(R.id.btn_send_sms);

        countDown = new CountDown(button);

        // The mobile number is read through a supplier, so the value typed at click time is used.
        countDown.setMobile(()-> mobile.getText().toString());

        Bundle bundle = getIntent().getExtras();
        fromType = bundle.getString("from");

        if("FORGOT".equals(fromType)) {
            invitationCode.setVisibility(View.GONE);
            btnRegister.setText("重置密码");
            findViewById(R.id.privacy_wrapper).setVisibility(View.GONE);
        }

        // The same button calls a different UserService endpoint for reset than for registration.
        // end is called only from the success callback.
        countDown.setClick((btn) -> {
            UserService service = UserService.build(data -> {
                ToastUtil.show(RegisterActivity.this,"验证码发送成功");
                btn.end();
            });

            if("FORGOT".equals(fromType)) {
                service.sendSmsByForgot(mobile.getText().toString());
            }
            else {
                service.sendSmsByRegister(mobile.getText().toString());
            }
        });
    }


    /**
     * Returns null after showing a toast for the first failed check, so callers must stop on null.
     * The checks run in order: mobile length 11, code length 6, the two passwords match, password
     * length at least 8. All of them use trimmed text.
     */
    private JSONObject getValue() {
        JSONObject jsonObject = new JSONObject();

        String mobileNo = mobile.getText().toString().trim();
        String codeText = verifyCode.getText().toString().trim();
        String pwd1 = password1.getText().toString().trim();
        String pwd2 = password2.getText().toString().trim();
        String inviteCode = invitationCode.getText().toString().trim();

        if(mobileNo.length() != 11) {
            ToastUtil.show(this, "请输入11位手机号码");
            return null;
        }
        if(codeText.length() != 6) {
            ToastUtil.show(this, "请输入6位数验证码");
            return null;
        }
        if(!pwd1.equals(pwd2)) {
            ToastUtil.show(this, "两次输入密码不一致");
            return null;
        }

        // Both passwords are equal at this point, so only one length is tested. For example,
        // "abc12345" (8 characters) passes and "abc1234" (7) fails.
        if(pwd2.length() < 8) {
            ToastUtil.show(this, "登录密码不能少于8位");
            return null;
        }


        jsonObject.put("mobile",mobileNo );
        jsonObject.put("smsCode", codeText);
        // Sends 21600 as expireTime (6 * 60 * 60).
        jsonObject.put("expireTime", 6 * 60 * 60);
        // Only the hash is sent. For example, mobile 13800000000 with password abcdefgh hashes the
        // string 13800000000abcdefgh.
        jsonObject.put("password", CommonUtil.sha256(mobileNo + pwd2));
        // The invitation code is added only when something was typed.
        if(!"".equals(inviteCode)) {
            jsonObject.put("invitationCode", inviteCode);
        }

        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Bundle bundle = null;

        switch (v.getId()) {
            case  R.id.btn_register:
                // Any fromType other than REGISTER, including FORGOT or a missing extra, runs the
                // reset flow.
                if("REGISTER".equals(fromType)) {
                    handleRegister();
                }
                else {
                    handleRestPassword();
                }
                break;
            case R.id.privacy:
                bundle = new Bundle();
                bundle.putString("url", Constant.URL_PRIVACY);
                bundle.putString("title", "隐私政策");
                startActivity(WebviewActivity.class, bundle);
                break;
            case R.id.protocol:
                bundle = new Bundle();
                bundle.putString("url", Constant.URL_PROTOCOL);
                bundle.putString("title", "服务协议");
                startActivity(WebviewActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void handleRestPassword() {
        JSONObject jsonObject = getValue();

        if(jsonObject == null) {
            return;
        }

        // The uuid from code validation is added to the same request object, so updatePassword
        // receives the mobile, smsCode, password hash and uuid together. After success,
        // LoginActivity starts with the history cleared.
        UserService.build(data -> {
            jsonObject.put("uuid", data.getString("uuid"));
            UserService.build(data1 -> {
                showToast("密码修改成功");
                startActivityAndClearHistory(LoginActivity.class);
            }).updatePassword(jsonObject);

        }).validatePasswordCode(jsonObject);
    }

    private String getPwd(JSONObject jsonObject) {
        return  CommonUtil.sha256(jsonObject.getString("mobile") + jsonObject.getString("password"));
    }


    private void handleRegister() {
        JSONObject jsonObject = getValue();

        if(jsonObject == null) {
            return;
        }
        UserService.build(data -> {
            // The registration response is saved through PreferencesUtil before setPassword runs.
            // setPassword gets the already hashed password.
            PreferencesUtil.getInstance(this).setUserData(data);

            UserService.build(data1 -> {
                ToastUtil.show(this, "注册成功");
                finish();
            }).setPassword(jsonObject.getString("password"));

        }).register(jsonObject);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is created in initViews, so it is checked for null before it is cancelled.
        if(countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isHideStatusBar() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_register;
    }
}

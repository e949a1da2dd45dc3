/*
 * Collects a mobile number and password, checks their lengths, hashes the password and logs in
 * through UserService. On success it tags the device for push with the user id, stores the user
 * data and opens MainActivity with the history cleared. The other links open RegisterActivity in
 * REGISTER or FORGOT mode, or WebviewActivity for the privacy and service pages.
 */
package com.bramenia.auctionstore.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.network.UserService;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.auctionstore.utils.PushUtil;
import com.bramenia.auctionstore.utils.ToastUtil;

public class LoginActivity extends BaseActivity {

    EditText mobile;
    EditText password;

    @Override
    protected void initViews() {
        super.initViews();
        mobile = findViewById(R.id.mobile_number);
        password = findViewById(R.id.password);
        // The keyboard action on the password field also submits; returning false leaves the
        // default editor handling in place.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(v == password) {
                    handleLogin();
                }
                return false;
            }
        });
    }

    /**
     * Returns null after a toast when input fails a check. Both fields are trimmed first. Example:
     * "13800000000" (11 chars) and "abc12345" (8 chars) pass, while "abc1234" (7 chars) is
     * rejected.
     */
    private JSONObject getValue() {
        JSONObject params = new JSONObject();

        String mobileNumber = this.mobile.getText().toString().trim();
        String pwd = this.password.getText().toString().trim();

        if (mobileNumber.length() != 11) {
            ToastUtil.show(this, "请输入11位手机号码");
            return null;
        }
        if (pwd.length() < 8) {
            ToastUtil.show(this, "密码不少于8位");
            return null;
        }
        params.put("mobile", mobileNumber);
        params.put("password", pwd);
        // 6 × 60 × 60 = 21600 seconds.
        int expireTime = 6 * 60 * 60; // 6 小时
        params.put("expireTime", expireTime);
        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forgot_password:
            // Both links share one case; the "from" extra tells RegisterActivity which mode to
            // use.
            case R.id.page_login_to_register: {
                Bundle bundle = new Bundle();
                bundle.putString("from", v.getId() == R.id.page_login_to_register ? "REGISTER" : "FORGOT");
                startActivity(RegisterActivity.class, bundle);
                break;
            }
            case R.id.page_login_submit:
                handleLogin();
                break;
            case R.id.privacy:
                Bundle bundle = new Bundle();
                bundle.putString("url", Constant.URL_PRIVACY);
                bundle.putString("title", "隐私政策");
                startActivity(WebviewActivity.class, bundle);
                break;
            case R.id.protocol:
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", Constant.URL_PROTOCOL);
                bundle1.putString("title", "服务协议");
                startActivity(WebviewActivity.class, bundle1);
                break;
        }
    }

    private void handleLogin() {
        JSONObject params = getValue();
        if (params == null) {
            return;
        }

        // Swaps the plain password for sha256(mobile + password), so "13800000000" with "abc12345"
        // sends the hash of "13800000000abc12345".
        String pw = params.getString("password");
        params.remove("password");
        params.put("password", CommonUtil.sha256(params.getString("mobile") + pw));

        UserService.build(result -> {

            // Tags push with the returned id before saving the user data and leaving the screen.
            PushUtil.setTag(result.getString("id"));
            PreferencesUtil.getInstance(this).setUserData(result);
            ToastUtil.show(this, "登录成功");
            startActivityAndClearHistory(MainActivity.class);
        }).loginWithAccount(params);
    }


    @Override
    protected void initListener() {
        super.initListener();
        // These are the five ids that onClick handles.
        setOnClickListeners(R.id.privacy, R.id.protocol, R.id.page_login_to_register, R.id.page_login_submit, R.id.forgot_password);
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isHideStatusBar() {
        return true;
    }
}

/*
 * Resets the password through the registration screen opened with from FORGOT. It asks for an SMS
 * code, checks that a wrong code is refused, then submits the real code. It then expects to land
 * on LoginActivity and logs in with the new password's hash.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.activity.RegisterActivity;
import com.bramenia.auctionstore.utils.CommonUtil;

import org.junit.Test;

/** Job 7: SMS code, forgetByMobile gives a uuid, updatePassword, back to login. */
public class ResetPasswordTest extends StoreTestBase {

    @Test
    public void theNewPasswordLogsIn() {
        Bundle b = new Bundle();
        b.putString("from", "FORGOT");
        RegisterActivity reg = start(RegisterActivity.class, b);
        ((EditText) reg.findViewById(R.id.mobile)).setText(MOBILE);
        reg.findViewById(R.id.btn_send_sms).performClick();
        waitFor(() -> "验证码发送成功".equals(toast()));
        String code = server.smsCode(MOBILE);
        ((EditText) reg.findViewById(R.id.verify_code)).setText(code.startsWith("0") ? "111111" : "000000");
        ((EditText) reg.findViewById(R.id.password1)).setText("newpass456");
        ((EditText) reg.findViewById(R.id.password2)).setText("newpass456");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        ((EditText) reg.findViewById(R.id.verify_code)).setText(code);
        reg.findViewById(R.id.btn_register).performClick();
        // The success toast is checked after the start of LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals("密码修改成功", toast());
        JSONObject body = new JSONObject();
        body.put("mobile", MOBILE);
        // The login request carries sha256 of mobile plus new password, the same form the server
        // stores.
        body.put("password", CommonUtil.sha256(MOBILE + "newpass456"));
        assertEquals("00000200", post("userService/user/loginByPwd", body, null).getString("code"));
    }
}

/*
 * Drives the registration form against a fake server, step by step. It first checks the rejection
 * of a 10-digit number and the countdown on the send button. It then uses the code the server
 * issued, and shows that mismatched passwords are refused. Finally it registers with the
 * invitation code "AB1234" and checks the inviter count, the logged-in mobile and the stored
 * password hash.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.RegisterActivity;
import com.bramenia.auctionstore.utils.CommonUtil;

import org.junit.Test;

/** Job 6: send the SMS code, register with code, matching passwords and an invitation code. */
public class RegisterTest extends StoreTestBase {
    private static final String NEW = "13600000009";
    private RegisterActivity reg;

    /**
     * Puts text into the EditText with that id on the registration screen, which must be started
     * first.
     */
    private void type(int id, String text) {
        ((EditText) reg.findViewById(id)).setText(text);
    }

    /**
     * Counts the server's users whose inviterId is "1"; a rise by one after registering shows that
     * "AB1234" linked the new user to user "1".
     */
    private long friendsOf1() {
        return server.table("users").stream().filter(u -> "1".equals(((JSONObject) u).getString("inviterId"))).count();
    }

    @Test
    public void registerWithCodeAndInvitation() {
        Bundle b = new Bundle();
        b.putString("from", "REGISTER");
        reg = start(RegisterActivity.class, b);
        Button send = reg.findViewById(R.id.btn_send_sms);
        type(R.id.mobile, "1360000000");
        send.performClick();
        assertEquals("请输入11位手机号码", toast());
        type(R.id.mobile, NEW);
        send.performClick();
        waitFor(() -> "验证码发送成功".equals(toast()));
        assertFalse(send.isEnabled());
        // While the countdown runs, the button is disabled and its text is digits followed by 秒.
        assertTrue(send.getText().toString().matches("\\d+秒"));
        type(R.id.verify_code, server.smsCode(NEW));
        type(R.id.password1, "newpass123");
        type(R.id.password2, "newpass124");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入密码不一致", toast());
        // The count is taken here, after the refused attempt, so only the successful registration
        // can raise it.
        long before = friendsOf1();
        type(R.id.password2, "newpass123");
        type(R.id.invitation_code, "AB1234");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "注册成功".equals(toast()));
        assertTrue(reg.isFinishing());
        assertEquals(before + 1, friendsOf1());
        assertEquals(NEW, AppData.shared().getUserData().getString("userMobile"));
        JSONObject row = (JSONObject) server.table("users").get(server.table("users").size() - 1);
        // The server stores the password as sha256 of mobile plus password, e.g.
        // sha256("13600000009newpass123").
        assertEquals(CommonUtil.sha256(NEW + "newpass123"), row.getString("password"));
    }
}

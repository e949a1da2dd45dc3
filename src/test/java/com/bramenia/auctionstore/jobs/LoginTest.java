/*
 * Each test fills the login form's mobile and password fields and clicks submit through typeIn().
 * It then checks the toast, whether the main screen starts, and whether AppData holds the user. A
 * valid login stores user id 1, a short mobile or password is refused at once with a toast, and a
 * wrong password shows the server's message and stores no user.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: log in with an 11-digit mobile and a password of 8+ characters. */
public class LoginTest extends StoreTestBase {

    private LoginActivity typeIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.page_login_submit).performClick();
        return login;
    }

    @Test
    public void theUserIsStoredAndMainOpens() {
        LoginActivity login = typeIn(MOBILE, PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("登录成功", toast());
        assertEquals("1", AppData.shared().getUserData().getString("id"));
    }

    @Test
    public void theChecksStopBeforeTheServer() {
        // Ten digits fail the length check. The toast is read without waiting because no server
        // reply is involved.
        typeIn("1380000000", PASSWORD);
        assertEquals("请输入11位手机号码", toast());
        // Seven characters, one fewer than the eight required.
        typeIn(MOBILE, "passwor");
        assertEquals("密码不少于8位", toast());
        assertNull(AppData.shared().getUserData());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessage() {
        // This toast comes from the server's reply, so the test waits for a toast to be shown
        // before reading it.
        typeIn(MOBILE, "password999");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("手机号或密码错误", toast());
        assertNull(AppData.shared().getUserData());
    }
}

/*
 * Checks how a request that needs a session behaves when the stored session fails. With a token
 * the server has expired, the refresh token gets a new token and the original request runs again.
 * With no stored user, or with a refresh token the server refuses, the login screen opens, and any
 * other error code goes to the caller's callbacks. Most cases go through the withdrawal screen,
 * whose balance request needs a session, and read the stored user back from PreferencesUtil to see
 * what changed.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.activity.WithdrawalActionActivity;
import com.bramenia.auctionstore.network.BaseHttpService;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.network.UserService;
import com.bramenia.auctionstore.utils.ActivityManager;
import com.bramenia.auctionstore.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 8: a 401 renews the session by refresh token and replays; otherwise login opens; other codes reach the caller. */
public class SessionTest extends StoreTestBase {

    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the withdrawal screen and returns the class name of the next activity it launches,
     * which is the login screen when the session cannot be restored.
     */
    private String opened() {
        return nextStarted(start(WithdrawalActionActivity.class, null)).getComponent().getClassName();
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestReplayed() {
        JSONObject user = login();
        String token = user.getString("token");
        server.expireToken(token);
        WithdrawalActionActivity w = start(WithdrawalActionActivity.class, null);
        // The balance showing proves that the request run again after renewal succeeded.
        waitFor(() -> "￥39.5".equals(text(w, R.id.tv_balance)));
        // The token must change while the refresh token stays the same, so renewal rewrites only
        // the access token in the stored user data.
        assertNotEquals(token, prefs().getUserData().getString("token"));
        assertEquals(user.getString("refreshToken"), prefs().getUserData().getString("refreshToken"));
    }

    @Test
    public void aStaleTokenIsRenewedWhereAGuestIsServedToo() {
        server.expireToken(login().getString("token"));
        Bundle b = new Bundle();
        b.putString("id", "105");
        ApplyDetailActivity a = start(ApplyDetailActivity.class, b);
        // Waits for the apply button label, which appears once the detail request sent with the
        // expired token has completed.
        waitFor(() -> "参与拍卖".equals(text(a, R.id.btn_apply)));
    }

    @Test
    public void withNoStoredUserLoginOpens() {
        assertEquals(LoginActivity.class.getName(), opened());
        assertEquals("该功能需要登录才能使用", toast());
    }

    @Test
    public void withNoStoredUserAndNoScreenInFrontOnlyTheMessageShows() {
        // the app is in the background: no activity is current
        ActivityManager.shared().setActivityManager(null);
        // Calls the balance service directly with a callback that does nothing, so no activity
        // takes part. With no current screen to open login from, only the message is expected.
        CommonService.build(data -> { }).getUserBalanceInfo();
        waitFor(() -> "该功能需要登录才能使用".equals(toast()));
        // Runs the work still queued before the test ends.
        settle();
    }

    @Test
    public void aRefusedRefreshTokenOpensLogin() {
        JSONObject user = login();
        // Both tokens are replaced, so the first request's 401 leads to a refresh that the server
        // rejects.
        user.put("token", "gone");
        user.put("refreshToken", "unknown");
        prefs().setUserData(user);
        assertEquals(LoginActivity.class.getName(), opened());
    }

    @Test
    public void anotherCodeShowsTheMessageAndReachesTheCaller() {
        StringBuilder got = new StringBuilder();
        JSONObject body = new JSONObject();
        body.put("mobile", MOBILE);
        body.put("password", "wrong");
        // The callback records each hook in order. The expected string shows that error is called
        // first with the code, then complete with that code and a null response, and that success
        // never runs.
        UserService.build(new BaseHttpService.OnComplete() {
            public void complete(String error, JSONObject response) {
                got.append("complete:").append(error).append(response);
            }

            public void success(JSONObject response) {
                got.append("success");
            }

            public boolean error(String code) {
                got.append("error:").append(code).append(',');
                return true;
            }
        }).loginWithAccount(body);
        // Waiting for complete is enough, because it is the last hook recorded.
        waitFor(() -> got.toString().contains("complete"));
        assertEquals("error:400,complete:400null", got.toString());
        assertEquals("手机号或密码错误", toast());
        // A failed login stores no user data.
        assertNull(prefs().getUserData());
    }
}

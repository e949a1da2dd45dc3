/*
 * Runs the splash screen for 1800 ms of simulated time and checks which screen it starts next. A
 * guide version newer than the stored one leads to the guide with its image URLs and stores the
 * new version, while with version 1 already stored, main opens instead. A stored user is checked
 * by token first, and a refresh token the server refuses sends the user to login.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.GuideActivity;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.activity.SplashActivity;
import com.bramenia.auctionstore.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: launch; the splash asks for a newer build, then for a newer guide. */
public class StartTest extends StoreTestBase {

    private Intent launch() {
        SplashActivity splash = start(SplashActivity.class, null);
        // Moves the clock 1800 ms so the splash can go on before the next started activity is
        // read.
        advance(1800);
        return nextStarted(splash);
    }

    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewerGuideOpensTheGuideAndIsRemembered() {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("urls").contains("images/guide1.png"));
        assertEquals("1", prefs().getAppGuide());
    }

    @Test
    public void noNewerGuideOpensMain() {
        prefs().setAppGuide("1");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aStoredUserIsCheckedByTokenFirst() {
        JSONObject user = login();
        // The guide still opens after the token check, because no guide version is stored yet in
        // this test.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        // the fresh user data from loginByToken keeps the refresh token
        assertEquals(user.getString("refreshToken"), prefs().getUserData().getString("refreshToken"));
    }

    @Test
    public void aRefusedTokenOpensLogin() {
        JSONObject user = login();
        // Replacing only the refresh token is enough for the start-up check to be refused, so
        // login opens instead of the guide.
        user.put("refreshToken", "unknown");
        prefs().setUserData(user);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }
}

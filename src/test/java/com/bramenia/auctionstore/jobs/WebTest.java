/*
 * Clicks the privacy or agreement link on the login, register and about screens, then follows the
 * started intent into the web screen. opens checks that the url extra, the URL the WebView last
 * loaded and the screen title all match. The same URL constant can therefore show under different
 * titles depending on where it was opened from.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AboutUsActivity;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.activity.RegisterActivity;
import com.bramenia.auctionstore.utils.Constant;

import org.junit.Test;

/** Job 10: privacy policy and service agreement open in the WebView with their title. */
public class WebTest extends StoreTestBase {

    private void opens(Activity from, int link, String url, String title) {
        from.findViewById(link).performClick();
        Intent next = nextStarted(from);
        assertEquals(url, next.getStringExtra("url"));
        Activity web = open(next);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(title, web.getTitle().toString());
    }

    @Test
    public void fromLogin() {
        opens(start(LoginActivity.class, null), R.id.privacy, Constant.URL_PRIVACY, "隐私政策");
    }

    @Test
    public void fromRegister() {
        Bundle b = new Bundle();
        // The register screen is started with from set to REGISTER before its agreement link is
        // clicked.
        b.putString("from", "REGISTER");
        opens(start(RegisterActivity.class, b), R.id.protocol, Constant.URL_PROTOCOL, "服务协议");
    }

    @Test
    public void fromAbout() {
        // The URL is the same agreement as from register, but the title expected here differs.
        opens(start(AboutUsActivity.class, null), R.id.protocol, Constant.URL_PROTOCOL, "用户协议");
    }
}

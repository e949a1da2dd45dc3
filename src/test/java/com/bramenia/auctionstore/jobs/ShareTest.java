/*
 * Exercises sharing through WeChat from the home tab, the personal center tab and an auction
 * detail screen. Without WeChat installed, each share ends in the not-installed toast.
 * toldNotInstalled checks that toast and clears it, so the next share in the same test starts from
 * an empty toast record. With WeChat installed through installWeChat, sharedLink captures the
 * intent sent to WeChat's package and returns the page URL it carries. The last test logs out and
 * in as a second user to check that the invitation code in the link follows the user now logged
 * in.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Job 35: share the app or an activity to WeChat, which is not installed here. */
public class ShareTest extends StoreTestBase {
    private static final String NOT_INSTALLED = "您还没有安装微信";

    /**
     * Each poll forces a garbage collection and moves the clock 50 ms before checking done, so
     * work that waits on either can finish while the condition is awaited.
     */
    private static void whileSharing(BooleanSupplier done) {
        // the garbage collector and the clock run on while the share is prepared
        waitFor(() -> {
            System.gc();
            advance(50);
            return done.getAsBoolean();
        });
    }

    private static void toldNotInstalled() {
        whileSharing(() -> NOT_INSTALLED.equals(toast()));
        // Clearing the toasts keeps the next check from matching the toast of the previous share.
        ShadowToast.reset();
    }

    @Test
    public void theAppFromHomeAndThePersonalCenter() {
        login();
        MainActivity main = start(MainActivity.class, null);
        // Tag 1 finds the home tab's fragment and tag 4 the personal center's, which is reached
        // after its tab is selected.
        main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.btn_share).performClick();
        toldNotInstalled();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_personal_center);
        main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.btn_share).performClick();
        toldNotInstalled();
    }

    @Test
    public void anActivityFromItsDetailOnceLoaded() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class).putExtra("id", "102");
        // Only create runs here, so the menu click below comes before the detail data has loaded
        // and must give the still-preparing toast instead of sharing.
        ActivityController<ApplyDetailActivity> detail = Robolectric.buildActivity(ApplyDetailActivity.class, intent).create();
        shadowOf(detail.get()).clickMenuItem(R.id.add_icon);
        assertEquals("数据准备中，请稍等", toast());
        // Taking the activity through start, resume and visible lets the detail load. Once the
        // title shows the auction name, the same menu item shares.
        detail.start().resume().visible();
        waitFor(() -> "智能手机 报名竞拍".equals(text(detail.get(), R.id.activity_title)));
        shadowOf(detail.get()).clickMenuItem(R.id.add_icon);
        toldNotInstalled();
    }

    /** The link handed to WeChat when the home tab shares the app. */
    private static String sharedLink(MainActivity main) {
        main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.btn_share).performClick();
        // Waits until an activity start is queued, then takes it. Its component must be in
        // WeChat's package, and its URL extra is the link being shared.
        whileSharing(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getStringExtra("_wxwebpageobject_webpageUrl");
    }

    @Test
    public void theAppLinkCarriesTheCodeOfTheUserNowLoggedIn() throws Exception {
        installWeChat();
        login();
        MainActivity main = start(MainActivity.class, null);
        // The first user logged in gets the code AB1234 in the link.
        assertTrue(sharedLink(main).endsWith("?invitationCode=AB1234"));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_personal_center);
        main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = (LoginActivity) open(nextStarted(main));
        ((EditText) login.findViewById(R.id.mobile_number)).setText("13900000001");
        ((EditText) login.findViewById(R.id.password)).setText("password456");
        login.findViewById(R.id.page_login_submit).performClick();
        assertTrue(sharedLink((MainActivity) open(nextStarted(login))).endsWith("?invitationCode=CD5678"));
    }
}

/*
 * Logs in, switches the main screen to the personal tab and taps logout twice. The first dialog is
 * answered with the negative button, which must leave the stored user in preferences. The second
 * is answered with the positive button, which must start the login screen and clear the user from
 * both preferences and AppData.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: log out from the personal tab after confirming. */
public class LogoutTest extends StoreTestBase {

    @Test
    public void confirmClearsTheUserAndOpensLogin() {
        login();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_personal_center);
        settle();
        // Tag 4 is the personal tab's fragment, and settle() above makes sure its view exists
        // after the switch.
        View logout = main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.logout);
        // This first dialog is answered with its negative button, which cancels the logout, so the
        // user record stays in the preferences store.
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getUserData());
        // The second click shows a new dialog, and getLatestDialog returns that one rather than
        // the cancelled one.
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Both copies must be cleared: the saved preferences and the in-memory AppData record.
        assertNull(PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getUserData());
        assertNull(AppData.shared().getUserData());
    }
}

/*
 * Checks that the four tab fragments, tagged 1 to 4, stay attached while only the chosen one is
 * shown. visible() returns the tags of the fragments that are not hidden, so a single shown tab
 * yields one digit. One test walks the bottom bar through each tab and checks that the push alias
 * is set after a delay. The other recreates the screen and checks that it holds four fragments
 * with only tab 1 visible.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;


/** Job 4: four bottom tabs switched by hide/show; the push alias is set from the stored user. */
public class MainTest extends StoreTestBase {

    private static String visible(FragmentManager fm) {
        StringBuilder s = new StringBuilder();
        for (String tag : new String[]{"1", "2", "3", "4"}) if (!fm.findFragmentByTag(tag).isHidden()) s.append(tag);
        return s.toString();
    }

    @Test
    public void tabsSwitchAndThePushAliasIsSet() {
        login();
        MainActivity main = start(MainActivity.class, null);
        FragmentManager fm = main.getSupportFragmentManager();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("1", visible(fm));
        int[] items = {R.id.navigation_classify, R.id.navigation_auction, R.id.navigation_personal_center, R.id.navigation_home};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            settle();
            // The selection order is classify, auction, personal and then home, so (i + 1) % 4 + 1
            // gives 2, 3, 4 and then 1; at i = 3 it gives 4 % 4 + 1 = 1.
            assertEquals(String.valueOf((i + 1) % 4 + 1), visible(fm));
        }
        // No alias log exists right after start. Advancing the clock by 2000 ms lets the delayed
        // alias call run and log its result with the user's id 1 and status code 0.
        assertTrue(ShadowLog.getLogsForTag("JPushReceiver").isEmpty());
        advance(2000);
        assertEquals("[onAliasOperatorResult] JPush set alias(1) with status code 0", ShadowLog.getLogsForTag("JPushReceiver").get(0).msg);
    }

    @Test
    public void aRecreatedScreenHoldsEachTabOnce() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate();
        settle();
        FragmentManager fm = main.get().getSupportFragmentManager();
        // After recreate there are still exactly 4 fragments, so no second set was added, and tab
        // 1 is the only visible one.
        assertEquals(4, fm.getFragments().size());
        assertEquals("1", visible(fm));
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_classify);
        settle();
        assertEquals("2", visible(fm));
    }
}

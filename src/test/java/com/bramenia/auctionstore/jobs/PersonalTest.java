/*
 * Checks the personal center tab of MainActivity under a fake server. openTab logs in, sets the
 * first user's balance to 12345 and their userLevel on the server, starts MainActivity and selects
 * the personal center item. It keeps the view of the fragment tagged "4" and holds until the
 * mobile number is filled. shown reads a TextView from that kept view, so openTab must run before
 * it.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.*;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the personal center: the user's info as the server has it, copy the invitation code, the menu grid. */
public class PersonalTest extends StoreTestBase {
    private MainActivity main;
    private View view;

    private String shown(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void openTab(String level) {
        login();
        // fluentPut returns the same JSONObject, so the put of userLevel goes to that user row
        // too; the change has to be made before the screen loads the user.
        server.table("users").getJSONObject(0).fluentPut("balance", 12345).put("userLevel", level);
        main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_personal_center);
        view = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        // A filled mobile number is the sign that the user data has come back from the server.
        waitFor(() -> shown(R.id.tv_number).length() > 0);
    }

    @Test
    public void showsTheUserAndCopiesTheInvitationCode() {
        openTab("2");
        // The mobile number shows with its middle four digits masked.
        assertEquals("138****0000", shown(R.id.tv_number));
        // userLevel "2" shows as 初级合伙人; the empty level in the other test shows as 普通用户.
        assertEquals("职位: 初级合伙人", shown(R.id.tv_level));
        assertEquals("邀请码: AB1234", shown(R.id.tv_invitation));
        assertEquals("1", shown(R.id.tv_friend_number));
        assertEquals("49.5", shown(R.id.tv_red_packet));
        // The balance of 12345 set in openTab is in hundredths and shows as 123.45.
        assertEquals("123.45", shown(R.id.tv_balance));
        view.findViewById(R.id.tv_invitation).performClick();
        assertEquals("已复制到剪贴板", toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A click on the invitation code copies just the code, without its label, to the
        // clipboard.
        assertEquals("AB1234", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theMenuOpensItsEightScreens() {
        openTab("");
        assertEquals("职位: 普通用户", shown(R.id.tv_level));
        GridView grid = view.findViewById(R.id.gv_personal);
        // Grid positions 0 to 7 map in this order to the screens they start.
        Class<?>[] screens = {OrderListActivity.class, FriendActivity.class, RedPacketListActivity.class, WithdrawalActivity.class,
                ApplyListActivity.class, AuctionListActivity.class, AddressActivity.class, WithdrawalActionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // performItemClick passes position i and id i; the view argument is null.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }
}

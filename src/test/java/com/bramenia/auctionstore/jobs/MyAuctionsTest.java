/*
 * Drives the auction tab of the main screen under a fake server and checks its three lists of the
 * user's auctions. open logs in, starts MainActivity and selects the auction item, which fills the
 * main and tabs fields. swipeTo and tapButton both read those fields, so open must run first.
 * swipeTo brings one pager page to the front and waits for its rows. tapButton clicks a row's
 * action button and returns the Intent it started, and opens checks that Intent.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.OrderActivity;
import com.bramenia.auctionstore.fragment.AuctionListFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** Job 14: the auction tab's lists of the user's running, coming and ended auctions. */
public class MyAuctionsTest extends StoreTestBase {
    private MainActivity main;
    /**
     * The fragment that MainActivity's fragment manager holds under tag "3" once the auction item
     * is selected; it hosts the tab bar and the pager.
     */
    private Fragment tabs;

    private void open() {
        login();
        main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_auction);
        tabs = main.getSupportFragmentManager().findFragmentByTag("3");
    }

    /**
     * Lays the page's list out 30000 px tall so that its rows exist as child views and can be
     * searched or clicked.
     */
    private static RecyclerView lay(Fragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.common_list);
        layOut(rv, 30000);
        return rv;
    }

    private AuctionListFragment swipeTo(int i) {
        ViewPager2 pager = tabs.getView().findViewById(R.id.view_pager2);
        pager.setCurrentItem(i, false);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so this
        // tag finds the fragment for page i.
        String tag = "f" + pager.getAdapter().getItemId(i);
        waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag(tag) != null);
        AuctionListFragment page = (AuctionListFragment) tabs.getChildFragmentManager().findFragmentByTag(tag);
        // Returns only after the page's first load has put at least one row in the adapter, so
        // callers never search an empty list.
        waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.common_list)).getAdapter().getItemCount() > 0);
        return page;
    }

    private Intent tapButton(AuctionListFragment page, String goods) {
        RecyclerView rv = lay(page);
        // Only rows that are laid out are scanned, and every row whose name matches gets a click,
        // so the goods name should be unique on the page.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (goods.equals(((TextView) row.findViewById(R.id.tv_auction_name)).getText().toString())) row.findViewById(R.id.btn_action).performClick();
        }
        return nextStarted(main);
    }

    private static void opens(Intent next, Class<?> screen, String id) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void eachTabsButtonOpensTheRoomTheDetailOrTheOrder() {
        open();
        TabLayout bar = tabs.getView().findViewById(R.id.table_layout);
        // The three tab titles, joined in order, must read running, not started, ended.
        assertEquals("竞拍中未开始已结束", "" + bar.getTabAt(0).getText() + bar.getTabAt(1).getText() + bar.getTabAt(2).getText());
        opens(tapButton(swipeTo(0), "真无线降噪耳机"), AuctionActivity.class, "301");
        opens(tapButton(swipeTo(1), "扫地机器人"), ApplyDetailActivity.class, "104");
        AuctionListFragment ended = swipeTo(2);
        // The ended page leads to two places by row: this one back to the auction room, the next
        // one to the order for a won item.
        opens(tapButton(ended, "运动手环"), AuctionActivity.class, "305");
        Intent order = tapButton(ended, "保湿面霜礼盒");
        opens(order, OrderActivity.class, "106");
        assertEquals("JP", order.getStringExtra("orderType"));
        assertEquals("R106", order.getStringExtra("roomId"));
        assertEquals(3100, order.getIntExtra("orderAmount", 0));
    }

    /**
     * Clones saleGoods entry 6 count times with ids "7" plus i (from 100 gives "7100" to "7159")
     * and adds a sign row for user "1" for each. That is how the clones reach this user's ended
     * list, and it must happen before the list loads.
     */
    private void addEnded(int from, int count) {
        JSONArray goods = server.table("saleGoods");
        for (int i = from; i < from + count; i++) {
            goods.add(((JSONObject) goods.getJSONObject(6).clone()).fluentPut("id", "7" + i));
            server.table("signs").add(new JSONObject().fluentPut("userId", "1").fluentPut("saleGoodId", "7" + i));
        }
    }

    @Test
    public void scrollingAsksOneNextPageAtATimeUntilTheTotal() {
        addEnded(100, 60);
        open();
        AuctionListFragment ended = swipeTo(2);
        RecyclerView rv = ended.getView().findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
        // Reaching the bottom, backing up 50 px and reaching it again gives two chances to ask for
        // a page; the count must rise by exactly one page of 30.
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 60);
        // Settling and then checking that the count is still 60 shows that the second bottom reach
        // did not append a third page.
        settle();
        assertEquals(60, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        // The 60 clones plus the user's other ended items make 65, so this last page holds only
        // the remaining 5.
        waitFor(() -> rv.getAdapter().getItemCount() == 65);
        // These 30 rows appear on the server only after the list has reached its total, and the
        // count staying at 65 shows that no more pages are asked for.
        addEnded(200, 30);
        settle();
        rv.scrollBy(0, 100000);
        settle();
        assertEquals(65, rv.getAdapter().getItemCount());
        // A pull-to-refresh reloads from the start, leaving only the first page of 30.
        ended.onRefreshBegin(ended.getView().findViewById(R.id.store_house_ptr_frame));
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
    }
}

/*
 * Checks the home tab's list, which is built from BaseMultipleItem rows. openHome() logs in,
 * starts the main screen, finds the home fragment by tag 1 and waits until the adapter data starts
 * with ALL; rows() turns an item list into a string of that form. The tests cover taps on the
 * banner and rows, paging of auction rows on scroll and their reset on pull-to-refresh, the
 * splitting of the service's data into sections, and a rebound row clearing its original price.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;
import com.bramenia.auctionstore.activity.SearchResultActivity;
import com.bramenia.auctionstore.activity.WebviewActivity;
import com.bramenia.auctionstore.adapter.HomeAdapter;
import com.bramenia.auctionstore.model.ApplyActivityItem;
import com.bramenia.auctionstore.model.BaseMultipleItem;
import com.bramenia.auctionstore.model.RushActivityItem;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.ui.home.HomeFragment;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.junit.Test;

import java.util.List;

/** Job 11: the home tab's list, its paging and its taps. */
public class HomeTest extends StoreTestBase {
    /**
     * These are the expected leading rows: each item with data gives its id, a dataless type-1
     * item gives T, and any other dataless item gives B, each followed by a space. That makes 17
     * items. The auction rows after B vary with paging.
     */
    private static final String ALL = "11 12 21 31 T 101 102 103 104 105 106 107 T 201 202 203 B ";
    private MainActivity main;
    private HomeFragment home;
    private RecyclerView list;

    private void openHome() {
        login();
        main = start(MainActivity.class, null);
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        list = home.getView().findViewById(R.id.common_list);
        // startsWith is used because the auction rows that follow ALL arrive with paging and
        // differ between tests.
        waitFor(() -> rows(home.getAdapter().getData()).startsWith(ALL));
    }

    private static String rows(List<BaseMultipleItem> items) {
        StringBuilder s = new StringBuilder();
        // For example, a section title has no data and type 1, so it adds T, while the auction
        // item with id 301 adds 301.
        for (BaseMultipleItem i : items) s.append(i.getData() != null ? i.getData().getString("id") : i.getItemType() == 1 ? "T" : "B").append(' ');
        return s.toString();
    }

    private static void lay(View v) {
        // The height of 40000 lets far rows, such as adapter position 18, be laid out and get view
        // holders.
        layOut(v, 40000);
    }

    private Intent tap(View v) {
        v.performClick();
        return nextStarted(main);
    }

    private Intent tapRow(int i) {
        lay(list);
        // The adapter has one position before the data, so row i is adapter position i + 1. Row 0
        // is category 11, row 5 is 101, row 13 is 201 and row 17 is 301, matching the ALL string.
        return tap(list.findViewHolderForAdapterPosition(i + 1).itemView);
    }

    private static void opens(Intent next, Class<?> screen, String id, String status) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertEquals(status, next.getStringExtra("status"));
    }

    @Test
    public void everySectionShowsAndTapsOpenTheirScreens() {
        openHome();
        assertEquals(ALL + "301 302 ", rows(home.getAdapter().getData()));
        lay(list);
        // The banner view holds a ViewPager as its first child, and its two pages are tapped
        // directly.
        ViewPager banner = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.cb_home)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // The first banner page opens the web screen with a url and title, while the second opens
        // the apply detail for 102 with no status extra.
        Intent web = tap(banner.getChildAt(0));
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.store.example/notice", web.getStringExtra("url"));
        assertEquals("平台公告", web.getStringExtra("title"));
        opens(tap(banner.getChildAt(1)), ApplyDetailActivity.class, "102", null);
        Intent search = tapRow(0);
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("11", search.getStringExtra("classifyId"));
        opens(tapRow(5), ApplyDetailActivity.class, "101", "INIT");
        opens(tapRow(13), RushDetailActivity.class, "201", "START");
        opens(tapRow(17), AuctionActivity.class, "301", "START");
        // Adapter position 17 is data index 16, the B item, which holds the time bar.
        RecyclerView times = list.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.rv_time_bar);
        times.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing the second time slot reloads only the auction rows, replacing 301 and 302 with
        // 303 and 304.
        waitFor(() -> rows(home.getAdapter().getData()).equals(ALL + "303 304 "));
    }

    @Test
    public void moreAuctionsLoadPageByPageAndPullStartsOver() {
        JSONArray goods = server.table("saleGoods");
        // Adds thirty copies of saleGoods row 11, each with a new id, so that there are more
        // auction rows than one page holds.
        for (int i = 0; i < 30; i++) goods.add(((JSONObject) goods.getJSONObject(11).clone()).fluentPut("id", "9" + i));
        openHome();
        // That is the 17 items of ALL plus a first page of 30 auction rows.
        assertEquals(47, home.getAdapter().getData().size());
        settle();
        list.scrollBy(0, 100000);
        // Scrolling to the end loads the next page, which holds the remaining 2 auction rows, for
        // a total of 49.
        waitFor(() -> home.getAdapter().getData().size() == 49);
        for (int i = 0; i < 30; i++) goods.add(((JSONObject) goods.getJSONObject(11).clone()).fluentPut("id", "8" + i));
        settle();
        list.scrollBy(0, 100000);
        settle();
        // Thirty more rows now exist, yet scrolling again adds nothing: after a short page the
        // list asks for no more.
        assertEquals(49, home.getAdapter().getData().size());
        home.onRefreshBegin(home.getView().findViewById(R.id.store_house_ptr_frame));
        // Pull-to-refresh starts over from the first page, giving 17 plus 30 rows again.
        waitFor(() -> home.getAdapter().getData().size() == 47);
    }

    @Test
    public void activityDataIsSplitIntoSections() {
        // This row has an unknown jpType, so it must not appear among the returned items.
        server.table("saleGoods").add(new JSONObject().fluentPut("id", "999").fluentPut("jpType", "XX"));
        Object[] got = new Object[2];
        // The service calls back with the item list and a total. The array lets the lambda hand
        // both out, and waitFor covers the asynchronous reply.
        AuctionActivityService.getActivityData(new JSONObject(), (items, total) -> { got[0] = items; got[1] = total; });
        waitFor(() -> got[0] != null);
        List<BaseMultipleItem> items = (List<BaseMultipleItem>) got[0];
        // Apply items 101 to 107 and rush items 201 to 203 each get a title item T in front of
        // them, while auction items 301 to 307 follow with no title.
        assertEquals("T 101 102 103 104 105 106 107 T 201 202 203 301 302 303 304 305 306 307 ", rows(items));
        // Index 7 is 107 and index 11 is 203, the last item of each titled section, and these two
        // are the only items flagged isLast.
        assertTrue(items.get(7).getData().getBooleanValue("isLast") && items.get(11).getData().getBooleanValue("isLast"));
        assertEquals(2, items.stream().filter(i -> i.getData() != null && i.getData().getBooleanValue("isLast")).count());
        assertEquals(18, got[1]);
    }

    @Test
    public void aRecycledRowShowsNoEarlierOriginalPrice() {
        openHome();
        for (int type : new int[]{HomeAdapter.TYPE_APPLY_ACTIVITY, HomeAdapter.TYPE_RUSH_ACTIVITY}) {
            BaseViewHolder row = home.getAdapter().onCreateViewHolder(list, type);
            // With saleAmount 2000 above limitAmountNew 1500, the original price shows as ￥20.0,
            // which is 2000 in hundredths. Binding the same holder again with saleAmount 1500 must
            // clear that text rather than keep the earlier ￥20.0.
            JSONObject good = new JSONObject().fluentPut("saleAmount", 2000).fluentPut("limitAmountNew", 1500).fluentPut("jpEndTime", "2999-01-01 00:00:00");
            item(type, good).bindData(row);
            assertEquals("￥20.0", ((TextView) row.getView(R.id.original_amount)).getText().toString());
            item(type, good.fluentPut("saleAmount", 1500)).bindData(row);
            assertEquals("", ((TextView) row.getView(R.id.original_amount)).getText().toString());
        }
    }

    private static BaseMultipleItem item(int type, JSONObject good) {
        return type == HomeAdapter.TYPE_APPLY_ACTIVITY ? new ApplyActivityItem(good) : new RushActivityItem(good);
    }
}

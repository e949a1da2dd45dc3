/*
 * Checks the order list screen's three tabs and where each row's button leads. tab selects a pager
 * page, finds its fragment by the pager's "f" plus item id tag, holds until rows arrive, and lays
 * the list out 1000 by 3000 px. The rows then have view holders, and tap can find a row, assert
 * its texts and click its button. The screen field is set by each test before tab or tap runs, and
 * the last test adds 30 won goods to check paging on the unpaid tab.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.LogisticsActivity;
import com.bramenia.auctionstore.activity.OrderActivity;
import com.bramenia.auctionstore.activity.OrderListActivity;

import org.junit.Test;

/** Job 24: the three order tabs and where each row's button leads. */
public class OrdersTest extends StoreTestBase {
    private OrderListActivity screen;

    private RecyclerView tab(int i) {
        Fragment tabs = screen.getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
        ViewPager2 pager = tabs.getView().findViewById(R.id.view_pager2);
        pager.setCurrentItem(i, false);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id.
        String page = "f" + pager.getAdapter().getItemId(i);
        waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag(page) != null);
        RecyclerView rv = tabs.getChildFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Measuring and laying out by hand makes view holders exist for the rows that fit in 3000
        // px, which findViewHolderForAdapterPosition needs.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /**
     * Every string in texts must appear in the row before the button is clicked; the Intent the
     * click started is returned.
     */
    private Intent tap(RecyclerView rv, int row, String... texts) {
        View v = rv.findViewHolderForAdapterPosition(row).itemView;
        for (String s : texts) withText(v, s);
        v.findViewById(R.id.bt_payment).performClick();
        return nextStarted(screen);
    }

    @Test
    public void unpaidWinsGoToTheOrder() {
        login();
        screen = start(OrderListActivity.class, null);
        RecyclerView rv = tab(0);
        assertEquals(1, rv.getAdapter().getItemCount());
        Intent order = tap(rv, 0, "保湿面霜礼盒", "竞拍成功", "31.0元", "去支付");
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("JP", order.getStringExtra("orderType"));
        assertEquals("R106", order.getStringExtra("roomId"));
        // The same arguments MyAuctionsTest's ended list passes for goods 106, so both routes open
        // the same order.
        assertEquals(3100, order.getIntExtra("orderAmount", 0));
    }

    @Test
    public void paidAndDoneOrdersOpenLogisticsOrDetail() {
        login();
        screen = start(OrderListActivity.class, null);
        RecyclerView paid = tab(1);
        assertEquals(4, paid.getAdapter().getItemCount());
        Intent detail = tap(paid, 0, "待发货", "查看详情");
        // Class name and orderId are joined into one string so one assertion checks both.
        assertEquals(OrderActivity.class.getName() + " 606", detail.getComponent().getClassName() + " " + detail.getStringExtra("orderId"));
        // Row 2 is shipped, so its button reads view logistics and opens LogisticsActivity instead
        // of the order detail.
        Intent logistics = tap(paid, 2, "已发货", "查看物流");
        assertEquals(LogisticsActivity.class.getName() + " 602", logistics.getComponent().getClassName() + " " + logistics.getStringExtra("orderId"));
        RecyclerView done = tab(2);
        assertEquals(2, done.getAdapter().getItemCount());
        Intent view = tap(done, 1, "已完成", "查看详情");
        assertEquals(OrderActivity.class.getName() + " 604", view.getComponent().getClassName() + " " + view.getStringExtra("orderId"));
    }

    @Test
    public void theUnpaidTabLoadsItsNextPageOnce() {
        JSONArray goods = server.table("saleGoods"), bids = server.table("bids");
        JSONObject won = (JSONObject) goods.stream().filter(g -> "106".equals(((JSONObject) g).getString("id"))).findFirst().get();
        // The matching bids are copied to an array before the loop; streaming bids while the loop
        // appends to it would fail on a concurrent change.
        Object[] wonBids = bids.stream().filter(x -> "106".equals(((JSONObject) x).getString("saleGoodId"))).toArray();
        for (int i = 0; i < 30; i++) {
            // Each clone copies goods 106 and all its bids under ids "80" to "829", so each one
            // becomes another unpaid win for the user.
            goods.add(((JSONObject) won.clone()).fluentPut("id", "8" + i));
            for (Object x : wonBids) bids.add(((JSONObject) ((JSONObject) x).clone()).fluentPut("saleGoodId", "8" + i));
        }
        login();
        screen = start(OrderListActivity.class, null);
        RecyclerView rv = tab(0);
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
        rv.scrollBy(0, 100000);
        // One original plus 30 clones make 31; the first page holds 30 and the next page holds the
        // one left.
        waitFor(() -> rv.getAdapter().getItemCount() == 31);
        // Settling and then checking that the count is still 31 shows that the bottom reach asked
        // for just one more page.
        settle();
        assertEquals(31, rv.getAdapter().getItemCount());
    }
}

/*
 * Each test opens the auction room for a seeded good through room, which logs in and waits for the
 * action button's text. The test then acts through that one button, which turns from follow to
 * bid, to waiting and to pay as the room's state changes. Server tables are read or changed
 * directly; advance(3000) lets the page's poll bring those changes in. cell reads the bidder list
 * from its fragment. Money is kept in hundredths: 11500 on the server shows as 115.0.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.CashierActivity;
import com.bramenia.auctionstore.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.iwgang.countdownview.CountdownView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 16: auction room: detail, countdown, polling, follow, bid, deposit, pay, bidders list. */
public class AuctionRoomTest extends StoreTestBase {

    private AuctionActivity room(String id, String button) {
        login();
        Bundle b = new Bundle();
        b.putString("id", id);
        AuctionActivity a = start(AuctionActivity.class, b);
        // startsWith lets callers pass only a prefix, such as the bid label without its amount.
        waitFor(() -> text(a, R.id.bt_create_order).startsWith(button));
        return a;
    }

    private String button(AuctionActivity a) {
        return text(a, R.id.bt_create_order);
    }

    private String cell(AuctionActivity a, int row, int id) {
        // The bidders list sits inside the fragment at auction_detail_join_users; laying it out
        // 5000 px high binds every row, so each row's view holder exists, with row 0 at the top.
        RecyclerView rv = a.getSupportFragmentManager().findFragmentById(R.id.auction_detail_join_users).getView().findViewById(R.id.common_list);
        layOut(rv, 5000);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private JSONObject last(String table) {
        JSONArray t = server.table(table);
        // Throws if the table is empty; tests call it after an action that has added a row.
        return t.getJSONObject(t.size() - 1);
    }

    @Test
    public void noBidYetOffersTheMinimumAndPollingShowsOthersBids() {
        AuctionActivity a = room("302", "出个价 ");
        assertEquals("距结束还剩", text(a, R.id.tv_end_text));
        assertTrue(((CountdownView) a.findViewById(R.id.cv_time)).getRemainTime() > 3000_000);
        // With no bid yet, the offer is the minimum of 50.0.
        assertEquals("出个价 50.0元", button(a));
        synchronized (server) {
            // Another user's bid of 5000 is added while holding the server's monitor, since polls
            // are answered off the test thread.
            server.table("bids").add(new JSONObject().fluentPut("id", "9").fluentPut("saleGoodId", "302").fluentPut("userId", "3").fluentPut("curAmount", 5000));
        }
        advance(3000);
        // After the next poll the offer moves 2.0 above that bid: 5000 + 200 = 5200, shown as
        // 52.0.
        waitFor(() -> button(a).equals("出个价 52.0元"));
        assertEquals("若无人加价，13700000002将以50.0元拍得本商品", text(a, R.id.tv_auction_desc));
        assertEquals("领先", cell(a, 0, R.id.tv_is_last));
    }

    @Test
    public void bidsTheNextStepAndLeads() {
        AuctionActivity a = room("301", "出个价 ");
        // The seeded lead is 110.0, as closedRoomOfAnotherWinner shows, and the next step offered
        // is 115.0.
        assertEquals("出个价 115.0元", button(a));
        a.findViewById(R.id.bt_create_order).performClick();
        waitFor(() -> button(a).equals("等待别人加价"));
        assertEquals("1", last("bids").getString("userId"));
        assertEquals(11500, last("bids").getIntValue("curAmount"));
        assertEquals("领先", cell(a, 0, R.id.tv_is_last));
        assertEquals("￥115.0", cell(a, 0, R.id.tv_auction_amount));
        assertEquals("出局", cell(a, 1, R.id.tv_is_last));
        // The outbid row below the lead is expected to show the red-packet line.
        assertEquals("获得1.1元红包", cell(a, 1, R.id.tv_time));
        // A second click while leading only shows a toast; the table stays at 14 bids, so no bid
        // was added.
        a.findViewById(R.id.bt_create_order).performClick();
        waitFor(() -> "您已是最高出价".equals(toast()));
        assertEquals(14, server.table("bids").size());
        // the leader of a room still open is not sent to pay
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void followBeforeItStarts() {
        // Removes every focus row for 303 so the room offers the follow button.
        server.table("focus").removeIf(f -> "303".equals(((JSONObject) f).getString("saleGoodId")));
        AuctionActivity a = room("303", "关注");
        assertEquals("距开始还剩", text(a, R.id.tv_end_text));
        a.findViewById(R.id.bt_create_order).performClick();
        waitFor(() -> button(a).equals("已关注"));
        assertEquals("303", last("focus").getString("saleGoodId"));
    }

    @Test
    public void depositFirstThenCashier() {
        AuctionActivity a = room("105", "出个价 ");
        a.findViewById(R.id.bt_create_order).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The deposit dialog comes before any cashier; its message starts with the 50.0 amount,
        // which the cashier receives as 5000.
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("需要交纳保证金50.0元"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(a);
        assertEquals(CashierActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5000, next.getIntExtra("payAmount", 0));
        JSONObject order = last("orders");
        assertEquals("DEPOSIT", order.getString("orderType"));
        assertEquals(order.getString("id"), next.getStringExtra("orderId"));
        // The deposit order points at the new deposit row through thirdId, and the cashier is
        // opened with that order's id.
        assertEquals(last("deposits").getString("id"), order.getString("thirdId"));
    }

    /** The room closes while the user watches: the next poll shows the outcome. */
    private void closeRoom(AuctionActivity a, String id) {
        for (Object g : server.table("saleGoods")) {
            if (id.equals(((JSONObject) g).getString("id"))) {
                ((JSONObject) g).put("jpEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 60_000)));
            }
        }
        // Three seconds let the next poll fetch the closed state.
        advance(3000);
    }

    @Test
    public void theWinnerPays() {
        AuctionActivity a = room("301", "出个价 ");
        a.findViewById(R.id.bt_create_order).performClick();
        waitFor(() -> button(a).equals("等待别人加价"));
        closeRoom(a, "301");
        // Our bid of 115.0 was the lead, so closing the room turns the button to pay and marks our
        // row as the deal.
        waitFor(() -> button(a).equals("立即支付"));
        assertEquals("成交", cell(a, 0, R.id.tv_is_last));
        a.findViewById(R.id.bt_create_order).performClick();
        Intent next = nextStarted(a);
        // Paying opens the order screen rather than the cashier, with room id R301 and the 11500
        // of the winning bid.
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JP", next.getStringExtra("orderType"));
        assertEquals("R301", next.getStringExtra("roomId"));
        assertEquals(11500, next.getIntExtra("orderAmount", 0));
    }

    @Test
    public void closedRoomOfAnotherWinner() {
        AuctionActivity a = room("301", "出个价 ");
        closeRoom(a, "301");
        // Without our bid the seeded lead of 110.0 wins, and the button only says the auction has
        // ended.
        waitFor(() -> button(a).equals("拍卖已结束"));
        assertEquals("恭喜13700000002以110.0元拍得本商品", text(a, R.id.tv_auction_desc));
        a.findViewById(R.id.bt_create_order).performClick();
        // settle gives a start time to happen, so the null check below means none was made.
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

/*
 * Checks the rush sale detail screen against a fake server. show logs in, starts the screen with
 * an id and holds until the title is filled. cell lays out the step rules list, asserts that it
 * has four rows and returns one cell. good finds a saleGoods row so a test can change it before
 * show. The tests cover a running sale that creates a rush and opens its order, following a sale
 * that has not started, and an ended or full sale whose button does nothing.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.OrderActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;

import org.junit.Test;

import cn.iwgang.countdownview.CountdownView;

/** Job 17: rush sale: detail, step rules, countdown, follow, 立即抢购 to the order. */
public class RushTest extends StoreTestBase {

    private RushDetailActivity show(String id) {
        login();
        Bundle b = new Bundle();
        b.putString("id", id);
        RushDetailActivity a = start(RushDetailActivity.class, b);
        waitFor(() -> !text(a, R.id.activity_title).isEmpty());
        return a;
    }

    private TextView cell(RushDetailActivity a, int row, int id) {
        // The rules list sits in a fragment inside the detail screen; it is laid out 5000 px tall
        // so all four rows have view holders.
        RecyclerView rv = a.getSupportFragmentManager().findFragmentById(R.id.rush_rules_fragment).getView().findViewById(R.id.common_list);
        layOut(rv, 5000);
        assertEquals(4, rv.getAdapter().getItemCount());
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private JSONObject good(String id) {
        // Throws if no saleGoods row has the id, since get is called on an empty Optional.
        return (JSONObject) server.table("saleGoods").stream().filter(g -> id.equals(((JSONObject) g).getString("id"))).findFirst().get();
    }

    @Test
    public void runningRushShowsStepsAndOpensTheOrder() {
        RushDetailActivity a = show("201");
        assertEquals("距结束还剩", text(a, R.id.tv_timer_title));
        // More than 7,000,000 ms, just under two hours, must be left on the countdown.
        assertTrue(((CountdownView) a.findViewById(R.id.cv_time)).getRemainTime() > 7000_000);
        assertEquals("98.0元", text(a, R.id.current_amount));
        assertEquals("8人", text(a, R.id.current_remain_numbers));
        assertEquals("立即购买可获得38.0元返现+3.8元红包", text(a, R.id.tv_current_buy_desc));
        // Row 0 is the header row, so the steps start at row 1.
        assertEquals("阶梯", cell(a, 0, R.id.step).getText().toString());
        assertEquals("￥98.0", cell(a, 2, R.id.rush_amount).getText().toString());
        assertEquals("￥38.0", cell(a, 2, R.id.result).getText().toString());
        assertEquals("￥3.8", cell(a, 2, R.id.red_packet).getText().toString());
        // The current step, row 2 here at 98.0元, is drawn red while other steps are dark gray.
        assertEquals(Color.RED, cell(a, 2, R.id.step).getCurrentTextColor());
        assertEquals(Color.DKGRAY, cell(a, 1, R.id.step).getCurrentTextColor());
        a.findViewById(R.id.btn_apply).performClick();
        Intent next = nextStarted(a);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        JSONArray rushes = server.table("rushes");
        JSONObject rush = rushes.getJSONObject(rushes.size() - 1);
        assertEquals("201", rush.getString("saleGoodId"));
        assertEquals("QG", next.getStringExtra("orderType"));
        assertEquals("201", next.getStringExtra("id"));
        // The order screen gets the id of the rush row just created, so the newest row in rushes
        // must belong to goods 201.
        assertEquals(rush.getString("id"), next.getStringExtra("rushId"));
        // 98.0元 in hundredths of a yuan is 9800.
        assertEquals(9800, next.getIntExtra("orderAmount", 0));
    }

    @Test
    public void followBeforeItStarts() {
        // Any follow row for goods 202 is removed first so the button starts as 关注 and the click
        // has to create one.
        server.table("focus").removeIf(f -> "202".equals(((JSONObject) f).getString("saleGoodId")));
        RushDetailActivity a = show("202");
        assertEquals("距开始还剩", text(a, R.id.tv_timer_title));
        assertEquals("关注", text(a, R.id.btn_apply));
        a.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "已关注".equals(text(a, R.id.btn_apply)));
        assertTrue(server.table("focus").stream().anyMatch(f -> "202".equals(((JSONObject) f).getString("saleGoodId"))));
    }

    private void assertNothingHappens(RushDetailActivity a) {
        a.findViewById(R.id.btn_apply).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The rushes table still has three rows, so the click created no rush.
        assertEquals(3, server.table("rushes").size());
    }

    @Test
    public void endedRushDoesNothing() {
        RushDetailActivity a = show("203");
        assertEquals("活动已结束", text(a, R.id.tv_timer_title));
        assertEquals("已结束", text(a, R.id.btn_apply));
        assertNothingHappens(a);
    }

    @Test
    public void noSeatsLeftIsSoldOut() {
        // With joinNum raised to 35 before loading, the seats are full and the shown price moves
        // from 98.0元 to 108.0元.
        good("201").put("joinNum", 35);
        RushDetailActivity a = show("201");
        assertEquals("抢购人数已满", text(a, R.id.remain_users_title));
        assertEquals("被抢光了", text(a, R.id.btn_apply));
        assertEquals("108.0元", text(a, R.id.current_amount));
        assertNothingHappens(a);
    }
}

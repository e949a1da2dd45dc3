/*
 * Each test logs in and opens the sign-up detail for one seeded good through show. It then checks
 * the timer title, the button text and the tier line. Server rows are read and changed directly
 * through row, good and order. advance moves the clock to trigger the page's 5-second poll. The
 * fee tests follow the started intent to the orders table.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.CashierActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.iwgang.countdownview.CountdownView;

/** Job 15: sign-up activity: detail, countdown, polling, follow, sign up, join the auction. */
public class ApplyDetailTest extends StoreTestBase {

    /**
     * The title stays empty until the detail answer is bound, so waiting for it keeps later reads
     * from seeing the blank layout.
     */
    private ApplyDetailActivity show(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        ApplyDetailActivity a = start(ApplyDetailActivity.class, b);
        waitFor(() -> !text(a, R.id.activity_title).isEmpty());
        return a;
    }

    /**
     * Gives the first row in that table for user "1" and this good, or null if there is none.
     */
    private JSONObject row(String table, String good) {
        return (JSONObject) server.table(table).stream().filter(r -> "1".equals(((JSONObject) r).getString("userId"))
                && good.equals(((JSONObject) r).getString("saleGoodId"))).findFirst().orElse(null);
    }

    /**
     * Unlike row, a missing good makes get() throw.
     */
    private JSONObject good(String id) {
        return (JSONObject) server.table("saleGoods").stream().filter(g -> id.equals(((JSONObject) g).getString("id"))).findFirst().get();
    }

    /** The order that the cashier was opened to pay. */
    private JSONObject order(Intent cashier) {
        // Matches each order's id against the cashier intent's orderId extra; throws if no such
        // order exists.
        return (JSONObject) server.table("orders").stream()
                .filter(o -> ((JSONObject) o).getString("id").equals(cashier.getStringExtra("orderId"))).findFirst().get();
    }

    /**
     * Clicks the main button and waits until its text becomes after, which happens once the
     * server's answer has been applied.
     */
    private void tap(ApplyDetailActivity a, String after) {
        a.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> after.equals(text(a, R.id.btn_apply)));
    }

    @Test
    public void followBeforeItStarts() {
        login();
        server.table("focus").remove(row("focus", "101"));
        ApplyDetailActivity a = show("101");
        assertEquals("距开始还剩", text(a, R.id.tv_timer_title));
        // More than 3 500 000 ms, about an hour, remain before good 101 starts.
        assertTrue(((CountdownView) a.findViewById(R.id.cv_time)).getRemainTime() > 3500_000);
        // Tiers of 10 sign-ups that each cut the cap price by 5.0; 10 left means the count sits
        // exactly on a tier boundary.
        assertEquals("每增加报名10人,立减限高价5.0元,距下一阶梯还剩10人", text(a, R.id.tv_desc));
        tap(a, "已关注");
        assertNotNull(row("focus", "101"));
    }

    /** The detail requests that the page has sent since the log was last cleared. */
    private static long polls() {
        // Only log lines written since the last ShadowLog.clear are seen, so the count starts from
        // that point.
        return ShadowLog.getLogsForTag("HttpUtil").stream().filter(l -> l.msg.startsWith("Req ") && l.msg.endsWith("saleGood/detailShow")).count();
    }

    @Test
    public void onePollChainAfterThePageComesBack() {
        login();
        Bundle b = new Bundle();
        b.putString("id", "103");
        // It is built through a controller rather than start so the test can pause and resume the
        // same activity.
        ActivityController<ApplyDetailActivity> page = Robolectric.buildActivity(ApplyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class).putExtras(b)).setup();
        waitFor(() -> "立即报名".equals(text(page.get(), R.id.btn_apply)));
        // Two pause and resume cycles: if each resume started another polling chain, more than one
        // detail request would fall within the next 5 s.
        page.pause().resume();
        page.pause().resume();
        settle();
        // Clearing after settle drops the requests made while loading and resuming, so only the
        // poll that falls due within the 5000 ms advance is counted.
        ShadowLog.clear();
        advance(5000);
        settle();
        assertEquals(1, polls());
    }

    @Test
    public void freeSignUpAfterPollingShowsOthers() {
        login();
        ApplyDetailActivity a = show("103");
        assertEquals("距结束还剩", text(a, R.id.tv_timer_title));
        assertEquals("立即报名", text(a, R.id.btn_apply));
        // The page's requests are answered off the test thread, so the count is changed while
        // holding the server's monitor.
        synchronized (server) {
            good("103").put("signNum", 6);
        }
        // One poll period brings the new count of 6 to the page.
        advance(5000);
        waitFor(() -> "6".equals(text(a, R.id.tv_apply_count)));
        // Worked tier: steps of 5, 6 signed, so 4 more reach the next tier at 10.
        assertEquals("每增加报名5人,立减限高价10.0元,距下一阶梯还剩4人", text(a, R.id.tv_desc));
        tap(a, "已报名");
        assertEquals("报名成功", toast());
        assertEquals("7", text(a, R.id.tv_apply_count));
        // Good 103 has no fee: the stored sign has signAmount 0, and the count goes from 6 to 7
        // without a cashier.
        assertEquals(0, row("signs", "103").getIntValue("signAmount"));
    }

    @Test
    public void signUpWithAFeeOpensTheCashier() {
        login();
        ApplyDetailActivity a = show("102");
        assertEquals("每增加报名10人,立减限高价50.0元,距下一阶梯还剩7人", text(a, R.id.tv_desc));
        a.findViewById(R.id.btn_apply).performClick();
        Intent next = nextStarted(a);
        assertEquals(CashierActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("payAmount", 0));
        JSONObject order = order(next);
        assertEquals("SIGN", order.getString("orderType"));
        // The fee order points at the user's sign row through thirdId.
        assertEquals(row("signs", "102").getString("id"), order.getString("thirdId"));
        // unpaid, the sign does not count: the detail still offers it, and the same sign gets an order again
        ApplyDetailActivity again = show("102");
        assertEquals("立即报名", text(again, R.id.btn_apply));
        // Signing up again while unpaid opens the cashier again for the same sign row, as the
        // matching thirdId below shows.
        again.findViewById(R.id.btn_apply).performClick();
        Intent retry = nextStarted(again);
        assertEquals(CashierActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(order.getString("thirdId"), order(retry).getString("thirdId"));
        assertEquals(24, good("102").getIntValue("signNum"));
    }

    @Test
    public void joinsTheAuctionOnceStartedAndSigned() {
        login();
        // Good 105 has started and the seeded user has signed up, so the button starts the auction
        // room with the good's id.
        ApplyDetailActivity a = show("105");
        assertEquals("拍卖已开始", text(a, R.id.tv_timer_title));
        a.findViewById(R.id.btn_apply).performClick();
        Intent next = nextStarted(a);
        assertEquals(AuctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("id"));
    }

    private void assertState(String id, String title, String button) {
        ApplyDetailActivity a = show(id);
        assertEquals(title, text(a, R.id.tv_timer_title));
        assertEquals(button, text(a, R.id.btn_apply));
    }

    @Test
    public void statusBranches() {
        login();
        assertState("104", "距开拍还剩", "即将开拍");
        // Without jpStartTime, good 104 shows as ended, with its goods still being prepared.
        good("104").remove("jpStartTime");
        assertState("104", "活动已结束", "商品准备中");
        assertState("107", "已结束", "已结束");
        // Once the user's sign for 105 is removed, the running auction shows as ended to this
        // user.
        server.table("signs").remove(row("signs", "105"));
        assertState("105", "已结束", "已结束");
    }
}

/*
 * Drives the payment screen from order creation to each payment answer. pay() creates an order on
 * the test server with the logged-in token, opens the cashier for it and catches the payment
 * request that the cashier starts for a result. answer() then feeds a result back into the same
 * cashier, held in the field a. The tests check the toast and whether the cashier finishes for an
 * unpaid, a failed and a successful answer, and that an already paid order starts no payment
 * request.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.CashierActivity;
import com.bramenia.auctionstore.activity.OperationResultActivity;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 19: cashier: unifiedOrder, the Ping++ stand-in, and each payment answer. */
public class CashierTest extends StoreTestBase {
    /**
     * The cashier under test. cashier() sets it and pay(), answer() and the tests read it, so
     * cashier() has to run first.
     */
    private CashierActivity a;

    /**
     * Starts the cashier with a payAmount of 3100 and clicks the pay button. The amount is in
     * hundredths: 3100 shows as 31.0 followed by the currency unit, which is checked before the
     * click.
     */
    private CashierActivity cashier(String orderId) {
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        b.putInt("payAmount", 3100);
        a = start(CashierActivity.class, b);
        assertEquals("31.0元", text(a, R.id.tv_pay_amount));
        a.findViewById(R.id.btn_payment).performClick();
        return a;
    }

    private Intent pay() {
        // login() returns the user record, and its token authorizes the createOrder call.
        String token = login().getString("token");
        JSONObject body = new JSONObject().fluentPut("orderType", "JP").fluentPut("thirdId", "R106");
        String id = post("shopService/api/orderMain/createOrder", body, token).getJSONObject("data").getString("id");
        cashier(id);
        // The payment request is started asynchronously, so the test waits until the shadow
        // records it before taking it off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, r.requestCode);
        // The charge travels as a JSON string extra. Its orderNo must be the new order's id, and
        // its amount must be the same 3100 passed to the cashier, unconverted.
        JSONObject charge = JSONObject.parseObject(r.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        assertEquals(id, charge.getString("orderNo"));
        assertEquals(3100, charge.getIntValue("amount"));
        return r.intent;
    }

    /**
     * Hands a payment result back to the cashier. The result word goes in pay_result and a fixed
     * message goes in error_msg, which the fail case appends to its toast.
     */
    private void answer(Intent request, String result) {
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pay_result", result).putExtra("error_msg", "余额不足"));
    }

    @Test
    public void theStandInAnswersUnpaid() {
        Intent request = pay();
        // open() runs the started payment activity itself, and it finishes at once. Its own result
        // code and intent are passed back, so the cashier handles the answer that activity
        // actually produced.
        Activity payment = open(request);
        assertTrue(payment.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("支付已取消", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void failStaysAndSuccessShowsTheResult() {
        Intent request = pay();
        // A fail answer shows the failure text joined to error_msg and keeps the cashier open, so
        // the same request can still be answered with success.
        answer(request, "fail");
        assertEquals("支付失败余额不足", toast());
        assertFalse(a.isFinishing());
        answer(request, "success");
        // Success starts the result screen with the same payAmount of 3100 and finishes the
        // cashier.
        Intent next = nextStarted(a);
        assertEquals(OperationResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3100, next.getIntExtra("payAmount", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPaidOrderIsRefused() {
        login();
        // Order 601 must be a paid order in the test server's data. The cashier answers it with a
        // toast instead of a payment request, and the test waits for that toast because it arrives
        // after the server replies.
        cashier("601");
        waitFor(() -> "订单已支付".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}

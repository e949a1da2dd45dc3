/*
 * Starts the payment result screen with payAmount 12345 in hundredths of a yuan and checks that it
 * shows "123.45元". It then checks that the continue button goes back to MainActivity.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.OperationResultActivity;

import org.junit.Test;

/** Job 20: payment result: the amount paid and "continue" back to MainActivity. */
public class PaymentResultTest extends StoreTestBase {

    @Test
    public void showsTheAmountAndContinuesToMain() {
        Bundle b = new Bundle();
        b.putInt("payAmount", 12345);
        OperationResultActivity a = start(OperationResultActivity.class, b);
        assertEquals("支付金额 123.45元", text(a, R.id.tv_pay_amount));
        a.findViewById(R.id.btn_continue).performClick();
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on getFlags requires exactly these two flags, so the main screen starts in
        // a fresh task with no other flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}

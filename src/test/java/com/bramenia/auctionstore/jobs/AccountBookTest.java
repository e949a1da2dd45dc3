/*
 * Adds one more withdrawal record for the logged-in user, opens the list and checks each row's
 * text. Amounts are stored in hundredths, so 250 shows as "-2.5元".
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.WithdrawalActivity;

import org.junit.Test;

/** Job 28: the withdrawal records with their amount and state. */
public class AccountBookTest extends StoreTestBase {
    @Test
    public void listsTheWithdrawalsOnly() {
        login();
        server.table("records").add(JSON.parseObject("{id:'1010',userId:'1',consumeType:'EXPENSES',operateType:'41',amount:250,"
                + "recordStatus:'DEALING',createTime:'2999-01-01 10:00:00',recordTime:'2999-01-01 10:00:00'}"));
        RecyclerView rv = start(WithdrawalActivity.class, null).findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1000 by 3000 px makes the RecyclerView bind holders for all
        // three rows; without it findViewHolderForAdapterPosition finds none.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals(3, rv.getAdapter().getItemCount());
        // The added DEALING record is expected at the top, with the two seeded withdrawals after
        // it.
        String[][] rows = {{"-2.5元", "处理中", "提现时间 2999-01-01 10:00:00"}, {"-5.0元", "失败"}, {"-10.0元", "成功"}};
        for (int i = 0; i < 3; i++)
            for (String s : rows[i]) withText(rv.findViewHolderForAdapterPosition(i).itemView, s);
    }
}

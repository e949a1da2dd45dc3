/*
 * Opens the red packet list as the logged-in user and checks its seven rows in order, each with
 * its kind label and signed amount. The list is laid out 5000 px tall so that every row has a view
 * holder.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.RedPacketListActivity;

import org.junit.Test;

/** Job 27: the income records, newest first, labelled by their kind. */
public class RedPacketTest extends StoreTestBase {
    @Test
    public void listsTheIncomeOnly() {
        login();
        RecyclerView rv = start(RedPacketListActivity.class, null).findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        // Seven rows must be present; the two arrays below give each row's kind and amount by
        // position, newest first.
        assertEquals(7, rv.getAdapter().getItemCount());
        String[] kinds = {"竞拍被超过红包", "下级红包", "竞拍被超过红包", "高级合伙人红包", "抢购红包", "初级合伙人红包", "下级红包"};
        String[] amounts = {"+1.05", "+3.34", "+0.11", "+20.0", "+8.0", "+12.0", "+5.0"};
        for (int i = 0; i < 7; i++) {
            withText(rv.findViewHolderForAdapterPosition(i).itemView, kinds[i]);
            withText(rv.findViewHolderForAdapterPosition(i).itemView, amounts[i]);
        }
    }
}

/*
 * Logs in, opens the bid list screen and waits for the server's rows to arrive. It then lays the
 * list out so the first two rows have views to check, and checks their name, status and price
 * text. Tapping the second row must start the auction screen with that auction's id.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.AuctionListActivity;

import org.junit.Test;

/** Job 30: the user's bids; a row opens its auction room. */
public class BidRecordsTest extends StoreTestBase {
    @Test
    public void listsTheBidsAndOpensTheAuction() {
        login();
        AuctionListActivity screen = start(AuctionListActivity.class, null);
        RecyclerView rv = screen.findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Measuring and laying the list out in a 1000 by 5000 area binds its first rows into view
        // holders before they are looked up by adapter position.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        assertEquals(6, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView, second = rv.findViewHolderForAdapterPosition(1).itemView;
        withText(first, "真无线降噪耳机");
        withText(first, "状态 拍卖中");
        withText(first, "105.0");
        withText(second, "状态 拍卖结束");
        withText(second, "31.0");
        second.performClick();
        Intent room = nextStarted(screen);
        assertEquals(AuctionActivity.class.getName(), room.getComponent().getClassName());
        // The id is read with getStringExtra, so the screen must put it as a String extra; an int
        // extra would read back as null.
        assertEquals("106", room.getStringExtra("id"));
    }
}

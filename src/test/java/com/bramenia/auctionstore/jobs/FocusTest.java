/*
 * Checks the followed-items list. open() logs in, starts the screen and waits for rows. row() lays
 * the list out and returns the row view at a position, and shown() joins each row's name and
 * status. One test taps each row and checks which screen starts and with which id; the other
 * unfollows a row and checks the list, the toast and the server's focus table.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.FocusListActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;

import org.junit.Test;

/** Job 31: the followed items, opened by type and status, and unfollowed. */
public class FocusTest extends StoreTestBase {
    private FocusListActivity screen;
    private RecyclerView list;

    private void open() {
        login();
        screen = start(FocusListActivity.class, null);
        list = screen.findViewById(R.id.common_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private View row(int i) {
        layOut(list, 9000);
        return list.getChildAt(i);
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        // Rows are read one position at a time through row(), which lays the list out again on
        // each call. Each entry is the name, a space, the status and then a comma, so four rows
        // give four comma-terminated entries.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) s.append(text(row(i), R.id.name)).append(' ').append(text(row(i), R.id.status)).append(',');
        return s.toString();
    }

    /**
     * An overload that reads a TextView inside a row view instead of inside an activity.
     */
    private static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    private void opens(int i, Class<?> screenClass, String id) {
        row(i).performClick();
        Intent next = nextStarted(screen);
        assertEquals(screenClass.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void aRowOpensTheScreenOfItsTypeAndStatus() {
        open();
        // Rows 0, 1 and 3 share the same status yet open three different screens, so the target
        // depends on each item's type as well. The id extra is the item's own id, not its
        // position.
        assertEquals("破壁料理机 未开始,修护精华液 未开始,平板电脑 11英寸 拍卖中,无线蓝牙耳机 未开始,", shown());
        opens(0, AuctionActivity.class, "303");
        opens(1, RushDetailActivity.class, "202");
        opens(2, AuctionActivity.class, "105");
        opens(3, ApplyDetailActivity.class, "101");
    }

    @Test
    public void unfollowingRemovesTheRow() {
        open();
        // The row is removed only after the server replies, so the test waits for the count to
        // drop to 3. It then checks the toast, the server's focus table, which is left with 3
        // rows, and the remaining rows in their original order.
        row(1).findViewById(R.id.cancel_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("已取消关注", toast());
        assertEquals(3, server.table("focus").size());
        assertEquals("破壁料理机 未开始,平板电脑 11英寸 拍卖中,无线蓝牙耳机 未开始,", shown());
    }
}

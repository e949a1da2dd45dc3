/*
 * Both tests go through row, which logs in and opens the address list once per test, waits for the
 * two seeded addresses and lays the list out so its rows can be read. The first test checks the
 * row content and the edit and add intents; the second checks that a picked row is handed back to
 * the caller.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AddressActivity;
import com.bramenia.auctionstore.activity.AddressOperationActivity;

import org.junit.Test;

/** Job 22: the address book: list, default mark, edit, pick for an order, add. */
public class AddressBookTest extends StoreTestBase {
    private AddressActivity book;

    /**
     * JUnit makes a new instance for each test, so book starts null and the first call logs in and
     * opens the screen, while later calls reuse it. The wait for exactly two items times out if
     * the seed changes.
     */
    private View row(int i) {
        if (book == null) {
            login();
            book = start(AddressActivity.class, null);
        }
        RecyclerView rv = book.findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes UNSPECIFIED specs; the layout at 1000 by 3000 px then makes the
        // list bind both rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void listsTheAddressesToEditOrAdd() {
        withText(row(0), "杭州市西湖区文三路100号");
        withText(row(1), "上海市浦东新区世纪大道200号");
        withText(row(1), "张三 13800000000");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.default_address).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.default_address).getVisibility());
        row(1).findViewById(R.id.iv_edit).performClick();
        Intent edit = nextStarted(book);
        assertEquals(AddressOperationActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the whole row as JSON under "data", while the add intent below
        // carries no "data" extra at all.
        assertEquals("世纪大道200号", JSON.parseObject(edit.getStringExtra("data")).getString("address"));
        shadowOf(book).clickMenuItem(R.id.add_icon);
        Intent add = nextStarted(book);
        assertEquals(AddressOperationActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("data"));
    }

    @Test
    public void aPickedRowGoesBackToTheOrder() {
        row(1).performClick();
        assertTrue(book.isFinishing());
        // A picked row finishes the screen with result code 1010 and returns the row's JSON under
        // "data"; here that is the second seeded address, id 12.
        assertEquals(1010, shadowOf(book).getResultCode());
        assertEquals("12", JSON.parseObject(shadowOf(book).getResultIntent().getStringExtra("data")).getString("id"));
    }
}

/*
 * Loads the sign-up list for the logged-in user and checks each of its four rows: the tag
 * drawable, the status label, and which screen a click opens, with which id and status extras. row
 * asserts a row's tag and label and returns its view, so the same call can feed opened or further
 * checks.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.ApplyListActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;

import org.junit.Test;

/** Job 29: the user's sign-ups, their state, and where each row leads. */
public class SignUpRecordsTest extends StoreTestBase {
    private ApplyListActivity screen;
    private RecyclerView rv;

    private View row(int i, int tag, String button) {
        View row = rv.findViewHolderForAdapterPosition(i).itemView;
        assertEquals(tag, shadowOf(((ImageView) row.findViewById(R.id.iv_tag)).getDrawable()).getCreatedFromResId());
        assertEquals(button, ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        return row;
    }

    private String opened(View row) {
        row.performClick();
        Intent next = nextStarted(screen);
        // Joins the class name, the id extra and the status extra with spaces, so one assertion
        // covers all three.
        return next.getComponent().getClassName() + " " + next.getStringExtra("id") + " " + next.getStringExtra("status");
    }

    @Test
    public void eachStateShowsAndOpensItsScreen() {
        login();
        screen = start(ApplyListActivity.class, null);
        rv = screen.findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Measuring and laying out by hand gives the RecyclerView a size, so it binds view
        // holders; without this, findViewHolderForAdapterPosition has nothing to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals(4, rv.getAdapter().getItemCount());
        // Row 0 carries status SIGN_END and opens the detail screen, while row 1 carries START and
        // opens the auction screen.
        assertEquals(ApplyDetailActivity.class.getName() + " 104 SIGN_END", opened(row(0, R.drawable.apply_3, "查看")));
        assertEquals(AuctionActivity.class.getName() + " 105 START", opened(row(1, R.drawable.apply_1, "竞拍")));
        withText(row(2, R.drawable.apply_2, "查看"), "报名费  1.0元（已退款）");
        // The last row is a missed sign-up: its status label is hidden, its name is greyed to
        // #989898, and a click starts nothing.
        View missed = row(3, R.drawable.apply_2, "查看");
        withText(missed, "报名费  1.0元（未参与）");
        assertEquals(View.GONE, missed.findViewById(R.id.tv_status).getVisibility());
        assertEquals(Color.parseColor("#989898"), ((TextView) missed.findViewById(R.id.tv_name)).getCurrentTextColor());
        missed.performClick();
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

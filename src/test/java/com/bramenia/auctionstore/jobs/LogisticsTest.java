/*
 * Logs in, opens the tracking screen for order 602 and waits for three rows. Each row must show
 * the context and time of the matching step in the first express record of the test server.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.LogisticsActivity;

import org.junit.Test;

/** Job 25: the tracking steps of an order. */
public class LogisticsTest extends StoreTestBase {
    @Test
    public void showsEachStepOfTheOrder() {
        login();
        Bundle b = new Bundle();
        b.putString("orderId", "602");
        RecyclerView rv = start(LogisticsActivity.class, b).findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        for (int i = 0; i < 3; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Row i is compared with step i of the stored expressData, so the screen must keep the
            // server's order of steps.
            JSONObject step = server.table("express").getJSONObject(0).getJSONArray("expressData").getJSONObject(i);
            withText(row, step.getString("context"));
            withText(row, step.getString("time"));
            // cv_past must be hidden on the first row and shown on every later one.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.cv_past).getVisibility());
        }
    }
}

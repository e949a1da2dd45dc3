/*
 * Checks the order confirmation screen against a fake server. order builds the OrderActivity
 * Intent from key/value pairs and always adds an orderAmount of 3100. It runs the activity through
 * setup and holds until the goods name is filled. The first test leaves the screen for the address
 * book and returns with a new address, then creates an order and checks what the cashier receives
 * and what the server stored. The other tests cover a user with no address and an order that was
 * already placed.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AddressActivity;
import com.bramenia.auctionstore.activity.CashierActivity;
import com.bramenia.auctionstore.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 18: order confirmation: goods, address, change it, create the order, read-only view. */
public class OrderTest extends StoreTestBase {

    /**
     * extras alternates key, value, key, value; an odd count reads past the end of the array at
     * extras[k + 1].
     */
    private ActivityController<OrderActivity> order(String... extras) {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup moves the activity through create, start and resume, so it is live before the wait
        // on the goods name.
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class, i.putExtra("orderAmount", 3100)).setup();
        waitFor(() -> !text(c.get(), R.id.tv_goods_name).isEmpty());
        return c;
    }

    /**
     * The arguments OrdersTest sees for the unpaid won goods 106, so this screen opens as it would
     * from that list.
     */
    private ActivityController<OrderActivity> wonAuction() {
        return order("id", "106", "orderType", "JP", "roomId", "R106");
    }

    @Test
    public void changesTheAddressAndCreatesTheOrder() {
        ActivityController<OrderActivity> c = wonAuction();
        OrderActivity a = c.get();
        waitFor(() -> !text(a, R.id.tv_address).isEmpty());
        assertEquals("保湿面霜礼盒\n正品保障 顺丰包邮", text(a, R.id.tv_goods_name));
        // The amount 3100 is in hundredths of a yuan and shows as 31.0元.
        assertEquals("31.0元", text(a, R.id.tv_order_amount));
        assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_address));
        a.findViewById(R.id.address_wrapper).performClick();
        Intent pick = nextStarted(a);
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        // Pausing and stopping the order screen stands for leaving it while the address book is in
        // front.
        c.pause().stop();
        Activity book = open(pick);
        RecyclerView rv = ((AppCompatActivity) book).getSupportFragmentManager().findFragmentById(R.id.address_list_fragment)
                .getView().findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layOut(rv, 3000);
        // Position 1 of the two addresses is the second one, checked below as the Shanghai address
        // with id "12".
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(book.isFinishing());
        // The result the address book set when it finished is handed to the order screen by hand,
        // since both activities are driven separately here.
        shadowOf(a).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        c.restart().resume();
        assertEquals("上海市上海市浦东新区", text(a, R.id.tv_address));
        assertEquals("世纪大道200号", text(a, R.id.tv_address_detail));
        a.findViewById(R.id.bt_payment).performClick();
        Intent next = nextStarted(a);
        assertEquals(CashierActivity.class.getName(), next.getComponent().getClassName());
        JSONArray orders = server.table("orders");
        JSONObject o = orders.getJSONObject(orders.size() - 1);
        assertEquals(o.getString("id"), next.getStringExtra("orderId"));
        assertEquals(3100, next.getIntExtra("payAmount", 0));
        assertEquals("R106", o.getString("thirdId"));
        // mailAddress is stored as a JSON string, so it is parsed before its id is read.
        assertEquals("12", JSONObject.parseObject(o.getString("mailAddress")).getString("id"));
    }

    @Test
    public void noAddressAsksForOne() {
        server.table("addresses").clear();
        // The order count is taken before the screen opens, so the final check proves that
        // clicking pay with no address created no order.
        int orders = server.table("orders").size();
        OrderActivity a = wonAuction().get();
        settle();
        a.findViewById(R.id.bt_payment).performClick();
        assertEquals("请选择收货地址", toast());
        assertEquals(orders, server.table("orders").size());
    }

    @Test
    public void placedOrderIsReadOnly() {
        // A placed order is opened by orderId alone.
        OrderActivity a = order("orderId", "603").get();
        assertEquals("香水小样礼盒", text(a, R.id.tv_goods_name));
        // The amount shows 20.0元 even though order() always passes 3100, so this view takes its
        // amount from the stored order, not from the extra.
        assertEquals("20.0元", text(a, R.id.tv_order_amount));
        waitFor(() -> text(a, R.id.tv_address).equals("浙江省杭州市西湖区"));
        assertEquals(View.GONE, a.findViewById(R.id.bt_payment).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_update_address).getVisibility());
        a.findViewById(R.id.address_wrapper).performClick();
        // The address row is clickable in layout but starts nothing when the order is read-only.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

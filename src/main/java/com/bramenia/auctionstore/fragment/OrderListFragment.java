/*
 * Shows one tab of the user's orders as a paged pull-to-refresh list. The tab index and a JSON tab
 * descriptor are passed in as arguments by newInstance. initData reads them on every refresh and
 * load-more, then asks either the auction service (unpaid tab) or the order service (other tabs)
 * for a page, and both routes end in onDataLoadEnd. Each row's text and button target are chosen
 * by tabIndex in bindItemViewData. While the fragment is started it is registered on the default
 * EventBus, so a pager change stops any pull-to-refresh in progress.
 */
package com.bramenia.auctionstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.CashierActivity;
import com.bramenia.auctionstore.activity.LogisticsActivity;
import com.bramenia.auctionstore.activity.OrderActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BasePullToRefreshFragment;
import com.bramenia.auctionstore.message.PagerChangeMessage;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.network.OrderService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ImageUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BasePullToRefreshFragment {

    /**
     * Assigned from the "tabIndex" argument inside initData, not at construction. Rows bound
     * before the first initData see 0. 0 is the unpaid-auction tab, 1 the shipped or
     * awaiting-shipment tab, and any other value the completed tab.
     */
    int tabIndex = 0;

    @Override
    protected int[] getBindItemIds() {
        // Every id listed here is looked up from viewMap in bindItemViewData, so a view removed
        // from this array would come back null there.
        return new int[] {R.id.tv_title, R.id.iv_goods_face, R.id.tv_status, R.id.tv_amount, R.id.tv_number, R.id.bt_payment};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder viewHolder, JSONObject data, int position) {

        ImageView iv_goods_face = (ImageView) viewHolder.viewMap.get(R.id.iv_goods_face);
        TextView tv_status = (TextView) viewHolder.viewMap.get(R.id.tv_status);
        TextView tv_amount = (TextView) viewHolder.viewMap.get(R.id.tv_amount);
        TextView tv_number = (TextView) viewHolder.viewMap.get(R.id.tv_number);
        TextView tv_title = (TextView) viewHolder.viewMap.get(R.id.tv_title);
        StateButton bt_payment = (StateButton) viewHolder.viewMap.get(R.id.bt_payment);
        // Tab 0 rows are auction records, not orders. The price comes from the nested jpRoom's
        // curAmount, the quantity is always shown as one, and the early return keeps the order-row
        // logic below from running on them.
        if (tabIndex == 0) {
            bt_payment.setText("去支付");
            tv_status.setText("竞拍成功");
            ImageUtil.loadImageFrom(data.getString("icon"), iv_goods_face);
            JSONObject jpRoom = data.getJSONObject("jpRoom");
            tv_title.setText(data.getString("goodName"));
            tv_amount.setText(AmountUtil.f2y(jpRoom.getIntValue("curAmount")));
            tv_number.setText("x1");
            // setOnClickListener replaces the previous listener, so a recycled row view always
            // opens the record it currently shows. The bundle carries order type "JP" and the room
            // id for OrderActivity.
            bt_payment.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", data.getString("id"));
                bundle.putString("orderType", "JP");
                bundle.putInt("orderAmount", jpRoom.getIntValue("curAmount"));
                bundle.putString("roomId", jpRoom.getString("id"));
                startActivity(OrderActivity.class, bundle);
            });
            return;
        }

        // Title and image come from the first element of goods, so goods must be present and
        // non-empty for this row to bind.
        JSONArray goods = data.getJSONArray("goods");
        JSONObject item = goods.getJSONObject(0);
        tv_title.setText(item.getString("goodName"));
        String shipStatus = data.getString("shipStatus");
        ImageUtil.loadImageFrom(item.getString("icon"), iv_goods_face);
        // The raw shipStatus is written first and then replaced by a tab-specific label below, so
        // the raw value is never left on screen.
        tv_status.setText(shipStatus);
        tv_amount.setText(AmountUtil.f2y(data.getIntValue("payAmount")));
        // The count is the number of entries in goods. For example, three entries give "共3件".
        tv_number.setText("共" + data.getJSONArray("goods").size() + "件");
        // Tab 1 lists both HAS_SHIP and NEED_SHIP orders. Only HAS_SHIP gets the logistics button,
        // and every other status on this tab gets details.
        if (tabIndex == 1) {
            if ("HAS_SHIP".equals(shipStatus)) {
                bt_payment.setText("查看物流");
                tv_status.setText("已发货");
            } else {
                bt_payment.setText("查看详情");
                tv_status.setText("待发货");
            }

        } else {
            bt_payment.setText("查看详情");
            tv_status.setText("已完成");
        }

        // The target follows the same tab and status test that chose the button label above.
        // tabIndex is read when the button is clicked, not when the row is bound.
        bt_payment.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", data.getString("id"));
            if (tabIndex == 0) {
                bundle.putInt("payAmount", data.getIntValue("payAmount"));
                goToCashier(bundle);
            } else if (tabIndex == 1) {
                if ("HAS_SHIP".equals(shipStatus)) {
                    goToLogistics(bundle);
                } else {
                    goToDetail(bundle);
                }

            } else {
                goToDetail(bundle);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_order;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected void onItemClick(int position, JSONObject data, View view) {

    }

    /**
     * These three navigation steps are protected so a subclass can change where each button leads
     * without touching the binding code.
     */
    protected void goToCashier(Bundle bundle) {
        startActivity(CashierActivity.class, bundle);
    }

    protected void goToLogistics(Bundle bundle) {
        startActivity(LogisticsActivity.class, bundle);
    }

    protected void goToDetail(Bundle bundle) {
        startActivity(OrderActivity.class, bundle);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh and load-more both rebuild the whole query from the arguments through initData,
        // so they share one request path.
        super.onRefreshBegin(frame);
        initData();
    }

    @Override
    protected void initData() {
        // getArguments is only set by newInstance. A fragment created any other way has no bundle,
        // and the getString call on the next line fails.
        Bundle bundle = getArguments();
        JSONObject item = JSON.parseObject(bundle.getString("data"));
        JSONObject params = new JSONObject();
        String status = item.getString("status");
        tabIndex = bundle.getInt("tabIndex");
        // The "UNPAID" tab asks for the user's own auctions (isSelf "1") that have ended and whose
        // payment status is UNPAID.
        if ("UNPAID".equals(status)) {
            params.put("payStatus", status);
            params.put("isSelf", "1");
            params.put("jpStatus", "END");
            params.putAll(getPagination());
            AuctionActivityService.build(result -> {
                onDataLoadEnd(result);
            }).getSelfAuctionList(params);
        } else {
            params.put("orderStatus", "SUCCESS");
            // The tab status is split on commas into an array. For example, "HAS_SHIP,NEED_SHIP"
            // becomes ["HAS_SHIP", "NEED_SHIP"], and only SUCCESS orders whose ship status is in
            // that list are returned.
            params.put("shipStatus_in", item.getString("status").split(","));
            params.putAll(getPagination());
            OrderService.build(result -> {
                onDataLoadEnd(result);
            }).getOrderList(params);
        }

    }

    /**
     * Results from both services pass through here, which gives a subclass a single override point
     * before the page is added.
     */
    protected void onDataLoadEnd(JSONObject result) {
        loadMoreDidComplete(result);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }

    /**
     * The descriptor is stored as a string because a Bundle cannot hold a JSONObject. initData
     * parses it back.
     */
    public static OrderListFragment newInstance(int index, JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", index);
        bundle.putString("data", item.toString());
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * MAIN thread mode makes finnishPullToRefresh run on the UI thread, whatever thread posted the
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPagerChangeListener(PagerChangeMessage message) {
        finnishPullToRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so pager-change events only reach the fragment
        // while it is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

}

/*
 * Shows the user's own auction goods in a pull-to-refresh list whose request, row rendering and
 * button target all depend on a tab index. initData parses the status from the "data" argument,
 * adds pagination and calls getSelfAuctionList, and onLoadData hands the result to
 * loadMoreDidComplete; pull-to-refresh and load-more both re-enter initData after their base step.
 * bindItemViewData picks the icon, text and button label for the tab, and the button's click
 * handler branches on the same tab index. While started, the fragment is registered on EventBus so
 * that a PagerChangeMessage can end a refresh that is still spinning.
 */
package com.bramenia.auctionstore.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.OrderActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BasePullToRefreshFragment;
import com.bramenia.auctionstore.message.PagerChangeMessage;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuctionListFragment extends BasePullToRefreshFragment {
    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_auction;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // The arguments must hold a "data" JSON string with a "status" key; a null status makes
        // the indexOf call below throw.
        JSONObject jsonObject = JSON.parseObject(getArguments().getString("data"));
        // tabIndex is read back from the arguments on every load. A fragment built with the
        // one-argument newInstance has no such key, so getInt yields 0 and it behaves as tab 0.
        tabIndex = getArguments().getInt("tabIndex");
        JSONObject params = new JSONObject();
        params.putAll(getPagination());
        String status = jsonObject.getString("status");
        // A comma-separated status becomes an array filter: "SIGN,SIGN_END" is sent as jpStatus_in
        // ["SIGN","SIGN_END"], while "START" is sent as jpStatus "START".
        if (status.indexOf(",") > -1) {
            params.put("jpStatus_in", status.split(","));
        } else {
            params.put("jpStatus", status);
        }
        AuctionActivityService.build(result -> onLoadData(result)).getSelfAuctionList(params);
    }

    @Override
    protected void onLoadMore() {
        // The base call runs first, so any paging state it changes is already in place when
        // initData reads getPagination.
        super.onLoadMore();
        initData();
    }

    public void onLoadData(JSONObject result) {
        loadMoreDidComplete(result);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        super.onRefreshBegin(frame);
        initData();
    }

    /**
     * The values 0, 1 and 2 select the row rendering and the click target. Any other value renders
     * like 2, but its button does nothing when clicked.
     */
    int tabIndex;

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.tv_auction_name, R.id.iv_auction_face, R.id.tv_time, R.id.btn_action, R.id.auction_user};
    }

    @Override
    protected void onItemClick(int position, JSONObject item, View view) {

    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, final JSONObject item, int position) {
        TextView name = (TextView) holder.viewMap.get(R.id.tv_auction_name);
        ImageView iv_auction_face = (ImageView) holder.viewMap.get(R.id.iv_auction_face);
        ImageView auction_user = (ImageView) holder.viewMap.get(R.id.auction_user);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        StateButton btn = (StateButton) holder.viewMap.get(R.id.btn_action);
        name.setText(item.getString("goodName"));
        Picasso.get().load(ImageUtil.getFullPath(item.getString("icon"))).into(iv_auction_face);
        // In tab 0, curAmount falls back to 0 when there is no jpRoom. The last bidder in the room
        // gets auction_4 and the current top bid. Otherwise a positive bid shows auction_1 with
        // the bid, and zero shows auction_3 with the start text.
        if (tabIndex == 0) {
            JSONObject room = item.getJSONObject("jpRoom");
            int curAmount = 0;
            if (room != null) {
                curAmount = room.getIntValue("curAmount");
            }
            boolean last = CommonUtil.isLastAuctionInRoom(room);
            if (last) {
                auction_user.setImageResource(R.drawable.auction_4);
                tv_time.setText("当前最高出价 " + AmountUtil.f2y(curAmount));
            } else {
                if (curAmount > 0) {
                    auction_user.setImageResource(R.drawable.auction_1);
                    tv_time.setText("当前最高出价 " + AmountUtil.f2y(curAmount));
                } else {
                    auction_user.setImageResource(R.drawable.auction_3);
                    tv_time.setText("竞拍开始");

                }
            }

        } else if (tabIndex == 1) {
            auction_user.setImageResource(R.drawable.auction_2);
            String startTime = item.getString("jpStartTime");
            if (startTime == null) {
                tv_time.setText("报名成功，即将开始");
            } else {
                tv_time.setText(startTime + "开始");
            }
            btn.setText("查看详情");
        } else {
            // Tab 2 shows the deal price only when jpRoom exists and curAmount is nonzero; in
            // every other case it shows the not-participated text.
            JSONObject room = item.getJSONObject("jpRoom");
            if (room != null) {
                int curAmount = room.getIntValue("curAmount");
                if (curAmount == 0) {
                    tv_time.setText("未参与");
                } else {
                    tv_time.setText("成交价 " + AmountUtil.f2y(curAmount));
                }
            } else {
                tv_time.setText("未参与");
            }
            // When the user holds the winning bid, the button asks for payment unless the room's
            // payStatus is exactly "SUCCESS".
            if (CommonUtil.isSelfLastAuction(room)) {
                auction_user.setImageResource(R.drawable.auction_4);
                String payStatus = room.getString("payStatus");
                if ("SUCCESS".equals(payStatus)) {
                    btn.setText("查看详情");
                } else {
                    btn.setText("立即支付");
                }

            } else {
                auction_user.setImageResource(R.drawable.auction_1);
                btn.setText("查看详情");
            }
        }
        // For tab 2 the click handler compares the button's label with the detail label, so the
        // label set above doubles as state. Changing either string without the other sends paid
        // and unpaid rows to the wrong screen.
        btn.setOnClickListener(view1 -> {
            if (tabIndex == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getString("id"));
                startActivity(AuctionActivity.class, bundle);
            } else if (tabIndex == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getString("id"));
                startActivity(ApplyDetailActivity.class, bundle);
            } else if (tabIndex == 2) {
                JSONObject room = item.getJSONObject("jpRoom");
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getString("id"));
                if (btn.getText().toString().equals("查看详情")) {
                    startActivity(AuctionActivity.class, bundle);
                } else {
                    // The order screen gets order type "JP", the room's curAmount as the amount
                    // and the room id, so it can bill the winning bid.
                    bundle.putString("orderType", "JP");
                    bundle.putInt("orderAmount", room.getIntValue("curAmount"));
                    bundle.putString("roomId", room.getString("id"));
                    startActivity(OrderActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Returns true only when jpRoom exists, its curPersonId matches the logged-in user's id, and
     * roomStatus is "CLOSE".
     */
    private boolean auctionHasFinish(JSONObject item) {
        JSONObject room = item.getJSONObject("jpRoom");
        if (room == null) {
            return false;
        }
        if (!room.getString("curPersonId").equals(AppData.shared().getUserData().getString("id"))) {
            return false;
        }
        String roomStatus = room.getString("roomStatus");
        if ("CLOSE".equals(roomStatus)) {
            return true;
        }
        return false;
    }

    /**
     * No tabIndex is stored here, so initData resets the field to 0.
     */
    public static AuctionListFragment newInstance(String params) {
        Bundle args = new Bundle();
        args.putString("data", params);
        AuctionListFragment fragment = new AuctionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * tabIndex is written both to the field and to the arguments bundle. Binding reads the field,
     * which initData reads back from the arguments when the fragment is recreated.
     */
    public static AuctionListFragment newInstance(String params, int tabIndex) {
        Bundle args = new Bundle();
        args.putString("data", params);
        args.putInt("tabIndex", tabIndex);
        AuctionListFragment fragment = new AuctionListFragment();
        fragment.tabIndex = tabIndex;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any page change stops a refresh animation still running in this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChagneListener(PagerChangeMessage message) {
        if (frameLayout != null) {
            if (frameLayout.isRefreshing()) {
                Log.i(TAG, "end refreshing");
                frameLayout.refreshComplete();

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}

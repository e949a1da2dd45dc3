/*
 * Paged list of withdrawal records. It uses the same CommonService.getRedpacketRecords call as the
 * red-packet list, but filters with consumeType EXPENSES and operateType "41". Each page goes to
 * loadMoreDidComplete, and load-more runs initData again. Each row shows the record time, the
 * amount after a minus sign, and a status label.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.AmountUtil;

public class WithdrawalListFragment extends BaseListFragment {

    @Override
    protected int[] getBindItemIds() {
        return new int[] {R.id.iv_create_time, R.id.tv_amount, R.id.tv_status};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject data, int position) {
        TextView iv_create_time = (TextView) holder.viewMap.get(R.id.iv_create_time);
        TextView tv_amount = (TextView) holder.viewMap.get(R.id.tv_amount);
        TextView tv_status = (TextView) holder.viewMap.get(R.id.tv_status);
        iv_create_time.setText("提现时间 " + data.getString("recordTime"));
        // A minus sign is put in front of the AmountUtil.f2y output of the integer amount, so
        // every row reads as money going out.
        tv_amount.setText("-" + AmountUtil.f2y(data.getIntValue("amount")));
        // The label is looked up in Common.WITHDRAWAL_STATUS using the record's recordStatus
        // string.
        tv_status.setText(Common.WITHDRAWAL_STATUS.get(data.getString("recordStatus")));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_withdrawal;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected void onItemClick(int position, JSONObject data, View view) {

    }

    @Override
    protected void initData() {
        // The superclass step runs first. The current pagination is then merged into the filters
        // so each call asks for the next page.
        super.initData();
        JSONObject params = new JSONObject();
        params.put("consumeType", "EXPENSES");
        params.put("operateType", "41");
        params.putAll(getPagination());
        CommonService.build(result -> {
            loadMoreDidComplete(result);
        }).getRedpacketRecords(params);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }
}

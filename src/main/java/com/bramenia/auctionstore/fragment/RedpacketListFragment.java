/*
 * Paged list of red-packet income records. initData requests records with consumeType INCOME plus
 * the current pagination from CommonService and passes each response to loadMoreDidComplete.
 * Load-more simply runs initData again.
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

public class RedpacketListFragment extends BaseListFragment {

    @Override
    protected int[] getBindItemIds() {
        return new int[] {R.id.tv_red_name, R.id.tv_time, R.id.tv_amount};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject data, int position) {
        TextView tv_red_name = (TextView) holder.viewMap.get(R.id.tv_red_name);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        TextView tv_amount = (TextView) holder.viewMap.get(R.id.tv_amount);
        // The label is looked up in Common.REDPACKET_TYPE using the record's operateType string.
        tv_red_name.setText(Common.REDPACKET_TYPE.get(data.getString("operateType")));
        tv_time.setText("获得时间 " + data.getString("createTime"));
        // The integer amount is divided by 100 as a double, and Java's default double formatting
        // is appended. For example, 150 gives "+1.5" and 200 gives "+2.0". A missing amount reads
        // as 0 and shows "+0.0".
        tv_amount.setText("+" + data.getIntValue("amount") / 100D);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_redpacket;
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
        // The superclass step runs first, before the query is built.
        super.initData();
        JSONObject params = new JSONObject();
        params.put("consumeType", "INCOME");
        params.putAll(getPagination());
        // The response goes straight to loadMoreDidComplete, which adds it as the next page.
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

/*
 * Shows the tracking entries for a single order, with pull-to-refresh turned off. initData reads
 * orderId from the hosting activity's intent extras and requests getLogisticsList. initLocalData
 * takes the first element of the result's "list", parses its expressData string as a JSON array,
 * and sets those entries as the whole data source. bindItemViewData then renders each entry's
 * context and time.
 */
package com.bramenia.auctionstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.ArrayUtil;

import java.util.List;

public class LogisticsListFragment extends BaseListFragment {
    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected boolean isNeedPullRefresh() {
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_logistics;
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.cv_past, R.id.tv_context, R.id.tv_time};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject item, int position) {
        // The first row hides its cv_past marker; the others show it.
        if (position == 0) {
            holder.viewMap.get(R.id.cv_past).setVisibility(View.GONE);
        } else {
            holder.viewMap.get(R.id.cv_past).setVisibility(View.VISIBLE);
        }
        TextView tv_context = (TextView) holder.viewMap.get(R.id.tv_context);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        tv_context.setText(item.getString("context"));
        tv_time.setText(item.getString("time"));
    }

    @Override
    protected void onItemClick(int position, JSONObject jsonObject, View view) {

    }

    @Override
    protected void initData() {
        super.initData();
        // The host activity must have been started with extras that contain "orderId"; without
        // extras, the bundle is null and the next line throws.
        Bundle bundle = getActivity().getIntent().getExtras();
        // No page parameter is sent, so load-more fetches the same full list again and replaces
        // the rows rather than appending.
        CommonService.build(result -> initLocalData(result)).getLogisticsList(bundle.getString("orderId"));
    }

    private void initLocalData(JSONObject result) {
        JSONArray list = result.getJSONArray("list");
        // When "list" is missing or empty, the method returns early and the current rows stay as
        // they are.
        if (list == null || list.size() == 0) {
            return;
        }
        JSONObject item = list.getJSONObject(0);
        if (result == null) {
            return;
        }
        // expressData is a string holding a JSON array. Each element must have the "context" and
        // "time" keys that bindItemViewData reads.
        List<JSONObject> dataSource = ArrayUtil.arrayToList(JSON.parseArray(item.getString("expressData")));
        adapter.setDataSource(dataSource);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }
}

/*
 * Shows ten rows of layout_item_personal_rush_in_detail with the no-data layout turned off.
 * initData builds the entries locally and gives them directly to the adapter, so no request is
 * made and nothing in the rows is bound from data.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;

import java.util.ArrayList;

public class RushDetailJoinUserListFragment extends BaseListFragment {

    @Override
    protected int[] getBindItemIds() {
        // No ids means no views are cached in viewMap, which matches bindItemViewData doing
        // nothing. Each row shows only what its layout contains.
        return new int[0];
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_rush_in_detail;
    }

    @Override
    protected boolean isShowNoDataLayout() {
        return false;
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject data, int position) {

    }

    @Override
    protected void onItemClick(int position, JSONObject data, View view) {

    }

    @Override
    protected void initData() {
        super.initData();
        ArrayList<JSONObject> dataSource = new ArrayList<>();
        // Ten entries give ten rows. Every field is an empty string, and nothing reads these
        // fields.
        for (int i = 0; i < 10; i++) {
            JSONObject item = new JSONObject();
            item.put("face", "");
            item.put("name", "");
            item.put("price", "");
            item.put("count", "");
            dataSource.add(item);
        }
        adapter.setDataSource(dataSource);
    }
}

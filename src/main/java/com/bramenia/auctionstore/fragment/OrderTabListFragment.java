/*
 * Builds the three order tabs for the tab-list base class. Each tab is a JSON object with a title
 * and a status string, handed over through setDataSource. getListFragment then creates an
 * OrderListFragment for each tab, passing the tab's index and its object.
 */
package com.bramenia.auctionstore.fragment;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.base.BaseTabListFragment;

import java.util.ArrayList;

public class OrderTabListFragment extends BaseTabListFragment {

    @Override
    protected BaseListFragment getListFragment(int index, JSONObject item) {
        return OrderListFragment.newInstance(index, item);
    }

    @Override
    protected void initData() {
        super.initData();
        ArrayList<JSONObject> tabs = new ArrayList<>();
        String[] titles = new String[] {"待付款", "已支付", "已完成"};
        // Each entry lines up with the title at the same index. The second entry is a
        // comma-separated list that OrderListFragment splits, and "UNPAID" is the value that
        // switches it to the auction query. The loop bound of 3 must match both arrays.
        String[] status = new String[] {"UNPAID", "HAS_SHIP,NEED_SHIP", "SIGN"};
        for (int i = 0; i < 3; i++) {
            JSONObject item = new JSONObject();
            item.put("title", titles[i]);
            item.put("status", status[i]);
            tabs.add(item);
        }
        setDataSource(tabs);
    }
}

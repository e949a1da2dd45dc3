/*
 * Sets up a tabbed auction list with three tabs, each described by a JSON object holding a title
 * and a status filter; the base tab class asks getListFragment for one list page per tab.
 */
package com.bramenia.auctionstore.ui.auction;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.base.BaseTabListFragment;
import com.bramenia.auctionstore.fragment.AuctionListFragment;

import java.util.ArrayList;

public class AuctionTabFragment extends BaseTabListFragment {
    @Override
    public BaseListFragment getListFragment(int position, JSONObject tab) {
        // The whole tab object goes over as JSON text with its index, so the list page gets both
        // the title and the status filter.
        return AuctionListFragment.newInstance(tab.toString(), position);
    }

    @Override
    protected void initData() {
        super.initData();
        ArrayList<JSONObject> tabs = new ArrayList<>();
        String[] tabStrings = new String[]{
                "竞拍中",
                "未开始",
                "已结束",
        };
        // Matched to tabStrings by index, so both arrays must keep the same length and order; the
        // second tab filters on two statuses joined by a comma.
        String[] tabStatus = new String[]{
                "START",
                "SIGN_END,SIGN",
                "END",
        };
        for (int i = 0; i < tabStrings.length; i++) {
            JSONObject item = new JSONObject();
            item.put("title", tabStrings[i]);
            item.put("status", tabStatus[i]);
            tabs.add(item);
        }
        setDataSource(tabs);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_tab_list_noactionbar;
    }
}

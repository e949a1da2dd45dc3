/*
 * Back-enabled screen whose content comes entirely from the activity_auction_list layout and
 * BaseActivity.
 */
package com.bramenia.auctionstore.activity;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;

public class AuctionListActivity extends BaseActivity {
    @Override
    public int getViewLayout() {
        return R.layout.activity_auction_list;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

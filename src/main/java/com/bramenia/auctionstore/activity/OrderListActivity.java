/*
 * A screen that only shows the activity_order_list layout with a back icon; BaseActivity supplies
 * the rest.
 */
package com.bramenia.auctionstore.activity;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;

public class OrderListActivity extends BaseActivity {
    @Override
    public int getViewLayout() {
        return R.layout.activity_order_list;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

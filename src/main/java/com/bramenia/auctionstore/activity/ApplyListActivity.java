/*
 * Screen that only supplies its layout, activity_apply_list, and turns on the back icon in
 * BaseActivity.
 */
package com.bramenia.auctionstore.activity;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;

public class ApplyListActivity extends BaseActivity {
    @Override
    public int getViewLayout() {
        return R.layout.activity_apply_list;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

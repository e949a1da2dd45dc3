/*
 * A screen with a back arrow whose content comes only from the activity_withdrawal layout; it adds
 * no views, data or listeners.
 */
package com.bramenia.auctionstore.activity;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;

public class WithdrawalActivity extends BaseActivity {
    @Override
    public int getViewLayout() {
        return R.layout.activity_withdrawal;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

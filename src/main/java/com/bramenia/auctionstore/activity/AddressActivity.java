/*
 * Address list screen whose toolbar carries an add icon from the topbar menu. Tapping it opens
 * AddressOperationActivity with no extras, which puts that screen in create mode.
 */
package com.bramenia.auctionstore.activity;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;

public class AddressActivity extends BaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.topbar, menu);
        // Applies the base class's icon coloring to the add item.
        setOptionsMenuIconColor(menu, R.id.add_icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add_icon) {
            startActivity(AddressOperationActivity.class);
        }
        // Every item, the add icon included, is also passed on to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_address;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

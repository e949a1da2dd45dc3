/*
 * Adds a share icon to the options menu that shares the subclass's URL and message through
 * ShareUtil. If the message is still empty, tapping the icon shows a toast asking the user to wait
 * while the data is prepared.
 */
package com.bramenia.auctionstore.base;

import android.view.Menu;
import android.view.MenuItem;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

public abstract class BaseSharedActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.shared, menu);
        setOptionsMenuIconColor(menu, R.id.add_icon);
        return true;
    }

    public void onShareItemClicked () {
        ShareUtil.shareWeb(getSharedUrl(), getSharedMessage());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_icon :
                // An empty message means the content has not loaded yet. Every selection then
                // falls through to default and on to the superclass handler.
                if (CommonUtil.isEmptyString(getSharedMessage())) {
                    showToast("数据准备中，请稍等");
                } else {
                    onShareItemClicked();
                }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected abstract String getSharedMessage();

    protected abstract String getSharedUrl();
}

/*
 * Section header row, using view type 1 and the full 4 spans, that shows an image chosen by a code
 * string.
 */
package com.bramenia.auctionstore.model;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;

public class ItemTitle extends BaseMultipleItem {
    String title;

    public ItemTitle(String title) {
        super(null);
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        // Codes "1", "2" and "3" each pick a drawable. AuctionActivityService passes "1" before
        // sign-up rows and "2" before rush rows. Any other code leaves the recycled image
        // unchanged, and a null title throws NullPointerException in the string switch.
        switch (title){
            case "1":
                helper.setImageResource(R.id.tv_title, R.drawable.app_home_2);
                break;
            case "2":
                helper.setImageResource(R.id.tv_title, R.drawable.app_home_1);
                break;
            case "3":
                helper.setImageResource(R.id.tv_title, R.drawable.app_home_3);
                break;
        }
    }
}

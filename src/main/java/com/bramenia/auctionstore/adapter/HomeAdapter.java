/*
 * Multi-type home list built on BaseMultiItemQuickAdapter. The constructor maps each type constant
 * to a row layout, and the library picks the layout from each item's type value. convert then
 * hands the holder to the item's own bindData, so the items, not the adapter, fill their views.
 */
package com.bramenia.auctionstore.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.model.BaseMultipleItem;

import java.util.ArrayList;

public class HomeAdapter extends BaseMultiItemQuickAdapter<BaseMultipleItem, BaseViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_APPLY_ACTIVITY = 2;
    public static final int TYPE_RUSH_ACTIVITY = 3;
    public static final int TYPE_AUCTION_GOODS = 4;
    public static final int TYPE_TIME_BAR = 5;
    public static final int TYPE_CLASSIFY = 6;

    public HomeAdapter() {
        super(new ArrayList<>());
        addItemType(TYPE_TITLE, R.layout.layout_item_title);
        // TYPE_CLASSIFY has the same value and layout as SubClassifyAdapter.TYPE_TITLE.
        addItemType(TYPE_CLASSIFY, R.layout.layout_item_sub_classify);
        addItemType(TYPE_APPLY_ACTIVITY, R.layout.layout_item_apply_activity);
        addItemType(TYPE_RUSH_ACTIVITY, R.layout.layout_item_rush_activity);
        addItemType(TYPE_AUCTION_GOODS, R.layout.layout_item_auction_activity);
        addItemType(TYPE_TIME_BAR, R.layout.layout_item_time_bar);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseMultipleItem item) {
        item.bindData(baseViewHolder);
    }
}

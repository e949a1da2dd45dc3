/*
 * Single-type variant of the home adapter: only type 6 is registered, with the sub-category
 * layout, and each item binds itself through bindData. No layout is registered here for any other
 * type.
 */
package com.bramenia.auctionstore.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.model.BaseMultipleItem;

import java.util.ArrayList;

public class SubClassifyAdapter extends BaseMultiItemQuickAdapter<BaseMultipleItem, BaseViewHolder> {
    public static final int TYPE_TITLE = 6;

    public SubClassifyAdapter() {
        super(new ArrayList<>());
        addItemType(TYPE_TITLE, R.layout.layout_item_sub_classify);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseMultipleItem item) {
        item.bindData(baseViewHolder);
    }
}

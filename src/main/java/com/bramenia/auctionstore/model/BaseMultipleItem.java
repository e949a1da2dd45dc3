/*
 * Base for every row type in the multi-type list. It holds the row's JSON payload, leaves
 * getItemType and bindData to subclasses, and defaults to one grid span.
 */
package com.bramenia.auctionstore.model;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

abstract public class BaseMultipleItem implements MultiItemEntity {
    /**
     * Subclasses read this field directly. Title rows and time-bar rows pass null, so getData
     * returns null for them.
     */
    JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public BaseMultipleItem(JSONObject data) {
        this.data = data;
    }

    abstract public void bindData(BaseViewHolder helper);

    public int getSpanSize() {
        return 1;
    }
}

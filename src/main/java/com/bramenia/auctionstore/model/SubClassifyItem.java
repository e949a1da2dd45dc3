/*
 * Fills one sub-category grid cell, using view type 6 and the base default of one span, with the
 * category icon and className. CommonService.getClassify creates these rows, grouped under their
 * parent category id.
 */
package com.bramenia.auctionstore.model;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.ImageUtil;

public class SubClassifyItem extends BaseMultipleItem {

    public SubClassifyItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        ImageView classifyIcon = helper.getView(R.id.iv_sub_classify_face);
        ImageUtil.loadImageFrom(data.getString("icon"), classifyIcon);
        helper.setText(R.id.iv_sub_classify_name, data.getString("className"));
    }
}

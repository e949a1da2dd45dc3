/*
 * Fills one regular auction cell from its JSON payload, using view type 4 and 2 grid spans. The
 * cell shows the name, the icon, minAmount as the starting price, a struck-through market price,
 * and saleAmount as the final price.
 */
package com.bramenia.auctionstore.model;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ImageUtil;

public class AuctionActivityItem extends BaseMultipleItem {

    public AuctionActivityItem(JSONObject data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        helper.setText(R.id.tv_title, data.getString("goodName"));
        ImageView icon = helper.getView(R.id.iv_icon);
        ImageUtil.loadImageFrom(data.getString("icon"), icon);

        int marketAmount = data.getIntValue("marketAmount");
        // A missing or zero marketAmount falls back to saleAmount. For example, with no
        // marketAmount and a saleAmount of 5000, both the market price and the final price come
        // from 5000.
        if(marketAmount == 0) {
            marketAmount = data.getIntValue("saleAmount");
        }
        helper.setText(R.id.tv_amount, AmountUtil.formatYuan(data.getIntValue("minAmount")));
        TextView mAmount = helper.getView(R.id.market_amount);
        mAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The market price goes through the same formatYuan as the other two amounts, behind a
        // fixed "market price" label.
        mAmount.setText(String.format("市场价 %s", AmountUtil.formatYuan(marketAmount)));

        int saleAmount = data.getIntValue("saleAmount");
        helper.setText(R.id.tv_final_amount, AmountUtil.formatYuan(saleAmount));
    }
}

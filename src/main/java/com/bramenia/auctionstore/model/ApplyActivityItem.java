/*
 * Fills one sign-up activity row from its JSON payload: the name, a status label looked up from
 * the jpStatus code, limitAmountNew formatted as yuan, the jpIcon image, and a struck-through
 * saleAmount. The row reports view type 2 and spans 4 grid columns, which the multi-type list
 * reads through the BaseMultipleItem contract.
 */
package com.bramenia.auctionstore.model;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ImageUtil;

public class ApplyActivityItem extends BaseMultipleItem {

    public ApplyActivityItem(JSONObject data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        int saleAmount = data.getIntValue("saleAmount");
        int limitAmount = data.getIntValue("limitAmountNew");

        // The struck-through original price is shown only when saleAmount differs from
        // limitAmountNew, and cleared otherwise. Missing keys read as 0, so an entry with neither
        // key shows no original price.
        if(saleAmount != limitAmount) {
            TextView originalAmount = helper.getView(R.id.original_amount);
            // The original price is formatted with AmountUtil.format, while the current price uses
            // formatYuan.
            originalAmount.setText(AmountUtil.format(saleAmount));
            // The strike-through flag is ORed into the existing paint flags, so any flags already
            // on the paint stay set.
            originalAmount.getPaint().setFlags(originalAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.original_amount, "");
        }

        helper.setText(R.id.tv_title, data.getString("jpName"))
                .setText(R.id.apply_num, Common.AUCTION_STATUS.get(data.getString("jpStatus")))
                .setText(R.id.amount, AmountUtil.formatYuan(limitAmount));

        ImageView icon = helper.getView(R.id.iv_activity_face);
        ImageUtil.loadImageFrom(data.getString("jpIcon"), icon);
    }
}

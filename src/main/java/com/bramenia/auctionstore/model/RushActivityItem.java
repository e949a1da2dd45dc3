/*
 * Fills one flash-sale row from its JSON payload, using view type 3 and 4 spans. The row shows the
 * name, the icon, limitAmountNew as yuan, the original price when it differs, and a status line
 * built from the time left before jpEndTime and from joinNum.
 */
package com.bramenia.auctionstore.model;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.ImageUtil;

import java.util.Date;

public class RushActivityItem extends BaseMultipleItem {

    public RushActivityItem(JSONObject data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        int saleAmount = data.getIntValue("saleAmount");
        int limitAmount = data.getIntValue("limitAmountNew");
        int joinNum = data.getIntValue("joinNum");

        // As in the sign-up row, the original price is shown only when saleAmount differs from
        // limitAmountNew. Otherwise the field is blanked.
        if(saleAmount != limitAmount) {
            TextView originalAmount = helper.getView(R.id.original_amount);
            // The price is divided by 100.0 and concatenated as a double after the currency sign.
            // For example, 12990 gives "￥129.9" and 10000 gives "￥100.0".
            originalAmount.setText("￥" + saleAmount / 100.);
            originalAmount.getPaint().setFlags(originalAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.original_amount, "");
        }

        helper.setText(R.id.tv_title, data.getString("jpName"));
        long diffSeconds = DateUtil.diff(data.getString("jpEndTime"), new Date());
        // When DateUtil.diff between jpEndTime and now returns zero or less, the row shows the
        // "ended" label. Otherwise it shows "in progress".
        if (diffSeconds <= 0) {
            helper.setText(R.id.apply_num, "已结束");
        } else {
            String status = "进行中";
            // A joinNum above 0 appends the number of people who completed the purchase. For
            // example, 3 appends a phrase containing 3. A missing joinNum reads as 0, so only "in
            // progress" shows.
            if (joinNum > 0) {
                status += "，已有" + joinNum + "人完成抢购";
            }
            helper.setText(R.id.apply_num, status);
        }
        helper.setText(R.id.amount, AmountUtil.formatYuan(limitAmount));

        ImageView icon = helper.getView(R.id.iv_activity_face);
        ImageUtil.loadImageFrom(data.getString("jpIcon"), icon);
    }
}

/*
 * Shows the bid history of one auction. Its owner supplies the bids through initUserList and sets
 * roomStatus. An active bid (isOver 0) is drawn in the primary color and marked as leading, or as
 * the deal once the room is CLOSE. An outbid entry is grey and shows the red packet it earned in
 * place of its time.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ArrayUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.DateUtil;

public class AuctionDetailJoinUserListFragment extends BaseListFragment {

    /**
     * Read while rows are bound, so it has to be set before initUserList for "CLOSE" to show the
     * deal label.
     */
    public String roomStatus;

    @Override
    protected int[] getBindItemIds() {
        return new int[]{ R.id.tv_user, R.id.tv_auction_amount, R.id.tv_time, R.id.tv_is_last };
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject itemData, int position) {
        TextView tv_user = (TextView) holder.viewMap.get(R.id.tv_user);
        TextView tv_auction_amount = (TextView) holder.viewMap.get(R.id.tv_auction_amount);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        StateButton tv_is_last = (StateButton) holder.viewMap.get(R.id.tv_is_last);
        String curStatus;
        int color;
        // One color is chosen and applied to both the badge and the amount, so they always match.
        if (itemData.getIntValue("isOver") == 0){
            color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            curStatus = "CLOSE".equals(roomStatus) ? "成交" : "领先";
        }
        else{
            curStatus = "出局";
            color = ContextCompat.getColor(getContext(), R.color.gray);
        }

        tv_is_last.setNormalStrokeColor(color);
        tv_is_last.setNormalTextColor(color);
        tv_is_last.setText(curStatus);
        tv_auction_amount.setTextColor(color);
        tv_auction_amount.setText(AmountUtil.format(itemData.getIntValue("curAmount")));
        // The current user's own bid shows as "您自己"; other bids show the bidder's mobile.
        tv_user.setText(CommonUtil.isSelfLastAuction(itemData) ? "您自己" : itemData.getString("curPersonMobile"));
        // Active bids show the time relative to now. Outbid entries show amountSuperior, formatted
        // by AmountUtil.f2y, as the red packet received.
        if (itemData.getIntValue("isOver") == 0){
            tv_time.setText(DateUtil.fromNow(itemData.getString("createTime")));
        }
        else {
            tv_time.setText("获得" + AmountUtil.f2y(itemData.getIntValue("amountSuperior")) + "红包");
        }
    }

    @Override
    protected void onItemClick(int position, JSONObject itemData, View v) {

    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void initUserList(JSONArray ja){
        // Replaces all rows with the given array; no paging is involved.
        adapter.setDataSource(ArrayUtil.arrayToList(ja));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_auction_in_detail;
    }

    @Override
    protected boolean isShowNoDataLayout() {
        return false;
    }
}

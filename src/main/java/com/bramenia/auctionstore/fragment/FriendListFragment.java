/*
 * Pages the user's friend list from getFriendList into rows that show the mobile number, the level
 * label looked up in Common.LEVEL, and the last login time made relative to now by
 * DateUtil.fromNow. Rows have no click action, and load-more runs the base step and then initData
 * again.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.DateUtil;

public class FriendListFragment extends BaseListFragment {
    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_friends;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.tv_last_time, R.id.tv_number, R.id.tv_level};
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject item, int position) {
        TextView tv_number = (TextView) holder.viewMap.get(R.id.tv_number);
        TextView tv_level = (TextView) holder.viewMap.get(R.id.tv_level);
        TextView tv_last_time = (TextView) holder.viewMap.get(R.id.tv_last_time);
        tv_number.setText(item.getString("userMobile"));
        tv_level.setText(Common.LEVEL.get(item.getString("userLevel")));
        tv_last_time.setText(DateUtil.fromNow(item.getString("loginTime")));
    }

    @Override
    protected void onItemClick(int position, JSONObject jsonObject, View view) {

    }

    @Override
    protected void initData() {
        super.initData();
        // Each page request takes the base class's current pagination, and its result is merged by
        // loadMoreDidComplete.
        CommonService.build(result -> loadMoreDidComplete(result)).getFriendList(getPagination());
    }
}

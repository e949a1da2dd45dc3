/*
 * Shows the users who signed up for one auction, as a mobile number and a relative time. It
 * fetches nothing itself: its owner calls initUsers with a JSONArray, which replaces the list's
 * data. Row taps do nothing, and the no-data layout is turned off.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.utils.ArrayUtil;
import com.bramenia.auctionstore.utils.DateUtil;

public class ApplyDetailJoinUserListFragment extends BaseListFragment {
    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.tv_name, R.id.tv_time};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject itemData, int position) {
        TextView tv_name = (TextView) holder.viewMap.get(R.id.tv_name);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        tv_name.setText(itemData.getString("curPersonMobile"));
        // createTime is shown relative to now through DateUtil.fromNow.
        tv_time.setText(DateUtil.fromNow(itemData.getString("createTime")));
    }

    @Override
    protected void onItemClick(int position, JSONObject itemData, View v) {

    }

    public void initUsers(JSONArray ja){
        // Replaces the current rows instead of appending to them, so each call shows only the
        // array it is given.
        adapter.setDataSource(ArrayUtil.arrayToList(ja));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_apply_in_detail;
    }

    @Override
    protected boolean isShowNoDataLayout() {
        return false;
    }
}

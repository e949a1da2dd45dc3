/*
 * Lists the user's auction bid records page by page. initData sends the current pagination to
 * getAuctionRecords and passes the result to loadMoreDidComplete; load-more runs the base step
 * first and then initData again. Each row shows an image, name, mapped status, amount and date,
 * and tapping a row opens the auctioned good.
 */
package com.bramenia.auctionstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.ImageUtil;

public class AuctionRecordListFragment extends BaseListFragment {
    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_auction;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.tv_name, R.id.tv_time, R.id.tv_amount, R.id.tv_status, R.id.iv_image};
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject item, int position) {
        TextView tv_name = (TextView) holder.viewMap.get(R.id.tv_name);
        TextView tv_time = (TextView) holder.viewMap.get(R.id.tv_time);
        TextView tv_amount = (TextView) holder.viewMap.get(R.id.tv_amount);
        TextView tv_status = (TextView) holder.viewMap.get(R.id.tv_status);
        ImageView iv_image = (ImageView) holder.viewMap.get(R.id.iv_image);

        ImageUtil.loadImageFrom(item.getString("icon"), iv_image);

        tv_name.setText(item.getString("goodName"));
        tv_status.setText("状态 " + Common.AUCTION_STATUS.get(item.getString("jpStatus")));

        // curAmount is held in cents, and dividing by 100.0 forces floating-point division. For
        // example, 12345 shows as 123.45, and 5000 shows as 50.0 because it is plain
        // double-to-string output.
        double amount = item.getIntValue("curAmount") / 100.0;
        tv_amount.setText(amount + "");

        tv_time.setText("日期 " + item.getString("createTime"));
    }

    @Override
    protected void onItemClick(int position, JSONObject jsonObject, View view) {
        Bundle bundle = new Bundle();
        // The screen is opened by saleGoodId, the good's id, not by the record's own id.
        bundle.putString("id", jsonObject.getString("saleGoodId"));
        startActivity(AuctionActivity.class, bundle);
    }

    @Override
    protected void initData() {
        super.initData();
        CommonService.build(result -> loadMoreDidComplete(result))
                .getAuctionRecords(getPagination());
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }
}

/*
 * Shows the goods the user follows, paged through getFocusedList, with a status icon and a cancel
 * button on each row. Tapping a row opens a detail screen chosen first by jpType and then by
 * jpStatus. The cancel button calls cancelFocus with the row's saleGoodId. Its callback shows a
 * toast, resets pageIndex to 1 and reloads, so the list is rebuilt from the first page without the
 * removed good.
 */
package com.bramenia.auctionstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.utils.ToastUtil;

public class FocusList extends BaseListFragment {
    @Override
    protected int getItemLayoutId() {
        return R.layout.fragment_focus_list;
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.status_icon, R.id.status, R.id.name, R.id.cancel_button};
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        initData();
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject item, int position) {
        ImageView status_icon = (ImageView) holder.viewMap.get(R.id.status_icon);
        TextView name = (TextView) holder.viewMap.get(R.id.name);
        TextView status = (TextView) holder.viewMap.get(R.id.status);
        Button cancel_button = (Button) holder.viewMap.get(R.id.cancel_button);
        name.setText(item.getString("goodName"));
        status.setText(Common.AUCTION_STATUS.get(item.getString("jpStatus")));
        // 根据 jpStatus 区分图标
        String jpStatus = item.getString("jpStatus");
        // The constant-first equals comparisons tolerate a null jpStatus. INIT and SIGN_END share
        // focus_3, SIGN uses focus_2, START uses focus_1, and any other value or null uses
        // focus_4.
        if ("INIT".equals(jpStatus)) {
            status_icon.setImageResource(R.drawable.focus_3);
        } else if ("SIGN".equals(jpStatus)) {
            status_icon.setImageResource(R.drawable.focus_2);
        } else if ("SIGN_END".equals(jpStatus)) {
            status_icon.setImageResource(R.drawable.focus_3);
        } else if ("START".equals(jpStatus)) {
            status_icon.setImageResource(R.drawable.focus_1);
        } else {
            status_icon.setImageResource(R.drawable.focus_4);
        }
        cancel_button.setOnClickListener(v -> AuctionActivityService.build(result -> {
            ToastUtil.show(getContext(), "已取消关注");
            // Without this reset the reload would ask for whatever page was last loaded instead of
            // rebuilding from the start.
            pageIndex = 1;
            initData();
        }).cancelFocus(item.getString("saleGoodId")));
    }

    @Override
    protected void onItemClick(int position, JSONObject jsonObject, View view) {
        String jpStatus = jsonObject.getString("jpStatus");
        String jpType = jsonObject.getString("jpType");
        Bundle bundle = new Bundle();
        bundle.putString("id", jsonObject.getString("saleGoodId"));
        // "QG_ACTIVITY" goes to the rush screen and "JP_NORMAL" to the auction screen. For other
        // types, INIT, SIGN and SIGN_END open the apply detail and every other status opens the
        // auction screen.
        if ("QG_ACTIVITY".equals(jpType)) {
            startActivity(RushDetailActivity.class, bundle);
        } else if ("JP_NORMAL".equals(jpType)) {
            startActivity(AuctionActivity.class, bundle);
        } else {
            // A switch on a null String throws, so null is mapped to "" and falls through to the
            // default branch.
            switch (jpStatus == null ? "" : jpStatus) {
                case "INIT": {
                    startActivity(ApplyDetailActivity.class, bundle);
                    break;
                }
                case "SIGN": {
                    startActivity(ApplyDetailActivity.class, bundle);
                    break;
                }
                case "SIGN_END": {
                    startActivity(ApplyDetailActivity.class, bundle);
                    break;
                }
                default: {
                    startActivity(AuctionActivity.class, bundle);
                    break;
                }
            }
        }

    }

    @Override
    protected void initData() {
        super.initData();
        AuctionActivityService.build(result -> loadMoreDidComplete(result)).getFocusedList(getPagination());
    }
}

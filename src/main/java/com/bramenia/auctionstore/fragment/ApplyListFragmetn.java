/*
 * Shows the user's auction sign-up records one page at a time. initData requests the current page
 * from CommonService, and onLoadMore calls it again for the next page. Each row shows the item,
 * the sign-up fee, the time, and a status tag and button that depend on jpStatus and refundStatus.
 * Tapping a row opens the auction or the sign-up detail, except for ended auctions the user never
 * took part in.
 */
package com.bramenia.auctionstore.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ImageUtil;

public class ApplyListFragmetn extends BaseListFragment {



    @Override
    protected int[] getBindItemIds() {
        return new int[]{ R.id.tv_name, R.id.iv_create_time, R.id.tv_amount, R.id.tv_status, R.id.iv_image, R.id.iv_tag };
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject itemData, int position) {
        TextView iv_create_time = (TextView) holder.viewMap.get(R.id.iv_create_time);
        TextView tv_name = (TextView) holder.viewMap.get(R.id.tv_name);
        TextView tv_amount = (TextView) holder.viewMap.get(R.id.tv_amount);
        StateButton tv_status = (StateButton) holder.viewMap.get(R.id.tv_status);
        ImageView iv_tag = (ImageView) holder.viewMap.get(R.id.iv_tag);
        ImageView iv_image = (ImageView) holder.viewMap.get(R.id.iv_image);

        // The button reads "竞拍" only while the auction is in START; every other status shows "查看".
        if("START".equals(itemData.getString("jpStatus"))){
            tv_status.setText("竞拍");
        }else{
            tv_status.setText("查看");
        }
        String jpStatus = itemData.getString("jpStatus");
        // SIGN and SIGN_END share a tag image. Other statuses, INIT among them, do not set one
        // here.
        if("SIGN".equals(jpStatus) || "SIGN_END".equals(jpStatus)){
            iv_tag.setImageResource(R.drawable.apply_3);
        }else if("START".equals(jpStatus)){
            iv_tag.setImageResource(R.drawable.apply_1);
        }else if("END".equals(jpStatus)){
            iv_tag.setImageResource(R.drawable.apply_2);
        }
        ImageUtil.loadImageFrom(itemData.getString("jpIcon"), iv_image);
        String amountContent = "报名费  " + AmountUtil.f2y(itemData.getIntValue("signAmount"));
        String refundStatus = itemData.getString("refundStatus");
        // The colors are reset to normal before the checks, so a recycled row that was greyed out
        // for an earlier item does not stay grey.
        iv_create_time.setTextColor(Color.parseColor("#666666"));
        tv_name.setTextColor(Color.parseColor("#333333"));
        // An ended auction with refundStatus INIT counts as not taken part in: the button is
        // hidden and the row is greyed. Example: signAmount shows as "报名费  <amount>（未参与）". Any
        // other refund status adds its label from Common.REFUND_STATUS, for example HAS_REFUND
        // adds "（已退款）".
        if("END".equals(jpStatus)){
            if("INIT".equals(refundStatus)){
                amountContent += "（未参与）";
                tv_status.setVisibility(View.GONE);
                iv_create_time.setTextColor(Color.parseColor("#989898"));
                tv_name.setTextColor(Color.parseColor("#989898"));
            }else{
                tv_status.setVisibility(View.VISIBLE);
                amountContent += "（" + Common.REFUND_STATUS.get(refundStatus) + "）";
            }
        }else {
            tv_status.setVisibility(View.VISIBLE);
        }
        tv_amount.setText(amountContent);
        iv_create_time.setText("报名时间  " + itemData.getString("createTime"));
        tv_name.setText(itemData.getString("jpName"));
    }

    @Override
    protected void onItemClick(int position, JSONObject itemData, View v) {
        // This matches the greyed rows from bindItemViewData, which have no button and open
        // nothing.
        if("END".equals(itemData.getString("jpStatus")) && "INIT".equals(itemData.getString("refundStatus"))){
            return;
        }
        Log.i(TAG, itemData.toString());
        Bundle bundle = new Bundle();
        bundle.putString("id", itemData.getString("saleGoodId"));
        bundle.putString("status", itemData.getString("jpStatus"));
        String jpStatus = itemData.getString("jpStatus");
        // START and END open the auction screen, and other statuses open the apply detail. Both
        // receive saleGoodId as "id" plus jpStatus as "status", the key the screens read.
        if("START".equals(jpStatus) || "END".equals(jpStatus)){
            startActivity(AuctionActivity.class, bundle);
        }else {
            startActivity(ApplyDetailActivity.class, bundle);
        }
    }

    @Override
    protected boolean isNeedLoadMoreListener() {
        return true;
    }

    @Override
    protected void onLoadMore() {
        // super.onLoadMore runs first so the base class can move its pagination on before initData
        // reads getPagination.
        super.onLoadMore();
        initData();
    }

    @Override
    protected void initData(){
        super.initData();
        // The page comes from the base class, and every result, later pages included, goes to
        // loadMoreDidComplete.
        CommonService.build(result -> loadMoreDidComplete(result))
                .getApplyRecords(getPagination());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_personal_apply;
    }
}

/*
 * Lists the user's saved addresses. Each time the fragment starts, it fetches the list from
 * CommonService and hands the result to the base list's completion handler. A row shows name,
 * mobile and address and marks the default address. The edit icon opens AddressOperationActivity
 * with the row's JSON. Tapping a row returns that JSON to the calling activity with result code
 * 1010 and closes the activity.
 */
package com.bramenia.auctionstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.AddressOperationActivity;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.network.CommonService;

public class AddressListFragment extends BaseListFragment {
    @Override
    public void onStart() {
        super.onStart();
        // The list is fetched in onStart rather than once, so coming back from the edit screen
        // shows the changed addresses.
        initLocalData();
    }
    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.tv_name_number, R.id.tv_address, R.id.iv_edit, R.id.default_address};
    }

    private void initLocalData(){
        CommonService.build(result -> {
            // The whole list arrives in one call, and no pagination is passed.
            loadMoreDidComplete(result);
        }).getAddressList();
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject itemData, int position) {
        TextView tv_name_number = (TextView) holder.viewMap.get(R.id.tv_name_number);
        TextView tv_address = (TextView) holder.viewMap.get(R.id.tv_address);
        View iv_edit = holder.viewMap.get(R.id.iv_edit);
        View default_address = holder.viewMap.get(R.id.default_address);
        // Fields missing from the JSON come back as null and show up as the text "null".
        tv_name_number.setText(itemData.getString("name") + " " + itemData.getString("mobile"));
        tv_address.setText(itemData.getString("cityAreaname") + itemData.getString("countyAreaname") + itemData.getString("address"));
        // Both branches set the visibility, so a recycled row never keeps the default marker from
        // an earlier item.
        if(itemData.getIntValue("isDefault") == 1){
            default_address.setVisibility(View.VISIBLE);
        }else {
            default_address.setVisibility(View.GONE);
        }
        iv_edit.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The row goes to the edit screen serialized as a JSON string under the key "data".
            bundle.putString("data", itemData.toString());
            startActivity(AddressOperationActivity.class, bundle);
        });


    }

    @Override
    protected void onItemClick(int position, JSONObject itemData, View v) {
        Intent intent = new Intent();
        intent.putExtra("data", itemData.toString());
        // The caller reads the chosen address from the "data" extra when it gets result code 1010.
        getActivity().setResult(1010, intent);
        getActivity().finish();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_address;
    }
}

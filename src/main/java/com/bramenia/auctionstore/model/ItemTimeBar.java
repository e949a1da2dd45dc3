package com.bramenia.auctionstore.model;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.adapter.TimeBarAdapter;

import java.util.ArrayList;

/**
 * Full-width row (span 4, item type 5) that hosts a horizontal list of time entries.
 */
public class ItemTimeBar  extends BaseMultipleItem {
    ArrayList<JSONObject> list;
    TimeBarAdapter timeBarAdapter;

    public ItemTimeBar(ArrayList<JSONObject> list) {
        super(null);
        this.list = list;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public void bindData(BaseViewHolder helper) {
        // The nested RecyclerView gets the adapter and a horizontal layout manager on the first bind
        // and whenever the item lands in a view without it. Later binds reuse that adapter and pass
        // it this item's list again.
        RecyclerView recyclerView = helper.getView(R.id.rv_time_bar);
        if(timeBarAdapter == null || recyclerView.getAdapter() != timeBarAdapter) {
            if (timeBarAdapter == null) timeBarAdapter = new TimeBarAdapter(list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(timeBarAdapter);
        }else{
            timeBarAdapter.setDataSource(list);
        }
    }
}

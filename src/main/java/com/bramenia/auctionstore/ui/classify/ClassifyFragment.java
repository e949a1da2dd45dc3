/*
 * Shows a two-level category browser: a child list fragment holds the top categories, and a
 * three-column grid shows the subcategories of the selected one. One request loads both levels.
 * Selections arrive as EventBus messages, which this fragment also posts itself to show the first
 * category's children, and tapping a subcategory opens search results filtered by its id.
 */
package com.bramenia.auctionstore.ui.classify;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.SearchResultActivity;
import com.bramenia.auctionstore.adapter.SubClassifyAdapter;
import com.bramenia.auctionstore.base.BaseFragment;
import com.bramenia.auctionstore.fragment.TopClassifyListFragment;
import com.bramenia.auctionstore.message.ClassifyItemMessage;
import com.bramenia.auctionstore.model.BaseMultipleItem;
import com.bramenia.auctionstore.network.CommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyFragment extends BaseFragment {

    /**
     * Subcategory items keyed by top category id; null until the classify request answers.
     */
    Map<String, List<BaseMultipleItem>> classifyMap;
    SubClassifyAdapter subClassifyAdapter;
    TopClassifyListFragment topClassifyListFragment;

    @Override
    protected void initViews() {
        super.initViews();
        // Registered here and unregistered in onDestroy, so ClassifyItemMessage reaches this
        // fragment between those two calls.
        EventBus.getDefault().register(this);
        RecyclerView rvSubClassify = getView().findViewById(R.id.rv_sub_classify);
        rvSubClassify.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        subClassifyAdapter = new SubClassifyAdapter();
        subClassifyAdapter.setOnItemClickListener((adapter, view, position) -> {
            BaseMultipleItem item = (BaseMultipleItem) adapter.getData().get(position);
            onSubClick(item.getData().getString("id"));
        });
        rvSubClassify.setAdapter(subClassifyAdapter);
        rvSubClassify.setLayoutManager(gridLayoutManager);

        // Every item takes one span, so the grid always shows three subcategories per row.
        subClassifyAdapter.setGridSpanSizeLookup((gridLayoutManager1, viewType, position) -> 1);
        // Found in the layout here; the initData callback relies on this lookup having succeeded.
        topClassifyListFragment = (TopClassifyListFragment) getChildFragmentManager().findFragmentById(R.id.top_classify_list);
    }

    @Override
    protected void initData() {
        super.initData();
        CommonService.getClassify((topDataSource, classifyMap) -> {
            this.classifyMap = classifyMap;
            topClassifyListFragment.setDataSource(topDataSource);
            // Posting the first top category's id runs onTopClassifyClick on the main thread, so
            // the grid opens filled with that category's subcategories without a tap.
            EventBus.getDefault().post(ClassifyItemMessage.build(((JSONObject) topDataSource.get(0)).getString("id")));
        });
    }

    public void onSubClick(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("classifyId", id);
        startActivity(SearchResultActivity.class, bundle);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopClassifyClick(ClassifyItemMessage message) {
        // A selection that arrives before the data has loaded is ignored.
        if (classifyMap == null) return;
        List<BaseMultipleItem> items = classifyMap.get(message.getId());
        if (items != null) {
            subClassifyAdapter.replaceData(classifyMap.get(message.getId()));
        } else {
            Log.i(TAG, "" + classifyMap.size());
            subClassifyAdapter.replaceData(new ArrayList<>());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.fragment_classify;
    }


}

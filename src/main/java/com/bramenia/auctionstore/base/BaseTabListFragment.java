/*
 * Base fragment that shows a TabLayout over a ViewPager2, with one BaseListFragment per tab, each
 * built by getListFragment from its tab's JSON object. initViews creates the adapter with this
 * fragment as both host and TabLifeCycle, and attaches a TabLayoutMediator that labels tabs
 * through getTitle. Tab data arrives later through setDataSource. A PagerChangeCallback is
 * registered on the pager in onStart and removed in onStop.
 */
package com.bramenia.auctionstore.base;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.factory.PagerChangeCallback;

import java.util.ArrayList;

public abstract class BaseTabListFragment extends BaseFragment implements BaseTabListAdapter.TabLifeCycle {
    protected TabLayout tabLayout;
    protected ViewPager2 viewPager;

    PagerChangeCallback pagerChangeCallback;

    @Override
    public BaseListFragment onCreateListFragment(int position, JSONObject jsonObject) {
        return getListFragment(position, jsonObject);
    }

    protected abstract BaseListFragment getListFragment (int position, JSONObject jsonObject);

    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_tab_list;
    }

    protected BaseTabListAdapter adapter;
    @Override
    protected void initViews() {
        super.initViews();
        tabLayout =findViewById(R.id.table_layout);
        viewPager = findViewById(R.id.view_pager2);
        // The fragment is passed as host so the pages are managed as its child fragments.
        adapter = new BaseTabListAdapter(this, this);
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Titles come from each tab's "title" key. getString gives null if that key is
            // missing.
            tab.setText(getTitle(position));
        }).attach();
    }

    protected void setDataSource (ArrayList<JSONObject> data) {
        adapter.setDataSource(data);
    }


    @Override
    public void onStop() {
        super.onStop();
        viewPager.unregisterOnPageChangeCallback(pagerChangeCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is created once and reused, so the instance removed in onStop is the same
        // one that was registered.
        if (pagerChangeCallback == null) {
            pagerChangeCallback = new PagerChangeCallback();
        }
        viewPager.registerOnPageChangeCallback(pagerChangeCallback);
    }

    protected String getTitle (int position) {
        return  adapter.getData(position).getString("title");
    }
}

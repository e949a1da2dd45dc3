/*
 * Reuses HomeFragment's product list to show search results. The classify request, local data,
 * banner, header, title bar and pull-to-refresh are all switched off. reloadDataWithParams
 * restarts the list at page 1 with new keyword and category filters.
 */
package com.bramenia.auctionstore.fragment;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.ui.home.HomeFragment;
import com.bramenia.auctionstore.utils.CommonUtil;

public class SearchResultFragment extends HomeFragment {

    @Override
    protected void getClassify() {
        // No classify request is made; the fetch is reported as finished straight away.
        onFetchComplete(0);
    }

    @Override
    protected boolean isShowPullToRefresh() {
        return false;
    }

    @Override
    protected void initLocalData() {

    }

    @Override
    protected void initBannerData() {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    public void reloadDataWithParams(String keywords, String classId) {
        // Paging restarts at 1 and the old rows are cleared before refreshData, so results from an
        // earlier search are never mixed with the new ones.
        pageIndex = 1;
        JSONObject params = new JSONObject();
        // A filter is left out whenever CommonUtil.isEmptyString accepts it. If both arguments are
        // left out, the params object is empty.
        if (!CommonUtil.isEmptyString(keywords)) {
            params.put("keyword", keywords);
        }
        if (!CommonUtil.isEmptyString(classId)) {
            params.put("classId", classId);
        }
        searchParams = params;
        dataSource.clear();
        refreshData();
    }
}

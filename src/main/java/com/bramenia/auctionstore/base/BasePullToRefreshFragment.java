/*
 * Adds pull-to-refresh to the paged list by using a layout that wraps it in a PtrFrameLayout and
 * making this fragment the frame's handler. A pull resets pageIndex to 1, so the next
 * loadMoreDidComplete replaces the rows instead of appending, and that completion also closes the
 * refresh header.
 */
package com.bramenia.auctionstore.base;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public abstract class BasePullToRefreshFragment extends BaseListFragment implements PtrHandler {
    protected PtrFrameLayout frameLayout;

    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_list_pull;
    }

    @Override
    protected void initViews() {
        super.initViews();
        frameLayout = findViewById(R.id.store_house_ptr_frame);
        MaterialHeader header = new MaterialHeader(getContext());
        frameLayout.addPtrUIHandler(header);
        frameLayout.setHeaderView(header);
        frameLayout.setPullToRefresh(false);
        frameLayout.setPtrHandler(this);
        frameLayout.disableWhenHorizontalMove(true);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Nothing is fetched here. An override has to start the reload after resetting the page.
        pageIndex = 1;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
           return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void loadMoreDidComplete(JSONObject data) {
        super.loadMoreDidComplete(data);
        finnishPullToRefresh();
    }

    /**
     * It acts only while a refresh is running, so an ordinary load-more completion leaves the
     * frame alone.
     */
    public void finnishPullToRefresh () {
        if (frameLayout != null && frameLayout.isRefreshing()) {
            frameLayout.refreshComplete();
           }
    }
}

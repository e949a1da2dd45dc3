/*
 * Base fragment for lists with several item types backed by a BaseMultiItemQuickAdapter, with
 * optional pull-to-refresh and paging on scroll. Subclasses supply the RecyclerView through
 * getScrollView and the adapter through getAdapter. Both return null by default while
 * isNeedLoadMoreListener is true by default, so a subclass must override getScrollView or turn
 * load-more off before initViews runs. onScrollChange advances pageIndex and calls onLoadMore. The
 * subclass returns parsed items and the total to loadMoreDidComplete, which updates dataSource and
 * pushes it to the adapter.
 */
package com.bramenia.auctionstore.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.model.BaseMultipleItem;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePullToRefreshMultipleItems extends BaseFragment implements PtrHandler, View.OnScrollChangeListener {
    protected PtrFrameLayout frameLayout;

    @Override
    protected void initViews() {
        super.initViews();
        // The frame is looked up only when pull-to-refresh is enabled. Otherwise frameLayout stays
        // null, and loadMoreDidComplete checks for that.
        if (isShowPullToRefresh()) {
        frameLayout = findViewById(R.id.store_house_ptr_frame);
        MaterialHeader header = new MaterialHeader(getContext());
        frameLayout.addPtrUIHandler(header);
        frameLayout.setHeaderView(header);
        frameLayout.setPullToRefresh(false);
        frameLayout.setPtrHandler(this);
        frameLayout.disableWhenHorizontalMove(true);
        }
        if (isNeedLoadMoreListener())
            getScrollView().setOnScrollChangeListener(this);
    }


    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_list_pull;
    }

    protected boolean isShowPullToRefresh() {
        return true;
    }

    protected RecyclerView getScrollView () {
        return null;
    };

    protected boolean isNeedLoadMoreListener() {
        return true;
    }


    /**
     * The list is cleared at once, but the adapter only sees the change at the next
     * loadMoreDidComplete.
     */
    public void onRefreshBegin(PtrFrameLayout frame) {
        pageIndex = 1;
        dataSource.clear();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    protected int pageIndex = 1;
    protected int size = 30;
    protected int total = 0;
    protected boolean loading = false;


    protected BaseMultiItemQuickAdapter getAdapter() {return null ;}

    protected List<BaseMultipleItem> dataSource = new ArrayList<>();

    public JSONObject getPagination () {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", pageIndex);
        jsonObject.put("limit", size);
        return jsonObject;
    }


    public JSONObject mergePagination (JSONObject jsonObject) {
        JSONObject rs = getPagination();
        rs.putAll(jsonObject);
        return  rs;
    }

    /**
     * On page 1 dataSource becomes the caller's own list object, so later pages are appended into
     * that list.
     */
    public void loadMoreDidComplete (List<BaseMultipleItem> items, int total) {
        if (frameLayout != null && frameLayout.isRefreshing()) {
            frameLayout.refreshComplete();
        }
        loading = false;
        this.total = total;
        if (pageIndex > 1) {
            dataSource.addAll(items);
        } else {
            dataSource = items;
        }
        // The whole accumulated list is handed to the adapter each time, not just the new page.
        getAdapter().replaceData(dataSource);
    }

    protected void onLoadMore () {}

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Load the next page once the list can no longer scroll down
        if (!getScrollView().canScrollVertically(1)) {
           // With size 30 and total 30, 30 < 30 is false, so a second page is never requested.
           if (size * pageIndex < total && (!loading)) {
                pageIndex++;
                loading = true;
                onLoadMore();
            }
        }
    }
}

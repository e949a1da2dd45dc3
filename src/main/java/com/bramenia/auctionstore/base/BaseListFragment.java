/*
 * Shows a paged list of JSON items in a RecyclerView through the shared BaseListAdapter, with
 * subclasses supplying the item layout, the ids of the views to bind, the binding itself and click
 * handling. initViews wires the list, the adapter and, when a subclass opts in, a scroll listener.
 * Paging state is shared across the methods. onScrollChange advances pageIndex, sets loading and
 * calls onLoadMore. The subclass builds its request with getPagination or mergePagination and
 * passes the response to loadMoreDidComplete, which replaces or appends the rows and clears
 * loading.
 */
package com.bramenia.auctionstore.base;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.ArrayUtil;

public abstract class BaseListFragment extends BaseFragment implements  View.OnScrollChangeListener, BaseListAdapter.ListLifeCycle, BaseListAdapter.OnClickItemListener {
    protected RecyclerView rv;
    protected BaseListAdapter adapter;

    /**
     * One-based page number. Page 1 replaces the adapter's rows in loadMoreDidComplete, and any
     * higher page appends to them.
     */
    protected int pageIndex = 1;
    protected int size = 30;
    /**
     * Holds the server's totalCount. It stays 0 until the first response arrives, so scrolling
     * cannot request a second page before then.
     */
    protected int total = 0;


    public JSONObject getPagination () {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", pageIndex);
        jsonObject.put("limit", size);
        return jsonObject;
    }


    /**
     * The pagination keys are written first and the caller's map is merged over them, so a caller
     * "page" or "limit" wins. For example, {"page":3} with pageIndex 1 yields page 3.
     */
    public JSONObject mergePagination (JSONObject jsonObject) {
        JSONObject rs = getPagination();
        rs.putAll(jsonObject);
        return  rs;
    }

    /**
     * Set when onScrollChange requests a page and cleared in loadMoreDidComplete. The
     * bottom-of-list check fires on every scroll event, and this flag stops duplicate requests
     * while one is pending.
     */
    protected boolean loading = false;

    LinearLayout noDataLayout;

    @Override
    protected void initViews() {
        super.initViews();
        rv = findViewById(R.id.common_list);
        noDataLayout = findViewById(R.id.common_no_data);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(getOrientation());
        adapter = new BaseListAdapter(this);
        adapter.setOnListItemClickListener(this);
        // isNeedLoadMoreListener returns false by default, so paging on scroll is off unless a
        // subclass overrides it.
        if (isNeedLoadMoreListener())
            rv.setOnScrollChangeListener(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_list;
    }

    protected int getOrientation() {
        return LinearLayoutManager.VERTICAL;
    }

    @Override
    public int getItemLayout() {
        return getItemLayoutId();
    }

    protected abstract int getItemLayoutId();

    @Override
    public int[] getBindItemViewId() {
        return getBindItemIds();
    }

    protected abstract int[] getBindItemIds();

    @Override
    public void onBindItemView(BaseListAdapter.MyViewHolder viewHolder, JSONObject jsonObject, int position) {
        bindItemViewData(viewHolder, jsonObject, position);
    }

    protected abstract void bindItemViewData (BaseListAdapter.MyViewHolder viewHolder, JSONObject jsonObject, int position);

    @Override
    public void onClick(int position, JSONObject view, View target) {
        onItemClick(position, view, target);
    }

    protected abstract void onItemClick(int position, JSONObject view, View target);

    @Override
    public void dataDidSet(boolean hasData) {
        // The empty-state view is toggled only when the layout has one and isShowNoDataLayout
        // allows it.
        if (noDataLayout == null) {
            return;
        }
        if (! isShowNoDataLayout()) {
            return;
        }
        if (hasData) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }


    protected boolean isShowNoDataLayout() {
        return true;
    }

    /**
     * Expects "totalCount" and "list" keys. getIntValue gives 0 when "totalCount" is absent, which
     * disables further paging.
     */
    public void loadMoreDidComplete (JSONObject data) {
        total = data.getIntValue("totalCount");
         JSONArray array = data.getJSONArray("list");
       loading = false;
        if (pageIndex > 1) {
            adapter.addDataSource(ArrayUtil.arrayToList(array));
        } else {
            adapter.setDataSource(ArrayUtil.arrayToList(array));
        }
    }

    protected boolean isNeedLoadMoreListener () {
        return false;
    }

    protected void onLoadMore () {}

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Load the next page once the list can no longer scroll down
        if (!rv.canScrollVertically(1)) {
            Log.i(TAG, "scroll");
            // With size 30 and total 75: at page 2, 60 < 75, so page 3 is requested. At page 3, 90
            // ≥ 75, so loading stops.
            if (size * pageIndex < total && (!loading)) {
                pageIndex++;
                loading = true;
                onLoadMore();
            }
        }
    }

    protected boolean isNeedPullRefresh () {
        return false;
    }
}

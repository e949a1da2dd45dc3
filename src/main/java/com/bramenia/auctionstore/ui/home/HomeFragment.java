/*
 * Runs the home screen: a banner header, then category entries, two activity lists, a time-slot
 * bar and a paged auction list, all in one four-column grid. A refresh starts four requests, and
 * the time-bar answer starts the auction request; fetchCount counts the five answers before
 * onFetchComplete hands the merged list to the base class. Load-more and time-slot taps fetch only
 * auctions by setting fetchCount to 4 first. Scrolling tints the title bar, and EventBus messages
 * arrive between onResume and onPause.
 */
package com.bramenia.auctionstore.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hacknife.carouselbanner.CarouselBanner;
import com.hacknife.carouselbanner.interfaces.OnCarouselItemClickListener;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;
import com.bramenia.auctionstore.activity.SearchResultActivity;
import com.bramenia.auctionstore.activity.WebviewActivity;
import com.bramenia.auctionstore.adapter.HomeAdapter;
import com.bramenia.auctionstore.base.BasePullToRefreshMultipleItems;
import com.bramenia.auctionstore.message.AuctionItemMessage;
import com.bramenia.auctionstore.message.TimeItemMessage;
import com.bramenia.auctionstore.model.ApplyActivityItem;
import com.bramenia.auctionstore.model.AuctionActivityItem;
import com.bramenia.auctionstore.model.BaseMultipleItem;
import com.bramenia.auctionstore.model.ItemTimeBar;
import com.bramenia.auctionstore.model.RushActivityItem;
import com.bramenia.auctionstore.model.SubClassifyItem;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.network.HttpUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BasePullToRefreshMultipleItems implements OnCarouselItemClickListener {

    /**
     * Kept so onItemClick can look up the tapped banner entry by position.
     */
    JSONArray bannerData;
    CarouselBanner carouselBanner;
    protected RecyclerView recyclerView;
    LinearLayout titleBar;

    ColorEvaluateListener colorEvaluateListener;

    protected GridLayoutManager gridLayoutManager;
    protected HomeAdapter adapter;

    @Override
    protected RecyclerView getScrollView() {
        return recyclerView;
    }

    protected View getHeaderView() {
        // Inflated against the list's parent without being attached; the adapter adds it as a
        // header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, (ViewGroup) recyclerView.getParent(), false);
        carouselBanner = headerView.findViewById(R.id.cb_home);
        carouselBanner.setOnCarouselItemClickListener(this);
        return headerView;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        super.onRefreshBegin(frame);
        // A pull reloads the banner as well as the list, since initData does both.
        initData();
    }

    @Override
    protected void initViews() {
        // Set before super.initViews(), so getScrollView() already returns the list if the base
        // setup asks for it.
        recyclerView = getView().findViewById(R.id.common_list);
        super.initViews();
        initLocalView();
    }

    protected void initLocalView() {
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new HomeAdapter();
        // The callback reads titleBar only when the list scrolls; titleBar is assigned further
        // down, before this listener is attached.
        colorEvaluateListener = new ColorEvaluateListener(color -> {
            titleBar.setBackgroundColor(color);
        });
        recyclerView.setAdapter(adapter);
        // Each item sets its own width out of four columns: a span of 1 puts four items on a row,
        // a span of 4 fills the row.
        adapter.setGridSpanSizeLookup((gridLayoutManager, viewType, i) -> adapter.getItem(i).getSpanSize());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // 拍卖活动 报名活动 抢购活动 子分类入口
            BaseMultipleItem item = (BaseMultipleItem) adapter1.getData().get(position);
            // Stays null for anything but the three activity item types, which sends the tap to
            // the category branch below or to nothing.
            AuctionItemMessage message = null;
            Log.i(TAG,"ITM CLICK");
            if (item instanceof AuctionActivityItem) { // 拍卖活动
                // The third argument is the type code jumpDetailWithItemClicked reads: "3" for
                // auction, "1" for apply, "2" for rush items.
                message = AuctionItemMessage.build(item.getData().getString("id"), item.getData().getString("jpStatus"), "3");
            } else if (item instanceof ApplyActivityItem) { // 报名活动
                message = AuctionItemMessage.build(item.getData().getString("id"), item.getData().getString("jpStatus"), "1");
            } else if (item instanceof RushActivityItem) { // 抢购活动
                message = AuctionItemMessage.build(item.getData().getString("id"),item.getData().getString("jpStatus"),"2");
            }
            if (message != null) {
                jumpDetailWithItemClicked(message);
            } else if (item instanceof SubClassifyItem) {
                Bundle bundle = new Bundle();
                bundle.putString("classifyId",item.getData().getString("id"));
                startActivity(SearchResultActivity.class,bundle);
            }
        });
        View headerView = getHeaderView();
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }

        titleBar = findViewById(R.id.title_bar);
        // When showTitleBar() is false the bar is hidden and no scroll listener is attached, so
        // the tint callback never runs.
        if (showTitleBar()) {
            View view = findViewById(R.id.action_bar_search);
            view.setOnClickListener(v -> {
                startActivity(SearchResultActivity.class);
            });
            findViewById(R.id.btn_share).setOnClickListener(v -> {
                ShareUtil.shareApp();
            });
            recyclerView.removeOnScrollListener(colorEvaluateListener);
            recyclerView.addOnScrollListener(colorEvaluateListener);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }



    /**
     * Sections refilled by their own callbacks; a full round joins them in this order: categories,
     * apply activities, rush activities, time bar, auctions.
     */
    private List<BaseMultipleItem> classifys = new ArrayList<>();
    private List<BaseMultipleItem> applys = new ArrayList<>();
    private List<BaseMultipleItem> rush = new ArrayList<>();
    /**
     * Null when no time slot is left to show, and then left out of the merged list.
     */
    private BaseMultipleItem times = null;
    private List<BaseMultipleItem> auctions = new ArrayList<>();

    /**
     * Counts answers in the current round; reaching exactly 5 triggers the merge, and callers
     * preset it to 4 when only auctions will answer.
     */
    private int fetchCount = 0;
    // the total of the auctions callback, whichever of the five callbacks comes last
    private int auctionsTotal = 0;
    /**
     * Blocks a new refresh or load-more while a round runs; cleared when the count reaches five
     * and in onPause.
     */
    private boolean isLoading = false;

    protected void initLocalData() {
        refreshData();
    }

    /**
     * Only the first classify answer goes to the adapter at once, so categories appear before the
     * other requests return.
     */
    private boolean isFirstEntryApp = true;

    // a full refresh finishes after five callbacks: classify, two activity lists, time bars and auctions
    protected synchronized void onFetchComplete(int total) {
        // Synchronized, so each callback's increment and the check below run as one step.
        fetchCount++;
        if (fetchCount == 5) {
            isLoading = false;
            // A full round rebuilds the list from the section fields; a load-more round passes
            // only the new auction page. After a time-slot tap, the categories, activities and
            // time bar from the last refresh are reused and only the auctions are new.
            if (isInitFetch) {
                initSourceData.clear();
                initSourceData.addAll(classifys);
                initSourceData.addAll(applys);
                initSourceData.addAll(rush);
                if (times != null) {
                    initSourceData.add(times);
                }
                if (auctions != null) {
                    initSourceData.addAll(auctions);
                }
                loadMoreDidComplete(initSourceData, auctionsTotal);
            } else {
                loadMoreDidComplete(auctions, auctionsTotal);
            }
        }
    }

    protected void getAuctions() {
        Log.i(TAG,"getAuctions" + jpStartTime);
        // With no start time there is nothing to query. The call still counts as the auctions
        // callback, with no auctions, so the count can reach five.
        if (CommonUtil.isEmptyString(jpStartTime)) {
            auctions = new ArrayList<>();
            auctionsTotal = 0;
            onFetchComplete(0);
            return;
        }
        // Auction queries get paging from mergePagination, unlike the activity queries, and are
        // then merged with searchParams.
        JSONObject searchParams1 = new JSONObject();
        searchParams1.put("jpType", "JP_NORMAL");
        searchParams1.put("jpStartTime", jpStartTime);
        AuctionActivityService.getActivityData(CommonUtil.merge(mergePagination(searchParams1), searchParams), (items, total) -> {
            // Replaced, not appended; on load-more the base class receives this page alone.
            auctions = items;
            auctionsTotal = total;
            onFetchComplete(total);
        });
    }

    protected void getTimebars() {
        CommonService.build(jsonObject -> {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // An empty list leaves jpStartTime as refreshData set it, empty, so the auction
            // request that follows returns nothing.
            if (jsonArray.size() > 0) {
                ArrayList<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    long startDiff = DateUtil.diff(item.getString("jpStartTime"), new Date());
                    long endDiff = DateUtil.diff(item.getString("jpEndTime"), new Date());
                    String title = "";
                    // A slot with startDiff at most 0 and endDiff above 0 is titled 已开始; other
                    // slots with startDiff below 0 are dropped; every remaining slot is titled
                    // 即将开始.
                    if (startDiff <= 0 && endDiff > 0) {
                        title = "已开始";
                    } else if (startDiff < 0) {
                        continue;
                    } else {
                        title = "即将开始";
                    }
                    String time = item.getString("jpTime");
                    item.remove("jpTime");
                    // Dashes become colons, so "10-00" is shown as "10:00".
                    item.put("jpTime", time.replace("-", ":"));
                    item.put("name", title);
                    items.add(item);
                }
                if (items.size() > 0) {
                    // The first kept slot's start time drives the auction query, so the list opens
                    // on that slot.
                    jpStartTime = items.get(0).getString("jpStartTime");
                    times = new ItemTimeBar(items);
                } else {
                    jpStartTime = "";
                    times = null;
                }
            } else {
                times = null;
            }
            // Counts the time-bar answer, then starts the auction request for the fifth answer; in
            // a refresh the auction query waits until the time slot is known.
            onFetchComplete(0);
            getAuctions();
        }).getTimes(searchParams);
    }

    protected void getClassify() {
        CommonService.build(jsonObject -> {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // Cleared so a refresh does not append to the previous categories.
            classifys.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                classifys.add(new SubClassifyItem(item));
            }
            if (isFirstEntryApp) {
                getAdapter().replaceData(classifys);
                isFirstEntryApp = false;
            }
            onFetchComplete(0);
        }).getClassifyForHome();
    }

    protected void getActivitys(String jpType, int type) {
        JSONObject searchParams1 = new JSONObject();
        searchParams1.put("jpType", jpType);
        AuctionActivityService.getActivityData(CommonUtil.merge(searchParams1, searchParams), (items, total) -> {
            // Called with 2 for JP_ACTIVITY and 3 for QG_ACTIVITY; any type other than 2 fills
            // rush. No paging is added here.
            if (type == 2) {
                applys = items;
            } else {
                rush = items;
            }
            onFetchComplete(0);
        });
    }

    protected void getHomeList(int type) {
        // Starts the round at zero: these four calls answer once each, and the auction request
        // from the time-bar callback makes five.
        fetchCount = 0;
        getClassify();
        getActivitys("JP_ACTIVITY", 2);
        getActivitys("QG_ACTIVITY", 3);
        getTimebars();
    }

    protected void refreshData() {
        // Ignored while a round runs, so pulling twice does not start overlapping rounds.
        if (isLoading) return;

        pageIndex = 1;
        isLoading = true;
        isInitFetch = true;
        initSourceData.clear();
        // Cleared so a round where the time bar yields no slot skips the auction query.
        jpStartTime = "";
        getHomeList(0);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        if (isLoading) return;
        isInitFetch = false;
        // Only getAuctions will answer, so starting at 4 lets its single callback reach five.
        fetchCount = 4;
        getAuctions();
    }

    protected String jpStartTime = "";

    /**
     * Starts empty and is merged into the activity, time and auction queries.
     */
    protected JSONObject searchParams = new JSONObject();

    /**
     * Keeps isInitFetch true so the merged list is rebuilt with the new auctions in place of the
     * old, while the other sections stay from the last refresh; pending requests tagged with the
     * list path are cancelled before the new query starts.
     */
    public void reloadAuctionData(String jpStartTime) {
        pageIndex = 1;
        isInitFetch = true;
        this.jpStartTime = jpStartTime;
        dataSource.clear();
        fetchCount = 4;
        HttpUtil.cancel("shopService/api/saleGood/list");
        getAuctions();
    }

    protected boolean isInitFetch = false;

    /**
     * Reused by every full round; cleared and refilled in onFetchComplete.
     */
    protected List initSourceData = new ArrayList();

    /**
     * Returning false hides the title bar and skips the search, share and scroll-tint setup.
     */
    public boolean showTitleBar() {
        return true;
    }

    @Override
    public HomeAdapter getAdapter() {
        return adapter;
    }

    protected void initBannerData() {
        CommonService.build(jsonObject -> {
            bannerData = jsonObject.getJSONArray("list");
            // An empty answer leaves the banner uninitialised while bannerData holds the empty
            // array.
            if (bannerData.size() == 0) return;
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < bannerData.size(); i++) {
                JSONObject item = bannerData.getJSONObject(i);
                urls.add(item.getString("picture"));
            }
            carouselBanner.initBanner(urls);
        }).getAdvertList();
    }

    @Override
    public void onItemClick(int position, String url) {
        // The position indexes bannerData in the same order the urls were handed to the banner.
        JSONObject item = bannerData.getJSONObject(position);
        if(item == null)return;
        String type = item.getString("messageSubType");
        // Banner types other than TXT and HUO_DONG do nothing on tap.
        if ("TXT".equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("url",item.getString("messageUri"));
            bundle.putString("title",item.getString("messageName"));
            startActivity(WebviewActivity.class,bundle);
        } else if ("HUO_DONG".equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("id",item.getString("linkId"));
            startActivity(ApplyDetailActivity.class,bundle);
        }
    }

    private void jumpDetailWithItemClicked(AuctionItemMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString("id", message.getId());
        bundle.putString("status", message.getStatus());
        Log.i(TAG, "CLICK ITEM " + message.getId());

        if ("1".equals(message.getType())) { // 报名活动
            startActivity(ApplyDetailActivity.class, bundle);
        } else if ("2".equals(message.getType())) { // 抢购活动
            startActivity(RushDetailActivity.class, bundle);
        } else if ("3".equals(message.getType())) { // 拍卖
            bundle.putString("status", message.getStatus());
            startActivity(AuctionActivity.class, bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeItemClick(TimeItemMessage message) {
        // Reaches this fragment only while it is resumed, since registration runs from onResume to
        // onPause.
        reloadAuctionData(message.getTime());
        Log.i(TAG, "CLICK TIME");
    }


    @Override
    protected int getLayoutView() {
        return R.layout.common_fragment_list_pull_home;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a round cut off by leaving the screen does not block refresh after returning.
        isLoading = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Banner and list load independently; the list goes through refreshData and its isLoading
        // guard.
        initBannerData();
        initLocalData();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


}

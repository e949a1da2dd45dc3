/*
 * Shows one auction's goods, prices and countdown, and drives the single action button through its
 * follow, bid and pay states. On each start, initLocalData fetches the activity detail. Status
 * START begins a polling loop that reloads the room every loopInterval and renders it through
 * onLoadData. Any other status goes through onLoadDataWithWaiting, which uses the start and end
 * times to choose between polling, an ended view, or a countdown to the start. The shared handler
 * carries the poll chain, and it is cleared on pause, when the start countdown ends and when the
 * room closes. The button text is itself state: onClick checks the follow label first, then uses
 * data and isGameOver to choose between paying and bidding.
 */
package com.bramenia.auctionstore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.hacknife.carouselbanner.CarouselBanner;
import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseSharedActivity;
import com.bramenia.auctionstore.fragment.AuctionDetailJoinUserListFragment;
import com.bramenia.auctionstore.fragment.ImagesFragment;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.PaymentUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

import java.util.Arrays;
import java.util.Date;

/**
 * 拍卖场
 */
public class AuctionActivity extends BaseSharedActivity {

    CarouselBanner carouselBanner;
    CountdownView countdownView;
    TextView tvStepAmount;
    TextView tvMinAmount;
    TextView tvSaleAmount;
    TextView endText;
    TextView desc;
    StateButton button;
    TextView tvAuctionDesc;
    TextView tvTitle;

    /**
     * Last JSON payload rendered, replaced on every load; onClick, doAuction and requestPayment
     * read it, so clicks before the first load do nothing.
     */
    JSONObject data;

    /**
     * Set in showCommonInfo and used by sharing; null until a payload has been shown.
     */
    String sharedGoodsId;

    String sharedGoodsName;

    ImagesFragment imagesFragment;
    AuctionDetailJoinUserListFragment listFragment;

    /**
     * Carries the self-reposting poll runnable; removeCallbacksAndMessages(null) cancels every
     * pending post at once.
     */
    Handler handler = new Handler();

    /**
     * Taken from the "id" extra and passed to every service request on this screen.
     */
    String currentJPId;
    String currentJpStatus;
    boolean isTimerRunning = false;
    boolean isGameOver = false;

    /**
     * 3 × 1000 = 3000 ms between poll requests.
     */
    long loopInterval = 3 * 1000; // 轮询刷新时间

    @Override
    protected void initViews() {
        super.initViews();

        carouselBanner = findViewById(R.id.banner);
        countdownView = findViewById(R.id.cv_time);
        tvStepAmount = findViewById(R.id.tv_step_amount);
        tvMinAmount = findViewById(R.id.tv_min_amount);
        tvSaleAmount = findViewById(R.id.tv_sale_amount);
        endText = findViewById(R.id.tv_end_text);
        desc = findViewById(R.id.tv_desc);
        button = findViewById(R.id.bt_create_order);
        tvAuctionDesc = findViewById(R.id.tv_auction_desc);
        tvTitle = findViewById(R.id.activity_title);
        listFragment = (AuctionDetailJoinUserListFragment) getSupportFragmentManager().findFragmentById(R.id.auction_detail_join_users);
        imagesFragment =(ImagesFragment) getSupportFragmentManager().findFragmentById(R.id.acution_detail_images);

        // The launching intent must carry extras, since getString is called on the bundle
        // directly.
        Bundle bundle = getIntent().getExtras();
        currentJPId = bundle.getString("id");
        currentJpStatus = bundle.getString("status");
    }

    /**
     * Runs from onStart, so each return to the foreground refetches the state and may restart
     * polling.
     */
    protected void initLocalData() {
        initWithRoomData();
    }

    public void initAuctionData() {
        AuctionActivityService.build(result -> {
            onLoadData(result);
        }).getAuctionProcessingDetail(currentJPId);
    }

    public void initActivityDetail() {
        AuctionActivityService.build(result -> {
            onLoadDataWithWaiting(result);
        }).getActivityDetailForApply(currentJPId);
    }

    /**
     * Routes on the server's jpStatus: START polls immediately, END refetches and renders through
     * the waiting path, and any other value renders this result directly.
     */
    public void initWithRoomData() {
        AuctionActivityService.build(result -> {
            String jpStatus = result.getString("jpStatus");
            if ("START".equals(jpStatus)) {
                startLoopRequest();
            } else if ("END".equals(jpStatus)) {
                initActivityDetail();
            } else {
                onLoadDataWithWaiting(result);
            }
        }).getActivityDetailForApply(currentJPId);
    }

    /**
     * Fetches once right away and then reposts itself after loopInterval, so it repeats until the
     * handler's callbacks are removed.
     */
    public void startLoopRequest() {
        initAuctionData();
        handler.postDelayed(() -> {
            startLoopRequest();
        }, loopInterval);
    }

    /**
     * Decides from the time differences; startDiff > 0 means the start is still ahead. Example:
     * startDiff 60000 and endDiff 3660000 take the last branch, which counts down 60 s and then
     * polls. startDiff -5000 with endDiff 100000 polls at once, and endDiff 0 shows the ended
     * view.
     */
    private void onLoadDataWithWaiting(JSONObject data) {
        this.data = data;
        showCommonInfo();
        long startDiff = DateUtil.diff(data.getString("jpStartTime"), new Date());
        long endDiff = DateUtil.diff(data.getString("jpEndTime"), new Date());
        if (startDiff <= 0 && endDiff > 0) {
            currentJpStatus = "START";
            startLoopRequest();
        } else if (endDiff <= 0) {
            endText.setText("活动已结束");
            button.setText("已结束");
            tvAuctionDesc.setText("您没有参与本场拍卖活动");
            button.setPressedBackgroundColor(Color.GRAY);
            button.setNormalBackgroundColor(Color.GRAY);
        } else {
            endText.setText("距开始还剩");
            countdownView.start(startDiff);
            countdownView.setOnCountdownEndListener(timerView -> {
                // Clears any pending posts before starting a new chain, so that only one poll loop
                // runs.
                handler.removeCallbacksAndMessages(null);
                currentJpStatus = "START";
                startLoopRequest();
            });
        }


        int step = data.getIntValue("jpStep");
        int minAmount = data.getIntValue("minAmount");
        tvStepAmount.setText(AmountUtil.format(step));
        tvMinAmount.setText(AmountUtil.format(minAmount));
        tvSaleAmount.setText(AmountUtil.format(this.data.getIntValue("limitAmountNew")));
        desc.setText("本场拍卖起拍价为" + AmountUtil.f2y(minAmount) + "，每次加价 " + AmountUtil.f2y(step));
        // Only before the start does the button show follow state. onClick reads this very text to
        // decide whether to send a follow request.
        if (startDiff > 0) {
            tvAuctionDesc.setText("即将开始，敬请期待！");
            button.setText(this.data.getIntValue("isFocus") == 1 ? "已关注" : "关注");
        }
    }

    /**
     * Fills the title, detail images and banner from data. jpDescription falls back to
     * description, and both hold comma-separated image lists. pictures must be non-null because it
     * is split directly.
     */
    private void showCommonInfo() {
        sharedGoodsId = data.getString("id");
        sharedGoodsName = data.getString("goodName");
        String pictures = data.getString("pictures");
        tvTitle.setText(data.getString("goodName"));

        String detail = data.getString("jpDescription");
        if (CommonUtil.isEmptyString(detail)) {
            detail = data.getString("description");
        }
        if (!CommonUtil.isEmptyString(detail)) {
            imagesFragment.initIamges(detail.split(","));
        }

        carouselBanner.initBanner(Arrays.asList(pictures.split(",")));
    }

    /**
     * Renders a polled room. jpRoom arrives as a JSON string and is parsed here; if it is missing,
     * the method returns early and leaves the previous UI and isGameOver=false.
     */
    public void onLoadData(JSONObject data) {
        isGameOver = false;
        this.data = data;
        JSONObject room = JSON.parseObject(data.getString("jpRoom"));
        if (room == null) {
            return;
        }
        String roomStatus = room.getString("roomStatus");
        listFragment.roomStatus = roomStatus;
        boolean isClosed = "CLOSE".equals(roomStatus);

        showCommonInfo();

        // Counts down to stopTime only while time remains and the room is not CLOSE; otherwise the
        // timer is zeroed and stopped.
        long diff = DateUtil.diff(room.getString("stopTime"), new Date());
        if (diff > 0 && !isClosed) {
            endText.setText("距结束还剩");
            countdownView.start(diff);
            isTimerRunning = true;
        } else {
            endText.setText("活动已结束 ");
            countdownView.updateShow(0);
            countdownView.stop();
        }
        listFragment.initUserList(data.getJSONArray("jpRecords"));

        String status = room.getString("roomStatus");
        int step = data.getIntValue("jpStep");
        int jpNumber = room.getIntValue("jpNumber");
        int limitAmount = data.getIntValue("limitAmountNew");
        int minAmount = data.getIntValue("minAmount");
        tvSaleAmount.setText(AmountUtil.format(limitAmount));
        tvMinAmount.setText(AmountUtil.format(minAmount));
        tvStepAmount.setText(AmountUtil.format(step));

        // With no bid yet (curAmount 0), the base price is minAmount.
        int amount = room.getIntValue("curAmount") == 0 ? data.getIntValue("minAmount") : room.getIntValue("curAmount");

        // Shows the word for "you" when the signed-in user holds the last bid, otherwise the
        // bidder's mobile.
        String winner = isSelfLastAuction(room) ? "您" : room.getString("curPersonMobile");
        int curAmount = room.getIntValue("curAmount");
        if (curAmount > 0) {
            if (isClosed) {
                tvAuctionDesc.setText("恭喜" + winner + "以" + AmountUtil.f2y(curAmount) + "拍得本商品");
            } else {
                tvAuctionDesc.setText("若无人加价，" + winner + "将以" + AmountUtil.f2y(curAmount) + "拍得本商品");
            }
        }
        desc.setText("本场拍卖起拍价为" + AmountUtil.f2y(minAmount) + "，每次加价 " + AmountUtil.f2y(step));

        // A closed room stops polling. Its last bidder still sees a pay button until payStatus is
        // SUCCESS. Everyone else gets a grey button, and isGameOver makes onClick ignore it.
        if (room.getString("roomStatus").equals("CLOSE")) {
            if (isSelfLastAuction(room) && !"SUCCESS".equals(room.getString("payStatus"))) {
                button.setText("立即支付");
            } else {
                button.setText("拍卖已结束");
                button.setNormalBackgroundColor(Color.GRAY);
                button.setPressedBackgroundColor(Color.GRAY);
                isGameOver = true;
            }
            handler.removeCallbacksAndMessages(null);
        } else if (CommonUtil.isLastAuctionInRoom(room)) {
            button.setText("等待别人加价");
        } else if ("OPEN".equals(status)) {
            // The next bid adds step only after the first bid. Example: minAmount 1000, step 100,
            // jpNumber 0 gives 1000; after a bid, curAmount 1100 and jpNumber 1 give 1200.
            button.setText("出个价 " + AmountUtil.f2y((amount + (jpNumber == 0 ? 0 : step))));
        }
    }

    /**
     * Compares the room's curPersonId with the stored user's id; curPersonId must be present.
     */
    private boolean isSelfLastAuction(JSONObject room) {
        return room.getString("curPersonId").equals(AppData.shared().getUserData().getString("id"));
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListeners(R.id.bt_create_order);
    }

    /**
     * Reloads the room after a bid so the new price and records appear.
     */
    public void doAuctionSuccess(JSONObject result) {
        initAuctionData();
    }

    /**
     * Opens OrderActivity for a JP order, using the room id and the current bid as orderAmount.
     */
    private void requestPayment() {
        Bundle bundle = new Bundle();
        JSONObject jsonObject = data.getJSONObject("jpRoom");
        bundle.putString("id", data.getString("id"));
        bundle.putString("orderType", "JP");
        bundle.putString("roomId", jsonObject.getString("id"));
        bundle.putInt("orderAmount", jsonObject.getIntValue("curAmount"));
        bundle.putInt("from", Constant.ORDER_FROM_AUCTION);
        startActivity(OrderActivity.class, bundle);
    }

    /**
     * When depositState is NEED, the user confirms a deposit dialog before any bid. Otherwise the
     * bid is sent as jpNumber + 1 in string form, for example 3 becomes "4".
     */
    private void doAuction(JSONObject room) {
        if ("NEED".equals(this.data.getString("depositState"))) {
            confirm(String.format(
                    "需要交纳保证金%s,拍卖结束后退还。如果您成功拍得商品将在支付成功后退还保证金,未支付将扣除保证金",
                    AmountUtil.f2y(this.data.getIntValue("depositAmount"))),
                    (dialog, which) -> {
                        requestPaymentWithDeposit();
                    }, null);
        } else {
            AuctionActivityService.build(result -> {
                doAuctionSuccess(result);
            }).doAuction(this.data.getString("id"), room.getString("id"), "" + (room.getIntValue("jpNumber") + 1));
        }
    }

    private void requestPaymentWithDeposit() {
        PaymentUtil.doDeposit(this.data.getString("id"), this.data.getIntValue("depositAmount"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_create_order: {
                // The follow label is only set before the start, so matching it here sends a
                // follow request instead of bidding.
                if ("关注".equals(button.getText().toString())) {
                    AuctionActivityService.build(result -> {
                        button.setText("已关注");
                        showToast("关注成功，开拍时将会通知您");
                    }).focusActivity(currentJPId);
                    return;
                }
                if (data != null && !isGameOver) {
                    JSONObject room = data.getJSONObject("jpRoom");
                    if (room == null) {
                        return;
                    }
                    // If CommonUtil.isSelfLastAuction reports true for the room, the click goes to
                    // payment; otherwise it places a bid.
                    if (CommonUtil.isSelfLastAuction(room)) {
                        requestPayment();
                    } else {
                        doAuction(room);
                    }

                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and the countdown while the screen is hidden; onStart fetches again.
        handler.removeCallbacksAndMessages(null);
        countdownView.stop();
        isTimerRunning = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initLocalData();
    }

    @Override
    protected String getSharedMessage() {
        return sharedGoodsName;
    }

    @Override
    public void onShareItemClicked() {
        ShareUtil.shareWithActivity(sharedGoodsId, sharedGoodsName);
    }

    /**
     * Returns no URL; sharing goes through onShareItemClicked with the goods id and name.
     */
    @Override
    protected String getSharedUrl() {
        return null;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_auction;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

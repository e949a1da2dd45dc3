/*
 * Detail page for the sign-up phase of one auction activity, identified by the id extra. Each
 * resume runs a full fetch that fills the banner and description images and then the status
 * fields. While the status is SIGN and the page is resumed, a chain of polls re-reads the same
 * detail every five seconds and refreshes only the text, countdown and button. Pause clears the
 * handler, which ends the chain. The single button follows activityStatus: follow before sign-up
 * opens, sign up and possibly pay during SIGN, and open AuctionActivity once the auction has
 * started for a signed-up user.
 */
package com.bramenia.auctionstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.hacknife.carouselbanner.CarouselBanner;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseSharedActivity;
import com.bramenia.auctionstore.fragment.ImagesFragment;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.PaymentUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

import java.util.Arrays;
import java.util.Date;

public class ApplyDetailActivity extends BaseSharedActivity {
    CarouselBanner carouselBanner;
    TextView tvCurrentAmount;
    TextView tvApplyCount;
    TextView tvApplyAmount;
    TextView tvOriginalAmount;
    TextView tvDesc;
    CountdownView countdownView;
    TextView tvTimerTitle;
    StateButton applyBtn;
    TextView tvTitle;
    ImagesFragment imagesFragment;
    /**
     * Runs the delayed poll steps. It is cleared on pause and before each full load, so a new
     * chain replaces the old one.
     */
    Handler handler;
    String saleGoodId;
    /**
     * The last jpStatus seen, from either a full load or a poll. It decides whether polling
     * continues and what the button does.
     */
    String activityStatus;
    String shareActivityName;
    /**
     * The sign-up fee read from signAmount, sent with the apply request.
     */
    int amount;
    boolean isSign;
    boolean isFocus;
    long delay;

    public ApplyDetailActivity() {
        handler = new Handler();
        isSign = false;
        isFocus = false;
        delay = 1000 * 5;
    }

    @Override
    public void onShareItemClicked() {
        // 分享活动
        ShareUtil.shareWithActivity(saleGoodId, shareActivityName);
    }

    @Override
    protected String getSharedUrl() {
        return null;
    }

    @Override
    protected String getSharedMessage() {
        return shareActivityName;
    }

    @Override
    protected void initViews() {
        super.initViews();

        Bundle bundle = getIntent().getExtras();
        saleGoodId = bundle.getString("id");
        carouselBanner = findViewById(R.id.banner);
        tvCurrentAmount = findViewById(R.id.tv_current_amount);
        tvApplyCount = findViewById(R.id.tv_apply_count);
        tvApplyAmount = findViewById(R.id.tv_apply_amount);
        tvOriginalAmount = findViewById(R.id.tv_original_amount);
        tvDesc = findViewById(R.id.tv_desc);
        tvTimerTitle = findViewById(R.id.tv_timer_title);
        applyBtn = findViewById(R.id.btn_apply);
        countdownView = findViewById(R.id.cv_time);
        tvTitle = findViewById(R.id.activity_title);
        imagesFragment = (ImagesFragment) getSupportFragmentManager().findFragmentById(R.id.apply_detail_images);
    }

    private void fetchLocalData() {
        // Full load: banner, images, then status fields. It ends the running poll chain, and in SIGN
        // status on a resumed page it starts a new one.
        AuctionActivityService.build(data -> {
            String jpStatus = data.getString("jpStatus");
            // The status check below uses the fresh jpStatus rather than activityStatus, because
            // initLocalData has not run yet.
            handler.removeCallbacksAndMessages(null);
            // The RESUMED check keeps a response that arrives after onPause from restarting
            // polling in the background.
            if ("SIGN".equals(jpStatus) && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                loopRequest();
            }
            initLocalData(data);
        }).getActivityDetailForApply(saleGoodId);
    }

    /**
     * Each call schedules the next one delay ms later, whether or not the request has answered,
     * while the status is still SIGN. Polls refresh text and status only, not images.
     */
    private void loopRequest() {
        AuctionActivityService.build(data -> {
            loopInitLocalData(data);
        }).getActivityDetailForApply(saleGoodId);

        // The check runs when the timer fires and uses whatever status the latest response set. A
        // response that moves the status off SIGN ends the chain at the next tick.
        handler.postDelayed(()->{
            if ("SIGN".equals(activityStatus)) loopRequest();
        }, delay);
    }

    protected void loopInitLocalData(JSONObject data) {
        // Remaining times for the countdown, computed by DateUtil.diff from the server's sign-up
        // end and start times against now.
        long duration = DateUtil.diff(data.getString("signEndTime"), new Date());
        long startDiff = DateUtil.diff(data.getString("signStartTime"), new Date());
        int limitAmount = data.getIntValue("limitAmountNew");
        int signNum = data.getIntValue("signNum");
        String jpName = data.getString("jpName");
        String signRule = data.getString("signRule");
        amount = data.getIntValue("signAmount");
        activityStatus = data.getString("jpStatus");
        // Flags arrive as ints and only 1 counts as true, so a missing field reads as 0 and false.
        isSign = 1 == data.getIntValue("isSign");
        tvTitle.setText(jpName);
        shareActivityName = jpName;
        tvCurrentAmount.setText(AmountUtil.format(limitAmount));
        tvApplyAmount.setText(AmountUtil.format(amount));
        tvApplyCount.setText(signNum + "");
        tvOriginalAmount.setText(AmountUtil.format(data.getIntValue("saleAmount")));

        isFocus = 1 == data.getIntValue("isFocus");

        // Each branch restarts the countdown and resets its end listener on every poll. A
        // countdown that reaches zero triggers a full reload, which picks up the next status.
        if ("INIT".equals(activityStatus)) {
            tvTimerTitle.setText("距开始还剩");
            applyBtn.setText(!isFocus ? "关注" : "已关注");
            countdownView.start(startDiff);
            countdownView.setOnCountdownEndListener(v -> {
                fetchLocalData();
            });
        } else if ("SIGN".equals(activityStatus)) {
            tvTimerTitle.setText("距结束还剩");
            countdownView.start(duration);
            applyBtn.setText(isSign ? "已报名" : "立即报名");
            countdownView.setOnCountdownEndListener(v -> {
                fetchLocalData();
            });
        } else if ("SIGN_END".equals(activityStatus)) {
            tvTimerTitle.setText("活动已结束");
            applyBtn.setText("商品准备中");

            // Without a jpStartTime, the ended sign-up shows a fixed message and no countdown.
            // With one, it counts down to the auction start.
            if (!CommonUtil.isEmptyString(data.getString("jpStartTime"))) {
                tvTimerTitle.setText("距开拍还剩");
                long remainTime = DateUtil.diff(data.getString("jpStartTime"), new Date());
                countdownView.start(remainTime);
                countdownView.setOnCountdownEndListener(v -> {
                    fetchLocalData();
                });
                applyBtn.setText("即将开拍");
            }
        } else if ("START".equals(activityStatus) && isSign) {
            tvTimerTitle.setText("拍卖已开始");
            applyBtn.setText("参与拍卖");
        } else {
            tvTimerTitle.setText("已结束");
            applyBtn.setText("已结束");
        }

        // The tier text is written only when signRule is present. Otherwise tvDesc keeps its
        // previous text.
        if (! CommonUtil.isEmptyString(signRule)) {
            JSONObject rule = JSON.parseObject(signRule);
            int signNumber = rule.getIntValue("signNumber");
            // E.g. signNum 23 with signNumber 10 leaves 7, and a remainder of 0 leaves 10. A
            // signNumber of 0 throws ArithmeticException.
            int left = signNumber - signNum % signNumber;
            String desc = String.format("每增加报名%s人,立减限高价%s元,距下一阶梯还剩%s人", rule.getIntValue("signNumber"),
                    AmountUtil.formatYuan(rule.getIntValue("decreaseAmount")), left);
            tvDesc.setText(desc);
        }

    }
    protected void initLocalData(JSONObject data) {
        // jpPictures takes priority for the banner, with pictures as the fallback. A null value
        // from both gives an empty banner list.
        String pictures = data.getString("jpPictures");
        if (CommonUtil.isEmptyString(pictures)) {
            pictures = data.getString("pictures");
        }
        String[] picturesArr = pictures != null ? pictures.split(",") : new String[0];
        carouselBanner.initBanner(Arrays.asList(picturesArr));

        String jpDescription = data.getString("jpDescription");
        String jpImages = null;
        // Description images combine jpDescription and then description, comma-separated, so "a,b"
        // and "c" give a, b, c. Either one alone is used as it is.
        if (CommonUtil.isEmptyString(jpDescription)) {
            jpImages = data.getString("description");
        } else {
            jpImages = CommonUtil.isEmptyString(data.getString("description")) ? jpDescription : jpDescription + "," + data.getString("description");
        }
        if (!CommonUtil.isEmptyString(jpImages)) {
            imagesFragment.initIamges(jpImages.split(","));
        }
        // Status fields are filled by the same method the polls use, so both paths show the same
        // state.
        loopInitLocalData(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchLocalData();
    }

    @Override
    protected void initListener() {
        super.initListener();

        setOnClickListeners(R.id.btn_apply);
    }

    public void onApplySuccess(JSONObject data) {
        int userAmount = data.getIntValue("signAmount");
        // A fee of zero or less completes sign-up at once and reloads. A positive fee instead
        // starts a SIGN payment order for the returned id.
        if (userAmount <= 0) {
            showToast("报名成功");
            fetchLocalData();
            return;
        }

        showToast("请支付报名费");
        PaymentUtil.createOrder("SIGN", userAmount, data.getString("id"), null);
    }

    protected void doApply() {
        // Taps do nothing in other states, such as SIGN after signing up or INIT after following.
        if ("SIGN".equals(activityStatus) && !isSign) {
            AuctionActivityService.build(data -> {
                onApplySuccess(data);
            }).applyActivity(saleGoodId, amount);
        } else if ("INIT".equals(activityStatus) && !isFocus) {
            AuctionActivityService.build(data -> {
                isFocus = true;
                applyBtn.setText("已关注");
                showToast("关注成功");
            }).focusActivity(saleGoodId);
        } else if ("START".equals(activityStatus) && isSign) {
            Bundle bundle = new Bundle();
            bundle.putString("id", saleGoodId);
            startActivity(AuctionActivity.class, bundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all callbacks stops the poll chain; onResume restarts it through
        // fetchLocalData.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_apply:
                doApply();
                break;
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_apply_detail;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

/*
 * Shows the detail screen of a timed rush purchase and keeps its live figures current. Each
 * onStart fetches the detail once and builds the banner, title, step-rule table and detail images,
 * then hands the same response to displayInfo for the price, remaining slots, countdown and
 * button. While the status is START and the screen is at least started, loopRequest re-fetches the
 * detail on a Handler timer and repaints only the live figures. Each fresh fetch and onStop clear
 * the Handler, so at most one loop is scheduled. The bottom button follows the jpStatus field:
 * INIT follows the activity, START places a rush order and opens the order screen, and any other
 * status greys it out.
 */
package com.bramenia.auctionstore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deadline.statebutton.StateButton;
import com.hacknife.carouselbanner.CarouselBanner;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseSharedActivity;
import com.bramenia.auctionstore.fragment.ImagesFragment;
import com.bramenia.auctionstore.fragment.RushRulesFragment;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.network.BaseHttpService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RushDetailActivity extends BaseSharedActivity {
    //activity 的id
    String saleGoodId;
    //派发状态，INIT 未开始，START 进行中，其他为已结束
    String jpStatus;
    //当前是否已经关注活动
    boolean isFocused = false;
    //当前是否已经确认已经结束，true 已结束，false 未结束
    boolean isOver = false;
    //图片轮播控件
    CarouselBanner carouselBanner;
    //剩余人数
    TextView tvCurrentRemainNumbers;
    //当前购买的描述
    TextView tvCurrentBuyDesc;
    //当前金额描述
    TextView tvCurrentStepDesc;
    //倒计时前面的描述
    TextView tvTimerTitle;
    //底部的按钮
    StateButton applyBtn;
    //标题
    TextView tvTitle;
    //剩余人数的标题
    TextView remainUsersTitle;
    //记录图片轮播活动详情组件
    ImagesFragment imagesFragment;
    //记录分享的标题和链接
    String shareActivityName;
    /**
     * Filled from "shareLink" by every displayInfo call and returned by getSharedUrl, so it is
     * null until the first response arrives.
     */
    String shareActivityLink;
    //活动规则
    RushRulesFragment rushRulesFragment;
    //当前抢购金额
    int rushAmount;

    /**
     * Delay in milliseconds that loopRequest passes to postDelayed between two ticks.
     */
    long loopInterval = 3000;//3秒钟轮询一次
    //全局轮询的
    Handler mHander = new Handler();

    //刷新标识，当点击一下之后如果还未获得返回结果，则设置这里为true，拒绝重复请求
    boolean pending = false;

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_rush_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Expects the launching intent to carry "id" and "status" extras; without any extras,
        // bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();

        saleGoodId = bundle.getString("id");
        jpStatus = bundle.getString("status");

        carouselBanner = findViewById(R.id.banner);
        tvCurrentBuyDesc = findViewById(R.id.tv_current_buy_desc);
        tvCurrentStepDesc = findViewById(R.id.current_amount);
        tvCurrentRemainNumbers = findViewById(R.id.current_remain_numbers);
        tvTimerTitle = findViewById(R.id.tv_timer_title);
        applyBtn =  findViewById(R.id.btn_apply);
        tvTitle =  findViewById(R.id.activity_title);
        remainUsersTitle = findViewById(R.id.remain_users_title);
        // Both fragments are declared in the layout and looked up by id; setStepValues and
        // initLocalData use them without null checks, so the layout must contain them.
        imagesFragment = (ImagesFragment) getSupportFragmentManager().findFragmentById(R.id.apply_detail_images);
        rushRulesFragment = (RushRulesFragment) getSupportFragmentManager().findFragmentById(R.id.rush_rules_fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than once at creation means that returning to the screen, for
        // example back from the order page, reloads everything and restarts the polling that
        // onStop cancelled.
        fetchLocalData();
    }
    /**
     * Full reload: stores the returned status in the jpStatus field that onClick reads, resets
     * polling, and rebuilds the whole page through initLocalData.
     */
    private void fetchLocalData() {
        AuctionActivityService.build(data -> {
            jpStatus = data.getString("jpStatus");
            //一次只有一条轮询，页面停止后不再轮询
            mHander.removeCallbacksAndMessages(null);
            // The response can arrive after onStop; without the lifecycle check a loop would start
            // on a stopped screen and nothing would cancel it until the next onStop.
            if("START".equals(jpStatus) && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                loopRequest();
            }
            initLocalData(data);
        }).getActivityDetailForApply(saleGoodId);
    }
    //轮询刷新，3s一次
    private void loopRequest(){
        // Each tick sends its request and then schedules the next tick at once, without waiting
        // for the reply, so slow replies can overlap; ticks repaint through displayInfo and never
        // update the jpStatus field.
        AuctionActivityService.build(data -> {
            displayInfo(data);
        }).getActivityDetailForApply(saleGoodId);
        // Re-posting itself makes the loop repeat every loopInterval until
        // removeCallbacksAndMessages clears the Handler.
        mHander.postDelayed(() -> loopRequest(), loopInterval);
    }

    /**
     * Builds the rule-table rows from "signRule" and passes them, with the current step number
     * "jpStep", to the rules fragment.
     */
    private void setStepValues(JSONObject data){
        JSONArray signRule = data.getJSONArray("signRule");
        rushRulesFragment.setRulesData(
                getStepAmountInfo(
                        signRule,
                        data.getIntValue("finalCost"),
                        data.getDouble("rateRebate")),
                data.getIntValue("jpStep")
        );
    }

    /**
     * Returns a header row of labels followed by one row per rule entry; an empty signRule gives
     * only the header. Example: qgAmount 10000, finalCost 8000 and rebateRate 0.5 give result 2000
     * and redPacket 1000.0.
     */
    private List<JSONObject> getStepAmountInfo(JSONArray signRule, int finalCost, double rebateRate){
        List<JSONObject> result = new ArrayList<>();
        //表头
        JSONObject object = new JSONObject();
        object.put("step","阶梯");
        object.put("numbers", "人数");
        object.put("amount", "购买价");
        object.put("result", "返现");
        object.put("redPacket", "红包");
        result.add(object);
        //每个阶梯一行
        for(int i = 0; i < signRule.size(); i++){
            JSONObject item = signRule.getJSONObject(i);
            JSONObject r = new JSONObject();
            r.put("step", item.getIntValue("step"));
            r.put("numbers", item.getIntValue("personNum"));
            int amount = item.getIntValue("qgAmount");
            r.put("amount", amount);
            // The cashback is the step price minus finalCost and is negative when finalCost is
            // higher.
            int resultAmount = amount - finalCost;
            r.put("result", resultAmount);
            //resultAmount是分钱
            double redPacketAmount = resultAmount * rebateRate;
            r.put("redPacket", redPacketAmount);
            result.add(r);
        }

        return result;
    }
    /**
     * Prefers the fields prefixed with jp and falls back to the plain activity fields when those
     * are empty.
     */
    protected void initLocalData(JSONObject item) {

        String jpPictures = item.getString("jpPictures");
        if (CommonUtil.isEmptyString(jpPictures)){
            jpPictures = item.getString("pictures");
        }
        // The value is a comma-separated list of pictures; a null value gives an empty banner.
        carouselBanner.initBanner(Arrays.asList(null == jpPictures ? new String[0]:jpPictures.split(",")));
        shareActivityName = item.getString("jpName");
        tvTitle.setText(shareActivityName);
        setStepValues(item);
        //详情图：有派发的描述图片则拼上活动的描述图片，否则只用活动的描述图片
        String pictures = item.getString("jpDescription");
        if (CommonUtil.isEmptyString(pictures)){
            pictures = item.getString("description");
        }else {
            // Example: jpDescription "a.jpg" and description "b.jpg,c.jpg" give
            // "a.jpg,b.jpg,c.jpg".
            pictures += CommonUtil.isEmptyString(item.getString("description")) ? "" : "," + item.getString("description");
        }

        // The images fragment is only filled when some picture list exists; otherwise it keeps its
        // previous content.
        if (!CommonUtil.isEmptyString(pictures)){
            imagesFragment.initIamges(pictures.split(","));
        }

        // Called last so that the live figures come from the same response as the static parts.
        displayInfo(item);
    }

    /**
     * Shared by the first load and every poll tick. isOver is worked out again from each response:
     * it is cleared here and set again only when a branch calls setApplyButtonToDisabled.
     */
    private void displayInfo(JSONObject item){
        isOver = false;

        shareActivityLink = item.getString("shareLink");
        // The activity counts as followed only when "isFocus" equals 1.
        isFocused = item.getIntValue("isFocus") == 1;

        JSONObject currentObjectStep = findCurrentRemainNumber(item);
        tvCurrentStepDesc.setText(AmountUtil.f2y(currentObjectStep.getIntValue("amount")));
        int remainUsers = currentObjectStep.getIntValue("remainUsers");
        // A zero or negative count, such as when joinNum exceeds the cumulative slots, is shown as
        // full.
        if(remainUsers <= 0){
            tvCurrentRemainNumbers.setText("");
            remainUsersTitle.setText("抢购人数已满");
        }else {
            remainUsersTitle.setText("剩余名额");
            tvCurrentRemainNumbers.setText(String.format("%s人",currentObjectStep.getString("remainUsers")));
        }

        tvCurrentBuyDesc.setText(String.format("立即购买可获得%s返现+%s红包"
                ,AmountUtil.f2y(currentObjectStep.getIntValue("result"))
                ,AmountUtil.f2y(currentObjectStep.getDoubleValue("redPacket"))
        ));

        // Kept for createPayment, which sends this figure (taken from "limitAmountNew") as the
        // rush amount.
        rushAmount = currentObjectStep.getIntValue("amount");
        // The two differences from now are passed straight to the countdown view, which counts
        // down to start or to end depending on the status.
        long end = DateUtil.diff(item.getString("jpEndTime"), new Date());
        long start = DateUtil.diff(item.getString("jpStartTime"), new Date());
        // This local value shadows the field: a poll can change what is displayed, but the click
        // handling still reads the field set by fetchLocalData.
        String jpStatus = item.getString("jpStatus");
        CountdownView timerView = findViewById(R.id.cv_time);

        if ("INIT".equals(jpStatus)){
            tvTimerTitle.setText("距开始还剩");
            applyBtn.setText(isFocused ? "已关注":"关注");
            timerView.start(start);
            // When the countdown runs out, a full reload picks up the new status and starts or
            // stops polling to match.
            timerView.setOnCountdownEndListener(cv -> {
                fetchLocalData();
            });
        }else if("START".equals(jpStatus)){
            tvTimerTitle.setText("距结束还剩");
            applyBtn.setText("立即抢购");
            // Even while the sale is running, a sold-out step disables the button.
            if(remainUsers <= 0){
                setApplyButtonToDisabled("被抢光了");
            }
            timerView.start(end);
            timerView.setOnCountdownEndListener(cv -> {
                fetchLocalData();
            });
        }else {
            tvTimerTitle.setText("活动已结束");
            setApplyButtonToDisabled("已结束");
        }
    }

    /**
     * Adds up personNum over the rule entries up to and including the one whose step equals
     * jpStep; if none matches, all entries are summed. Example: steps 1, 2, 3 with 10, 20, 30
     * people, jpStep 2 and joinNum 25 give total 30 and 5 slots remaining.
     */
    private JSONObject findCurrentRemainNumber(JSONObject item){
        JSONArray signRule = item.getJSONArray("signRule");
        JSONObject result = new JSONObject();
        int finalCost = item.getIntValue("finalCost");
        int joinNum = item.getIntValue("joinNum");
        int qgAmount = item.getIntValue("limitAmountNew");
        int currentStep = item.getIntValue("jpStep");
        // getDouble returns a boxed value, so a response without "rateRebate" fails when it is
        // unboxed here.
        double rateRebate = item.getDouble("rateRebate");

        int total = 0;
        for(int i = 0; i < signRule.size(); i++){
            JSONObject object = signRule.getJSONObject(i);
            total += object.getIntValue("personNum");
            if (currentStep == object.getIntValue("step"))
                break;
        }

        result.put("remainUsers", total - joinNum);
        result.put("amount", qgAmount);
        int resultAmount = qgAmount - finalCost;
        result.put("result", resultAmount);
        result.put("redPacket", resultAmount * rateRebate);
        return result;
    }

    /**
     * Marks the sale as over so createPayment ignores clicks. The button itself stays clickable;
     * only its text and colours change.
     */
    private void setApplyButtonToDisabled(String text){
        isOver = true;
        applyBtn.setText(text);
        applyBtn.setPressedTextColor(Color.WHITE);
        applyBtn.setNormalBackgroundColor(ContextCompat.getColor(this,R.color.gray));
        applyBtn.setPressedBackgroundColor(ContextCompat.getColor(this,R.color.gray));
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops future ticks only; requests already sent still deliver to displayInfo.
        mHander.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The base class routes the button click to onClick.
        setOnClickListeners(R.id.btn_apply);
    }

    /**
     * Places a rush order at most once at a time: the pending flag blocks repeat clicks until the
     * complete callback clears it.
     */
    public void createPayment(){
        if(isOver || pending){
            return;
        }
        pending = true;
        BaseHttpService.OnComplete complete = new BaseHttpService.OnComplete() {
            @Override
            public void success(JSONObject object) {
                Bundle bundle = new Bundle();
                bundle.putString("id", saleGoodId);
                //订单类型：抢购
                bundle.putString("orderType", "QG");
                // The order screen receives the rush record id and the payAmount returned by the
                // server, not the locally shown price.
                bundle.putString("rushId", object.getString("id"));
                bundle.putInt("orderAmount", object.getIntValue("payAmount"));
                bundle.putInt("from", Constant.ORDER_FROM_RUSH);
                startActivity(OrderActivity.class, bundle);
            }

            @Override
            public void complete(String message, JSONObject object) {
                pending = false;
            }

            @Override
            public boolean error(String message) {
                return false;
            }
        };
        // Sends the amount from the most recent displayInfo call.
        AuctionActivityService.build(complete).doRush(saleGoodId, rushAmount);
    }

    /**
     * Does nothing once the activity is followed; on success the state and button text are updated
     * locally without a reload.
     */
    private void doFocus(){
        if(isFocused){
            return;
        }
        AuctionActivityService.build(data -> {
            showToast("关注成功,活动开始后将会通知您");
            isFocused = true;
            applyBtn.setText("已关注");
        }).focusActivity(saleGoodId);

    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id){
            case R.id.btn_apply:
                // Reads the field set by the last full reload, so a status change seen only by
                // polling does not change what the click does.
                if ("INIT".equals(jpStatus)){
                    //未开始,关注
                    doFocus();
                    return;
                }

                if("START".equals(jpStatus)){
                    //已经开始，下单抢购
                    createPayment();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    @Override
    public void onShareItemClicked() {
        // Shares using the activity id and the name taken from "jpName".
        ShareUtil.shareWithActivity(saleGoodId, shareActivityName);
    }

    @Override
    protected String getSharedUrl() {
        return shareActivityLink;
    }

    @Override
    protected String getSharedMessage() {
        return shareActivityName;
    }
}

/*
 * Keeps one process-wide instance that remembers the current activity through a weak reference. It
 * uses that activity to open the auction screen after a payment when PaymentUtil has left
 * follow-up parameters.
 */
package com.bramenia.auctionstore.utils;

import android.app.Activity;
import android.os.Bundle;

import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.base.BaseActivity;

import java.lang.ref.WeakReference;

public class ActivityManager {

    private static ActivityManager activityManager = new ActivityManager();
    /**
     * Weak so the manager never keeps a finished activity alive; getCurrentActivity returns null
     * once it is collected or before any activity was set.
     */
    private WeakReference<Activity> currentActivity;

    private ActivityManager() {}

    public static ActivityManager shared () {
        return activityManager;
    }

    public void setActivityManager(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? (Activity) currentActivity.get() : null;
    }

    // 支付完成之后启动指定的页面
    public static void startWithPaymentSuccessAfterActivity () {
        Bundle params = PaymentUtil.paymentSuccessAfterParams;
        if (params == null) {
            return;
        }
        // The parameters are cleared before use, so the follow-up screen opens at most once per
        // stored set; only type "JP" opens AuctionActivity. The current activity must be a
        // BaseActivity for the cast.
        PaymentUtil.paymentSuccessAfterParams = null;
        if ("JP".equals(params.getString("type"))) {
            ((BaseActivity)activityManager.getCurrentActivity()).startActivity(AuctionActivity.class, params);
        }
    }
}

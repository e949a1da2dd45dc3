/*
 * Drives checkout: createOrder asks OrderService to create an order, and on success opens
 * CashierActivity with the returned id and payAmount. requestPayment then fetches the charge for
 * the chosen channel and hands its payObj to Pingpp on the current activity. doDeposit first asks
 * AuctionActivityService for the deposit amount and then enters the same createOrder path with
 * type "DEPOSIT". State is static, and every screen comes from ActivityManager's current activity.
 */
package com.bramenia.auctionstore.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.Pingpp;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.AppEnv;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.activity.CashierActivity;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.network.OrderService;

public class PaymentUtil {

    private static String currentOrderType;

    /**
     * Filled by doDeposit with the auction id and type "JP" before the order exists, so it is
     * already in place once the payment completes.
     */
    public static Bundle paymentSuccessAfterParams;

    public static void createOrder(String targetType,
                                   int amount,
                                   String targetId,
                                   String extraService) {
        currentOrderType = targetType;
        OrderService orderService = OrderService.build(PaymentUtil::onCreateOrderSuccess);
        // The amount travels as a decimal string, e.g. 500 becomes "500".
        orderService.createOrder(targetType, amount + "", targetId, extraService);
    }

    /**
     * fastjson's getIntValue yields 0 when "payAmount" is missing, so the cashier would then open
     * with a zero amount.
     */
    private static void onCreateOrderSuccess(JSONObject data) {
        String orderId = data.getString("id");
        int payAmount = data.getIntValue("payAmount");
        toCashier(orderId, payAmount);
    }

    public static void requestPayment(String orderId,
                                      int payAmount,
                                      String payChannel) {
        OrderService orderService = OrderService
                .build(data -> {
                    // In the test environment the gateway is skipped: a toast is shown and the app
                    // returns to MainActivity with the back stack cleared, without calling Pingpp.
                    if (AppEnv.isTest()) {
                        ToastUtil.show(AppContext.shared(), "支付成功");
                        ((BaseActivity) ActivityManager.shared().getCurrentActivity())
                                .startActivityAndClearHistory(MainActivity.class);
                    } else {
                        onGetPaymentMessageSuccess(data);
                    }
                });
        orderService.getPaymentMessage(orderId, payChannel, payAmount + "");
    }

    public static void toCashier(String orderId, int payAmount) {
        // Requires the current activity to be a BaseActivity; the cast throws ClassCastException
        // otherwise.
        BaseActivity activity = (BaseActivity) ActivityManager.shared().getCurrentActivity();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putInt("payAmount", payAmount);
        activity.startActivity(CashierActivity.class, bundle);
    }

    private static void onGetPaymentMessageSuccess(JSONObject data) {
        // Expects the response to carry a "payObj" object; its JSON text is exactly what Pingpp
        // receives.
        Pingpp.createPayment(ActivityManager.shared().getCurrentActivity(), data.getJSONObject("payObj").toString());
    }


    public static void doDeposit(String id, int quantity) {
        Bundle params = new Bundle();
        params.putString("id", id);
        params.putString("type", "JP");
        paymentSuccessAfterParams = params;
        // The order's target id and amount come from the deposit response, not from the arguments,
        // so the order is made against whatever id the server returns.
        AuctionActivityService.build(data ->
                createOrder("DEPOSIT",
                        data.getIntValue("depositAmount"),
                        data.getString("id"),
                        null)
        ).doDeposit(id, quantity);
    }
}

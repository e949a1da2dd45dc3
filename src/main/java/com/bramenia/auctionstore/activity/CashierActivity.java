/*
 * Shows an order's payable amount and starts payment through PaymentUtil with the configured
 * method code. The outcome returns in onActivityResult under Pingpp's payment request code.
 * Success replaces this screen with OperationResultActivity, and the other outcomes show a toast.
 */
package com.bramenia.auctionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.bramenia.auctionstore.AppEnv;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CheckboxBehavior;
import com.bramenia.auctionstore.utils.PaymentUtil;

public class CashierActivity extends BaseActivity {

    TextView tvPayAmount;
    CheckboxBehavior checkboxBehavior;
    String orderId;
    int payAmount;

    @Override
    protected void initViews() {
        super.initViews();
        // Expects "orderId" and "payAmount" extras; a missing payAmount reads as 0.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        payAmount = bundle.getInt("payAmount");
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        // Attaches checkbox behaviour to the root view for the cb_wechantpay option.
        checkboxBehavior = new CheckboxBehavior(mContextView, R.id.cb_wechantpay);

    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListeners(R.id.btn_payment);
    }

    @Override
    protected void initData() {
        super.initData();
        tvPayAmount.setText(AmountUtil.f2y(payAmount));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_payment:
                PaymentUtil.requestPayment(orderId, this.payAmount, AppEnv.PAYMENT_METHOD_CODE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pingpp reports pay_result as one of success, fail, cancel, invalid or unknown, and sends
        // details in error_msg on failure.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // 支付结果
            String str = data.getExtras().getString("pay_result");
            if("success".equals(str)) {
                Bundle bundle = new Bundle();
                bundle.putInt("payAmount", payAmount);
                // Replaces rather than stacks the activity, so back does not return to the
                // cashier.
                replaceActivity(OperationResultActivity.class, bundle);
            } else if ("fail".equals(str)) {
                showToast("支付失败" + data.getExtras().getString("error_msg"));
            } else if ("cancel".equals(str)) {
                showToast("支付已取消");
            } else if ("invalid".equals(str)) {
                showToast("未安装支付");
            } else if ("unknown".equals(str)) {
                showToast("app意外退出");
            }
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_cashier;
    }
}

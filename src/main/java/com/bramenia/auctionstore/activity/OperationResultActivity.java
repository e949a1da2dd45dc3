/*
 * Shows the amount of a finished payment, taken from the launching intent's payAmount extra and
 * formatted with AmountUtil.f2y. The continue button goes back to MainActivity through
 * startActivityAndClearHistory, so the back history is cleared.
 */
package com.bramenia.auctionstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.AmountUtil;

/**
 * 操作结果的展示
 * 1. 订单支付结果
 */
public class OperationResultActivity extends BaseActivity {
    TextView tvPayment;

    @Override
    public int getViewLayout() {
        return R.layout.activity_operation_result;
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvPayment = findViewById(R.id.tv_pay_amount);

        // The launching intent must carry extras. Bundle.getInt returns 0 when payAmount is
        // absent, and the text then shows f2y(0).
        Bundle bundle = getIntent().getExtras();
        tvPayment.setText("支付金额 " + AmountUtil.f2y(bundle.getInt("payAmount")));
    }

    @Override
    protected void initListener() {
        super.initListener();

        setOnClickListeners(R.id.btn_continue);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);


        if(v.getId() == R.id.btn_continue) {
            startActivityAndClearHistory(MainActivity.class);
        }
    }

}

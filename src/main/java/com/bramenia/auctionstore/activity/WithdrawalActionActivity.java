/*
 * Lets the user withdraw part of a balance. initData loads the balance in hundredths and shows it
 * in yuan, and the fill button copies the whole balance into the amount field. requestWithdrawal
 * validates the amount, then submits it together with PreferencesUtil.wxAuthCode. That auth code
 * is shared static state: it is cleared on entry, right after each submit and in the success
 * callback. When no usable code exists, requestWithdrawal calls ShareUtil.getWechatAuthCode and
 * stops, and onResume retries the submit once isAuth() accepts the code.
 */
package com.bramenia.auctionstore.activity;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.auctionstore.utils.ShareUtil;

public class WithdrawalActionActivity extends BaseActivity {
    /**
     * Balance in yuan, e.g. a raw 12345 from the server becomes 123.45; it is also the upper bound
     * a withdrawal is checked against.
     */
    double balanceAmount;
    TextView balance;
    TextView amount;

    @Override
    public int getViewLayout() {
        return R.layout.activity_withdrawal_action;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Clearing on entry keeps a code left from an earlier visit from triggering the submit in
        // onResume.
        PreferencesUtil.wxAuthCode = "";

        balance = findViewById(R.id.tv_balance);
        amount = findViewById(R.id.tv_amount);

        AppCompatButton btnWithdrawal = findViewById(R.id.btn_withdrawal);
        AppCompatButton btnRequestWithdrawal = findViewById(R.id.btn_request_withdrawal);

        btnWithdrawal.setOnClickListener(v -> {
            amount.setText(balanceAmount + "");
        });
        
        btnRequestWithdrawal.setOnClickListener(v -> {
            requestWithdrawal();
        });
    }

    @Override
    protected void initData() {
        super.initData();

        CommonService.build(data -> {
            int balanceValue= data.getIntValue("balance");
            balanceAmount = balanceValue / 100.0;

            balance.setText("￥" + balanceAmount);

        }).getUserBalanceInfo();
    }

    protected void requestWithdrawal() {
        String amountValue = amount.getText().toString().trim();

        if (CommonUtil.isEmptyString(amountValue)) {
            showToast("请输入提现金额");
            return;
        }

        double intAmount;
        try {
            intAmount = Double.parseDouble(amountValue);
        } catch (NumberFormatException e) {
            showToast("请输入提现金额");
            return;
        }

        if (intAmount < 1) {
            showToast("提现金额不能低于1元");
            return;
        }

        // balanceAmount stays 0 until the balance request returns, so any amount entered before
        // then fails this check.
        if (intAmount > balanceAmount) {
            showToast("提现金额不能大于可提现余额");
            return;
        }

        if (!isAuth()) {
            ShareUtil.getWechatAuthCode();
            showToast("获取微信授权");
            return;
        }

        // The amount goes to the server in hundredths: 12.34 * 100.0 is 1233.9999999999998, and
        // Math.round turns it into 1234 where a plain cast would give 1233. The auth code argument
        // is read here, before the clear below.
        CommonService.build(data -> {

            showToast("提现操作成功，请等待后台处理");
            PreferencesUtil.wxAuthCode = "";
            amount.setText("");
            initData();
        }).doWithdrawal((int)Math.round(intAmount * 100.0), PreferencesUtil.wxAuthCode);

        // Cleared as soon as the call is made, so a code is used for one submit only; the success
        // callback clears it again.
        PreferencesUtil.wxAuthCode = "";
    }

    private boolean isAuth() {
        if (CommonUtil.isEmptyString(PreferencesUtil.wxAuthCode)) {
            return false;
        } else {
            // A non-empty code starting with "R" is treated the same as no code.
            if (PreferencesUtil.wxAuthCode.startsWith("R")) {
                return false;
            }

            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the authorization step, so a pending
        // amount is submitted without another tap.
        if (isAuth()) {
            requestWithdrawal();
        }
    }
}

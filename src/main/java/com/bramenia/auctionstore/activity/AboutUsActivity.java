/*
 * About screen that shows the app version, opens the privacy policy and user agreement in
 * WebviewActivity, and dials the number shown in the call_phone view. Dialing needs the CALL_PHONE
 * permission. When that permission is missing, AndPermission requests it and the call starts only
 * once it is granted; otherwise an alert is shown.
 */
package com.bramenia.auctionstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.yanzhenjie.permission.AndPermission;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void initListener() {
        setOnClickListeners(R.id.privacy, R.id.protocol, R.id.call_phone);
    }

    @Override
    protected void initData() {
        super.initData();

        TextView tvVersion = findViewById(R.id.version_name);
        tvVersion.setText(CommonUtil.getVersionName());
    }

    protected void callPhone(String number) {
        Log.i(TAG, "call number is " + number);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));

        // A result other than 0 (PERMISSION_GRANTED) means the permission is not held. The runtime
        // request then runs and the method returns without calling.
        if (checkSelfPermission("android.permission.CALL_PHONE") != 0) {
            AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.CALL_PHONE")
                    .onGranted(permissions -> startActivity(intent))
                    .onDenied(permissions -> {
                        // The empty button handler leaves dismissal to the dialog.
                        alert("您已禁止该应用拨打电话，若要启用请在系统设置中打开该应用拨打电话权限",
                                (dialog, which) -> {});
                    }).start();
            return;
        }

        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.privacy:
                WebviewActivity.start("隐私政策", Constant.URL_PRIVACY);
                break;
            case R.id.protocol:
                WebviewActivity.start("用户协议", Constant.URL_PROTOCOL);
                break;
            case R.id.call_phone:
                TextView tvNumber = (TextView) v;
                // Dashes are stripped from the shown text, so "12-34" dials 1234. The tapped view
                // must be a TextView.
                String number = tvNumber.getText().toString().replace("-", "");
                callPhone(number);
                break;
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

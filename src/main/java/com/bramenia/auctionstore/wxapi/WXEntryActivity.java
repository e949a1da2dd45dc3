/*
 * Receives WeChat SDK callbacks for sign-in authorization and sharing, shows a toast with the
 * outcome and closes. initViews creates the API object and hands it the launching intent, and
 * onNewIntent hands later intents to the same object; the SDK then calls onReq or onResp on this
 * activity.
 */
package com.bramenia.auctionstore.wxapi;

import android.content.Intent;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *  微信开放平台
 * 处理授权与分享的回调结果
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	/**
	 * Assigned in initViews; onNewIntent dereferences it, so initViews must have run before then.
	 */
	private IWXAPI wxapi;
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback being handled.
		this.setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		wxapi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
		wxapi.handleIntent(getIntent(), this);
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Error codes without a case show no toast but still reach finish below.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				// Only a successful auth response carries a code, and only one that returns the state
				// this app asked with is kept, in a static field for other code to read.
				if (!PreferencesUtil.wxAuthCode.equals(((SendAuth.Resp) resp).state)) break;
				// After this the same static field holds the authorization code instead of the
				// state it was compared with.
				PreferencesUtil.wxAuthCode = (((SendAuth.Resp) resp)).code;
				showToast("授权成功");
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				showToast("分享成功");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showToast("已取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToast("已拒绝");
			break;
		}
		// Every response closes the activity, whatever its outcome.
		finish();
	}

	@Override
	public int getViewLayout() {
		return R.layout.activity_wxentry;
	}

}

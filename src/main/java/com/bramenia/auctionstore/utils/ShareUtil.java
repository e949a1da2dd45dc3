/*
 * Shares links to WeChat chat sessions and starts WeChat login. Links that need the user's
 * invitation code go through sharedWithCode, which fetches the code from CommonService and caches
 * it in invitationCode. shareApp and shareWithActivity build their URLs from that code and pass
 * them to the public shareWeb, which loads the app logo as a 128x128 thumbnail through ImageUtil.
 * The private shareWeb then builds and sends the request. getWechatAuthCode stores a random state
 * in PreferencesUtil.wxAuthCode before asking WeChat for authorization.
 */
package com.bramenia.auctionstore.utils;

import android.graphics.Bitmap;

import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.AppEnv;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.network.CommonService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class ShareUtil {

    private static String SHARE_TITLE = "欢迎注册示例商城";
    private static String SHARE_CONTENT = "出价必有所得，分享永久回报";

    private static String NO_INSTALL_WX = "您还没有安装微信";

    /**
     * An empty url falls back to shareApp, which builds the invitation URL and comes back here
     * with a non-empty one. The thumbnail may be null if the logo fails to load.
     */
    public static void shareWeb(String url, String description) {
        if (CommonUtil.isEmptyString(url)) {
            shareApp();
        } else {
            ImageUtil.loadResourceAsBitmap(R.drawable.ic_logo_white, bit -> {
                shareWeb(url, Constant.getAppName(), description, bit);
            });
        }
    }

    /**
     * Package-private so PreferencesUtil can reset it whenever the stored user changes.
     */
    static String invitationCode;

    public static void shareApp() {
        sharedWithCode(it -> shareWithCode());
    }

    private static void shareWithCode() {
        // With code "ABC" the link is MOBILE_URL + "?invitationCode=ABC"; SHARE_TITLE is passed as
        // the description, while the title becomes the app name.
        String url = AppEnv.MOBILE_URL + "?invitationCode=" + invitationCode;
        shareWeb(url, SHARE_TITLE);
    }


    public interface OnGetCodeResult {
        void onResult(String code);
    }

    private static void sharedWithCode(OnGetCodeResult result) {
        // The code is fetched once and then cached until PreferencesUtil clears or replaces the
        // stored user. Calls made before the first response arrives each trigger a fetch.
        if (CommonUtil.isEmptyString(invitationCode)) {
            CommonService userService = CommonService.build(data ->
            {
                invitationCode = data.getString("invitationCode");
                result.onResult(invitationCode);
            });
            userService.getUserInfo();
        } else {
            result.onResult(invitationCode);
        }
    }

    public static void shareWithActivity(String activityId, String description) {
        sharedWithCode(it -> {
            // Every occurrence of "register" in MOBILE_URL is replaced by
            // "customer/shared/<activityId>/<code>"; if MOBILE_URL lacks "register", the URL stays
            // unchanged.
            String url = AppEnv.MOBILE_URL.replace("register", "customer/shared/" + activityId + "/" + it);
            shareWeb(url, description);
        });


    }

    private static void shareWeb(String url,
                                 final String title,
                                 final String description,
                                 Bitmap icon) {
        // Sharing stops with a toast when WeChat is not installed. Null title or description fall
        // back to the default constants, and WXSceneSession sends to a chat rather than to
        // moments.
        final IWXAPI api = WXAPIFactory.createWXAPI(AppContext.shared(), Constant.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(AppContext.shared(), NO_INSTALL_WX);
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title == null ? SHARE_TITLE : title;
        message.description = description == null ? SHARE_CONTENT : description;
        message.setThumbImage(icon);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is echoed back in WeChat's response and identifies this request
        // there.
        req.transaction = "webpage";
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    private static IWXAPI getWxapi() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.shared(), Constant.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(AppContext.shared(), "未安装微信客户端");
            return null;
        }
        return api;
    }

    /**
     * Returns after getWxapi's toast when WeChat is missing; otherwise the result arrives later
     * through WeChat's callback, not from this method.
     */
    public static void getWechatAuthCode() {
        IWXAPI api = getWxapi();
        if (api == null)
            return;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // the state is checked again when WeChat returns the auth code
        req.state = PreferencesUtil.wxAuthCode = "R" + new SecureRandom().nextDouble();
        api.sendReq(req);
    }
}

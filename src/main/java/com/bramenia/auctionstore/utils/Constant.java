/*
 * Holds app-wide settings: the WeChat app id, order-source codes, the scan request code and the
 * protocol and privacy page addresses; getAppName reads the app name from string resources.
 */
package com.bramenia.auctionstore.utils;

import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.R;

public class Constant {

    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    public static int ORDER_FROM_RUSH = 1;
    public static int ORDER_FROM_AUCTION = 0;
    public static int ORDER_FROM_MY_AUCTION = 2; // 我的竞拍

    public static String getAppName () {
        return AppContext.shared().getString(R.string.app_name);
    }

    /**
     * PersonalFragment starts the QR scanner with this code and matches it in onActivityResult.
     */
    public static int SCAN_REQUEST_CODE = 2000;

    public static String URL_PROTOCOL = "https://h5.app.example/protocal.html";
    public static String URL_PRIVACY = "https://h5.app.example/privacy.html";
}

/*
 * Sets up process-wide state when the application starts. It records itself as the shared
 * instance, fills the AppEnv endpoints, starts JPush, loads the saved user data into AppData,
 * gives the banner library its image loader and registers the WeChat app id. Multidex is installed
 * earlier, in attachBaseContext.
 */
package com.bramenia.auctionstore;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.hacknife.carouselbanner.Banner;
import com.bramenia.auctionstore.factory.ImageLoadFactory;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppContext extends Application {
    /**
     * Set in onCreate, so shared() returns null before that has run.
     */
    private static AppContext mContext;

    public static AppContext shared() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Fills the AppEnv URLs and payment code that later code reads.
        AppEnv.init();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        PreferencesUtil preference = PreferencesUtil.getInstance(this);
        JSONObject userData = preference.getUserData();
        AppData.shared().setUserData(userData);
        Banner.init(new ImageLoadFactory());
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true);
        api.registerApp(Constant.WX_APP_ID);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //分包
        MultiDex.install(this);
    }
}

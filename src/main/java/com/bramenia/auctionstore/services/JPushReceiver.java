/*
 * Receives JPush callbacks: when a notification is opened it reads the JSON extras and opens an
 * auction, application or rush detail screen, passing saleGoodId as the id extra; connection and
 * alias results are only logged.
 */
package com.bramenia.auctionstore.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.PushUtil;

public class JPushReceiver extends JPushMessageReceiver {
    final String TAG = "JPushReceiver";

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        // Notifications without extras open nothing and are not logged below.
        if (CommonUtil.isEmptyString(message.notificationExtras))
            return;

        // 根据 type 跳转到对应的页面
        JSONObject data = JSON.parseObject(message.notificationExtras);
        String jpType = data.getString("jpType");
        String type = data.getString("msgType");
        Bundle bundle = new Bundle();
        // id is null when saleGoodId is absent; the target screen receives it as is.
        bundle.putString("id", data.getString("saleGoodId"));
        // Switching on a null String throws, so a missing msgType is mapped to empty and falls to
        // default, opening nothing.
        switch (type == null ? "" : type) {
            case "FOCUS":
                // For FOCUS the screen depends on jpType; any other jpType, including a missing
                // one, opens nothing.
                if ("JP_ACTIVITY".equals(jpType)) {
                    PushUtil.startActivity(context, ApplyDetailActivity.class, bundle);
                } else if ("JP_NORMAL".equals(jpType)) {
                    PushUtil.startActivity(context, AuctionActivity.class, bundle);
                } else if ("QG_ACTIVITY".equals(jpType)) {
                    PushUtil.startActivity(context, RushDetailActivity.class, bundle);
                }

                break;
            // These three types all open AuctionActivity regardless of jpType.
            case "START":
            case "OVER":
            case "ROOM_SUCCESS":
                PushUtil.startActivity(context, AuctionActivity.class, bundle);
                break;
            default:
                break;
        }
        Log.i(TAG, String.format("[onNotifyMessageOpened] On click notification item %s", message.notificationExtras));
    }

    @Override
    public void onConnected(Context context, boolean isConnect) {
        Log.i(TAG, String.format("[onConnected] JPush %s", isConnect ? "connected successfully" : "closed"));
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Only logs; the alias result changes no state here.
        Log.i(TAG, String.format("[onAliasOperatorResult] JPush set alias(%s) with status code %d", jPushMessage.getAlias(), jPushMessage.getErrorCode()));
    }
}

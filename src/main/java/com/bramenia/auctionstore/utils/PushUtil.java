/*
 * Wraps JPush: it binds the logged-in user's id as the device alias, posts local notifications
 * built from a JSON extras string, and starts an activity from a push context. The no-argument
 * setTag reads the user from PreferencesUtil and does nothing when none is stored; both overloads
 * end in setTagWithUserId.
 */
package com.bramenia.auctionstore.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppContext;

public class PushUtil {

    static String TAG = "PushUtil";

    public static void setTag() {
        JSONObject userData = PreferencesUtil.getInstance(AppContext.shared()).getUserData();
        if (userData == null)
            return;
        Log.i(TAG, String.format("Set tag with %s", userData.getString("id")));
        setTagWithUserId(userData.getString("id"));
    }

    public static void setTag(String userId) {
        setTagWithUserId(userId);
    }

    private static void setTagWithUserId(String userId) {
        // The int argument is JPush's request sequence, and every call uses 1.
        JPushInterface.setAlias(AppContext.shared(), 1, userId);
    }

    /**
     * extraString must be JSON with a "msgContent" field for the body; the whole string is also
     * attached as the notification extras.
     */
    public static void notification(String extraString) {
        JSONObject extra = JSONObject.parseObject(extraString);
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setBuilderId(0);
        notification.setContent(extra.getString("msgContent"));
        notification.setTitle("示例商城");
        notification.setNotificationId(1);
        // The broadcast time is set to now, so the notification is scheduled for immediate
        // display.
        notification.setBroadcastTime(System.currentTimeMillis());
        notification.setExtras(extraString);
        JPushInterface.addLocalNotification(AppContext.shared(), notification);
    }

    public static void startActivity(Context context, Class<?> target, Bundle extra) {
        Intent intent = new Intent(context, target);
        intent.putExtras(extra);
        // NEW_TASK lets a non-Activity context, such as a receiver, start the activity; CLEAR_TOP
        // reuses an existing instance of target and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

// Stand-in for the push-service SDK: answers alias requests and posts local notifications itself.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static final String CHANNEL = "jpush";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /**
     * Only creates the notification channel and logs; the SDK's init also starts its connection to
     * the push service, which this stub never makes.
     */
    public static void init(Context context) {
        channel(context);
        if (debug) Log.d("JPushInterface", "init " + context.getPackageName());
    }

    /** Answers the app's receiver as the service would, with error code 0. */
    public static void setAlias(Context context, int sequence, String value) {
        // The sequence argument is dropped here, where the SDK hands it back with the result.
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("alias", value).putExtra("errorCode", 0));
    }

    public static void addLocalNotification(Context context, JPushLocalNotification n) {
        NotificationManager nm = channel(context);
        int id = (int) n.getNotificationId();
        Intent open = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra(EXTRA_EXTRA, n.getExtras());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(n.getTitle()).setContentText(n.getContent())
                .setWhen(n.getBroadcastTime() > 0 ? n.getBroadcastTime() : System.currentTimeMillis()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, flags));
        nm.notify(id, b.build());
    }

    private static NotificationManager channel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        return nm;
    }
}

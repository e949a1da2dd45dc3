// Stand-in for the push-service SDK: what a tapped notification carried.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}

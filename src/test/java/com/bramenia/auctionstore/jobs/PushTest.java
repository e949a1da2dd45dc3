/*
 * Sends the broadcast that a tapped push notification raises and checks which activity, if any,
 * starts. opened sends the tap with the given JSON under the extra key, runs the main looper so
 * the receiver handles it, and returns the next started activity or null. assertOpens builds the
 * JSON from a msgType and a jpType, always with saleGoodId "9", and checks the target class and
 * its "id" extra. The second test posts a notification through PushUtil and fires its content
 * intent, so it follows the same route.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.ApplyDetailActivity;
import com.bramenia.auctionstore.activity.AuctionActivity;
import com.bramenia.auctionstore.activity.RushDetailActivity;
import com.bramenia.auctionstore.utils.PushUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 36: push notifications: a tapped notification opens the screen its extras name. */
public class PushTest extends StoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent opened(String extras) {
        // setPackage limits the broadcast to this app's own receivers.
        Intent tap = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        app.sendBroadcast(extras == null ? tap : tap.putExtra("cn.jpush.android.EXTRA", extras));
        // Running the main looper lets the receiver run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, String msgType, String jpType) {
        Intent i = opened("{\"msgType\":\"" + msgType + "\",\"jpType\":\"" + jpType + "\",\"saleGoodId\":\"9\"}");
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals("9", i.getStringExtra("id"));
    }

    @Test
    public void aTappedNotificationOpensTheNamedScreen() {
        // FOCUS picks the screen by jpType: JP_ACTIVITY opens the apply detail, JP_NORMAL the
        // auction room, QG_ACTIVITY the rush detail.
        assertOpens(ApplyDetailActivity.class, "FOCUS", "JP_ACTIVITY");
        assertOpens(AuctionActivity.class, "FOCUS", "JP_NORMAL");
        assertOpens(RushDetailActivity.class, "FOCUS", "QG_ACTIVITY");
        // START, OVER and ROOM_SUCCESS open the auction room whatever the jpType, here QG_ACTIVITY
        // or empty.
        assertOpens(AuctionActivity.class, "START", "QG_ACTIVITY");
        assertOpens(AuctionActivity.class, "OVER", "");
        assertOpens(AuctionActivity.class, "ROOM_SUCCESS", "");
        // No extra at all, an unknown jpType, and a missing msgType each start nothing.
        assertNull(opened(null));
        assertNull(opened("{\"msgType\":\"FOCUS\",\"jpType\":\"OTHER\",\"saleGoodId\":\"9\"}"));
        assertNull(opened("{\"jpType\":\"JP_NORMAL\",\"saleGoodId\":\"9\"}"));
    }

    @Test
    public void aLocalNotificationReachesTheReceiver() throws Exception {
        PushUtil.notification("{\"msgType\":\"START\",\"saleGoodId\":\"301\",\"msgContent\":\"开拍了\"}");
        // The notification is read back by id 1, the id it is expected to be posted under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("开拍了", shadowOf(n).getContentText());
        // Sending the content intent stands for the user tapping the notification; it can throw
        // CanceledException, hence the throws clause.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(AuctionActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("301", i.getStringExtra("id"));
    }
}

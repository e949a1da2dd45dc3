package com.bramenia.auctionstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenia.storeserver.StoreServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs the store server stand-in on this machine (the build points the app at it through
 * the auctionstore.baseUrl setting), launches the LAUNCHER activity as Android does (AppContext
 * first) and follows the screens the app opens until MainActivity shows, printing each screen.
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StoreServer.shared();
        // Android installs the manifest's content providers before any activity; Robolectric leaves it to the host
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bramenia.auctionstore.com.squareup.picasso");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = null;
        for (int step = 0; step < 300 && !(screen instanceof MainActivity); step++) {
            if (intent != null) {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
                screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                settle();
                print(screen);
                // the guide waits for its entry button on the last page
                View entry = screen.findViewById(R.id.entry);
                if (entry != null) entry.performClick();
            }
            settle();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        for (int i = 0; i < 30; i++) settle();
        print(screen);
    }

    /** Lets posted tasks run and network answers land on the main thread. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getName() + "\n  texts:" + texts);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

/*
 * Each test opens the about screen and clicks one view. opened turns the screen started next into
 * one comparable string. The two call tests differ only in whether CALL_PHONE is granted before
 * the screen starts, which decides whether the call comes at once or only after the permission
 * bridge.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AboutUsActivity;
import com.bramenia.auctionstore.activity.WebviewActivity;
import com.bramenia.auctionstore.utils.Constant;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 33: about us: version, privacy and agreement pages, call the service number. */
public class AboutTest extends StoreTestBase {
    private AboutUsActivity about;

    /**
     * Clicks the view with that id and waits for the screen it starts; the answer joins the target
     * class, the title extra and the url extra with single spaces.
     */
    private String opened(int id) {
        about.findViewById(id).performClick();
        Intent next = nextStarted(about);
        return next.getComponent().getClassName() + " " + next.getStringExtra("title") + " " + next.getStringExtra("url");
    }

    @Test
    public void showsTheVersionAndOpensThePages() {
        about = start(AboutUsActivity.class, null);
        assertEquals("v1.0.0", text(about, R.id.version_name));
        assertEquals(WebviewActivity.class.getName() + " 隐私政策 " + Constant.URL_PRIVACY, opened(R.id.privacy));
        assertEquals(WebviewActivity.class.getName() + " 用户协议 " + Constant.URL_PROTOCOL, opened(R.id.protocol));
    }

    @Test
    public void withThePermissionTheCallStartsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        about = start(AboutUsActivity.class, null);
        about.findViewById(R.id.call_phone).performClick();
        // There is no wait here: with the permission already held, the click is expected to start
        // the call synchronously.
        Intent call = shadowOf(about).getNextStartedActivity();
        // Action and data are joined into one string, so a single comparison checks both.
        assertEquals(Intent.ACTION_CALL + " tel:4001234567", call.getAction() + " " + call.getData());
    }

    @Test
    public void withoutThePermissionTheHostIsAskedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds no service on its own, so the host hands it this BridgeService
        // instance; the permission request goes through it to the bridge screen opened below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), Robolectric.setupService(BridgeService.class).onBind(null));
        about = start(AboutUsActivity.class, null);
        about.findViewById(R.id.call_phone).performClick();
        // The click only starts the bridge screen, so the test opens it itself, as Android would
        // after startActivity.
        Activity bridge = open(nextStarted(about));
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.CALL_PHONE", asked[0]);
        shadowOf(app).grantPermissions(asked);
        // The request code is read back from the same request so the bridge matches it; 0 in the
        // results array is PackageManager.PERMISSION_GRANTED.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, new int[]{0});
        // the permission request's own intent stands in the same queue: skip to the call
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = shadowOf(about).getNextStartedActivity()) != null && Intent.ACTION_CALL.equals(call[0].getAction()));
        assertEquals("tel:4001234567", call[0].getData().toString());
    }
}

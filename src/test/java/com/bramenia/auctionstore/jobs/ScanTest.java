/*
 * Scans a web login code from the personal center and checks how the camera permission is handled.
 * scan logs in, opens the personal center tab and clicks the scan button. The first test grants
 * the camera and then drives the decoder screen by hand. It delivers the decoder's result to
 * MainActivity and checks the appAllow row stored on the server. The second test leaves the camera
 * denied and answers the permission bridge's request with a refusal.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.QRCodeDecoder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 34: scan a web login code from the personal center; the code goes to appAllow. */
public class ScanTest extends StoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    private void scan() {
        login();
        main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_personal_center);
        main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.scan).performClick();
    }

    @Test
    public void theScannedCodeLogsTheWebIn() {
        // The permission and the camera feature are both set before the scan, so the click starts
        // the decoder directly.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        scan();
        Intent request = nextStarted(main);
        QRCodeDecoder decoder = (QRCodeDecoder) open(request);
        // Calling the read callback directly stands for a scanned code; no points are needed.
        decoder.onQRCodeRead("web-42", new PointF[0]);
        assertTrue(decoder.isFinishing());
        // The decoder finishes with result code 2 and the text under resultCode.
        assertEquals(2, shadowOf(decoder).getResultCode());
        Intent result = shadowOf(decoder).getResultIntent();
        assertEquals("web-42", result.getStringExtra("resultCode"));
        // The decoder's result is handed to MainActivity by hand with the original request Intent.
        shadowOf(main).receiveResult(request, 2, result);
        waitFor(() -> "登录成功".equals(toast()));
        // Code and userId are joined so one assertion checks that the stored row has the scanned
        // text and user 1.
        assertEquals("web-42 1", server.table("appAllow").getJSONObject(0).getString("code") + " " + server.table("appAllow").getJSONObject(0).get("userId"));
    }

    @Test
    public void aDeniedCameraIsToldToTheUser() {
        // Binding BridgeService to the service made here lets the permission library's bridge bind
        // in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), Robolectric.setupService(BridgeService.class).onBind(null));
        scan();
        Activity bridge = open(nextStarted(main));
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.CAMERA", asked[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so the camera request is answered as refused.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        waitFor(() -> "打开相机失败，请手动设置权限".equals(toast()));
    }
}

/*
 * Adds a newer build to the server's appVersion table, lets the splash find it, and checks the
 * update dialog that follows. The isMustOld value passed to launch decides the dialog: 0 lets the
 * user skip on to the guide, and 1 turns the negative button into exit. Installing needs mounted
 * external storage and storage permissions; the download is then compared byte for byte with the
 * server's APK and handed to the installer through a file provider URI. When the permission bridge
 * activity has storage refused, the progress dialog opened for the download goes away.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.GuideActivity;
import com.bramenia.auctionstore.activity.SplashActivity;
import com.bramenia.storeserver.StoreServer;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 2: a newer build shows the update dialog; install downloads the APK and hands it to the installer. */
public class UpdateTest extends StoreTestBase {
    private SplashActivity splash;

    /**
     * The added row has build 2 and version 2.0.0, which is where the title and message checked
     * below come from; must is inserted as the isMustOld number.
     */
    private AlertDialog launch(int must) {
        server.table("appVersion").add(com.alibaba.fastjson.JSONObject.parseObject(
                "{\"appBuild\":2,\"appVersionNew\":\"2.0.0\",\"description\":\"修复问题\",\"isMustOld\":" + must + "}"));
        splash = start(SplashActivity.class, null);
        advance(1800);
        // The dialog appears only after the version request returns, so the test polls for it
        // after moving the clock.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本2.0.0", shadowOf(d).getTitle().toString());
        assertEquals("修复问题", shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void anOptionalBuildCanBeSkipped() {
        launch(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aMustBuildOffersOnlyExit() {
        assertEquals("退出", launch(1).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    private void install() {
        // Mounted storage and granted permissions let the download start without the permission
        // screen, unlike in the last test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        launch(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void installDownloadsTheApkAndOpensTheInstaller() throws Exception {
        install();
        Intent next = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/vnd.android.package-archive", next.getType());
        // The content URI points through the app's file provider at downloads/app-2.0.0.apk, the
        // same file compared below.
        assertEquals("content://com.bramenia.auctionstore.fileprovider/downloads/app-2.0.0.apk", next.getData().toString());
        // Index 1 is the progress dialog shown after the update dialog at index 0; it reads 100%
        // once the download is done.
        Dialog hud = ShadowDialog.getShownDialogs().get(1);
        withText(hud.getWindow().getDecorView(), "已下载 100%");
        File apk = new File(Environment.getExternalStorageDirectory(), "downloads/app-2.0.0.apk");
        assertArrayEquals(StoreServer.class.getResourceAsStream("images/app-2.0.0.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aRefusedStoragePermissionLetsGoOfTheProgress() {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the permission library's BridgeService so the request runs through its bridge
        // activity, which the test then answers.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), Robolectric.setupService(BridgeService.class).onBind(null));
        launch(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog hud = ShadowDialog.getShownDialogs().get(1);
        assertTrue(hud.isShowing());
        Activity bridge = open(nextStarted(splash));
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        // Both requested permissions are answered with -1, which is
        // PackageManager.PERMISSION_DENIED.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, new int[]{-1, -1});
        // The progress dialog must close once the refusal arrives.
        waitFor(() -> !hud.isShowing());
    }
}

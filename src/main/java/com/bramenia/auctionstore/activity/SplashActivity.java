/*
 * Runs the launch screen. After a 1800 ms delay it asks the server for update info. If a new
 * version exists, a dialog offers to install a cached package or to download one with a progress
 * HUD; if there is no new version, or the user skips an optional one, next() runs. next() fetches
 * the app guide, stores its id, checks the saved login with a token, and opens the main, guide or
 * login screen with history cleared. Once an install has been started, waitingInstall makes every
 * onResume try it again, so returning from the installer without installing brings the installer
 * back.
 */
package com.bramenia.auctionstore.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.network.BaseHttpService;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.network.UserService;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.DownloadUtil;
import com.bramenia.auctionstore.utils.ImageUtil;
import com.bramenia.auctionstore.utils.InstallUtil;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yanzhenjie.permission.AndPermission;

public class SplashActivity extends BaseActivity {
    /**
     * Once set, this flag is never cleared here, so every later onResume calls install again.
     */
    boolean waitingInstall = false;
    DownloadUtil downloadUtil;
    /**
     * Comes either from the path cached in preferences for the download URL or from a finished
     * download; install reads it when it runs.
     */
    String absPath;

    //下载新版本安装包
    private void startWebBrowser(String url){
        // The determinate bar is updated with a percentage from 0 to 100 as the download
        // progresses.
        KProgressHUD hud = KProgressHUD.create(this, KProgressHUD.Style.BAR_DETERMINATE)
                .setLabel("开始下载")//设置提示
                .setMaxProgress(100)//设置最大进度
                .show();//显示
        // Both storage permissions are requested at runtime and the download starts only when they
        // are granted; a denial just closes the HUD and leaves the user on the splash screen.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(list -> {
                    downloadUtil = DownloadUtil.build();
                    Log.i(TAG, "download url :" + url);
                    downloadUtil.start(url, new DownloadUtil.ProgressListener() {
                        @Override
                        public void update(long bytesRead, long contentLength, int done) {
                            //设置进度
                            hud.setProgress(done);
                            // done is the percentage reported by DownloadUtil and is shown in the
                            // label.
                            hud.setLabel("已下载 " + done + "%");
                        }

                        @Override
                        public void success() {
                            Log.i(TAG, "下载成功 " + downloadUtil.getAbsUrl());
                            Log.i(TAG, "本地地址：" + downloadUtil.getAbsUrl());
                            // The path is stored before install so that later onResume retries use
                            // the same package.
                            absPath = downloadUtil.getAbsUrl();
                            showToast("下载成功，安装中");
                            waitingInstall = true;
                            install();
                            hud.dismiss();
                        }

                        @Override
                        public void error() {
                            // A failed download only closes the HUD and does not continue to
                            // next().
                            hud.dismiss();
                        }
                    });
                })
                .onDenied(list -> hud.dismiss())
                .start();

    }

    final void install(){
        InstallUtil.build(this, absPath).install();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingInstall){
            install();
        }
    }

    protected void delayInit(){
        // The update response goes to showVersionDialog, which decides between the update dialog
        // and next().
        CommonService.build(object -> showVersionDialog(object)).getUpdateInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The delay keeps the splash visible for 1800 ms before the update check starts.
        mContextView.postDelayed(() -> {
            delayInit();
        }, 1800);
    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_splash;
    }

    private void showVersionDialog(JSONObject object) {
        String appVersionNew = object.getString("appVersionNew");
        // A value of 1 marks the update as mandatory; it changes both the label of the negative
        // button and what that button does.
        int isMustOld = object.getIntValue("isMustOld");

        // With no new version reported, startup continues directly.
        if (CommonUtil.isEmptyString(appVersionNew)) {
            next();
        } else {
            String downloadUrl = object.getString("downloadUrl");
            String description = object.getString("description");
            // A non-empty cached path means the package is already on the device and can be
            // installed without downloading.
            absPath = PreferencesUtil.getInstance(getApplicationContext()).getDownloadUrl(downloadUrl);
            new AlertDialog.Builder(this).setTitle("发现新版本" + appVersionNew)
                    .setMessage(description)
                    .setPositiveButton("立即安装", (dialog, which) -> {
                        dialog.dismiss();
                        if (!CommonUtil.isEmptyString(absPath)) {
                            waitingInstall = true;
                            install();
                        }else {
                            startWebBrowser(downloadUrl);
                        }
                    })
                    .setNegativeButton(isMustOld == 1 ? "退出":"暂不升级", (dialog, which) -> {
                        dialog.dismiss();
                        // For a mandatory update, declining ends the whole process instead of
                        // continuing.
                        if(isMustOld == 1){
                            System.exit(0);
                        }else {
                            next();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Loads the image with Picasso and calls end on both success and failure, so the caller
     * carries on either way; the bitmap itself is not used.
     */
    private void previewImages(String json, OnGuideLoadEnd onGuideLoadEnd) {
        Log.i(TAG, "[Preview Image] " + json);
        Picasso.get().load(ImageUtil.getFullPath(json))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        onGuideLoadEnd.end();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        onGuideLoadEnd.end();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * A null guide response goes straight to the main screen. Otherwise the guide id is saved and
     * the route depends on whether user data is stored and whether the token login succeeds.
     */
    private void next() {
        CommonService.build(object -> {
            if (object == null) {
                startActivityAndClearHistory(MainActivity.class);
            } else {
                JSONObject userData = PreferencesUtil.getInstance(SplashActivity.this).getUserData();
                String messageUri = object.getString("messageUri");
                Bundle bundle = new Bundle();
                bundle.putString("urls", messageUri);
                PreferencesUtil.getInstance(getApplicationContext()).setAppGuide(object.getString("id"));

                //判断userData是否是空
                if (userData == null) {
                    startActivityAndClearHistory(GuideActivity.class, bundle);
                } else {
                    //用token校验登录状态，成功则刷新本地用户数据并进入引导页，失败则跳回登录页
                    UserService.build(new BaseHttpService.OnComplete() {
                        @Override
                        public void success(JSONObject object) {
                            // The refreshToken from the stored data is copied into the fresh user
                            // object before it is saved, so it is kept across the refresh.
                            object.put("refreshToken", userData.getString("refreshToken"));
                            PreferencesUtil.getInstance(SplashActivity.this).setUserData(object);
                            startActivityAndClearHistory(GuideActivity.class, bundle);
                        }

                        @Override
                        public void complete(String message, JSONObject object) {

                        }

                        @Override
                        public boolean error(String message) {
                            // A failed token login sends the user to the login screen instead of
                            // the guide.
                            startActivityAndClearHistory(LoginActivity.class);
                            return false;
                        }
                    }).loginWithToken();
                }
            }
        }).getAppGuides();
    }
    
    /**
     * Callback that previewImages calls once the image load has either succeeded or failed.
     */
    public interface OnGuideLoadEnd {
        void end();
    }
}

/*
 * Shows a web page inside the app. The static start method packs the url and title into a bundle
 * and launches this screen from the current activity tracked by ActivityManager. initViews loads
 * the url with JavaScript enabled and keeps a spinner HUD on screen from each page start to its
 * finish.
 */
package com.bramenia.auctionstore.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.ActivityManager;

public class WebviewActivity extends BaseActivity {
    KProgressHUD hud;
    /**
     * The current activity must be a BaseActivity, otherwise the cast throws.
     */
    public static void start(String title, String url){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);

        ((BaseActivity)(ActivityManager.shared().getCurrentActivity()))
                .startActivity(WebviewActivity.class, bundle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        super.initViews();

        WebView webView = findViewById(R.id.webview);

        Bundle extras = getIntent().getExtras();
        // The url is read from extras without a check, so the intent must carry extras.
        String url = extras.getString("url");

        setTitle( extras.getString("title"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 支持JavaScript
        settings.setUseWideViewPort(true);// 将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式

        hud = KProgressHUD.create(this, KProgressHUD.Style.SPIN_INDETERMINATE);
        // The spinner cannot be cancelled by the user; it closes only on page finish or in onStop.
        hud.setCancellable(false);

        webView.setWebViewClient(new WebViewClient() {
            //设置url的访问方式 false 重定向 true 拦截
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, " REQUEST URL "+url);
                // Every link is loaded in this same WebView, and returning true tells the WebView
                // that the load is already handled here.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "start");
                hud.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "END");
                hud.dismiss();

            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the spinner so it is not left showing if the screen stops before the page
        // finishes.
        hud.dismiss();
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_webview;
    }
}

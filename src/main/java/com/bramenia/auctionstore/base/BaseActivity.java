/*
 * Base for the app's activities. onCreate registers the activity with ActivityManager, then runs
 * fixed steps: bar styling, layout inflation from getViewLayout, and the initViews, initListener
 * and initData hooks. Subclasses therefore override flags and hooks instead of onCreate.
 * isHideStatusBar, isShowBackIcon, isHideActionBar and getNavigationBarView decide how the status
 * and action bars look. Other helpers start activities with optional extras, wire clicks by id,
 * show toasts and alert or confirm dialogs, and handle the back arrow; the other lifecycle
 * callbacks only log with TAG, while onRestart also registers the activity again.
 */
package com.bramenia.auctionstore.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.ActivityManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Runtime subclass name, so log lines name the concrete screen.
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Root view inflated from getViewLayout; it stays null until initLayout runs.
     */
    protected View mContextView = null;

    protected View customActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.shared().setActivityManager(this);

        // Bars are styled before setContentView, and initViews runs after it, so findViewById
        // calls in initViews see the inflated layout.
        initNavigationBarStyle();
        initLayout();
        initViews();
        initListener();
        initData();
    }

    protected void initNavigationBarStyle() {
        if (isHideStatusBar()) {
            hideStatusBar();
        }

        if (isShowBackIcon()) {
            // The arrow's click reaches onOptionsItemSelected as android.R.id.home, which finishes
            // the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_left_dark);
        }

        // A hidden action bar means content runs under a transparent status bar. Otherwise the
        // status bar is white with dark icons, unless it was made transparent above.
        if (isHideActionBar()) {
            hideActionBar();
        } else if (!isHideStatusBar()) {
            lightStatusBar();
        }

        // A non-null view from getNavigationBarView fills the action bar at full width and height,
        // and it is kept in customActionBar for subclasses.
        View x = getNavigationBarView();
        if (x != null) {
            customActionBar = x;

            ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            // 使用自定义的导航栏
            getSupportActionBar().setCustomView(x, param);
        }
    }

    private void lightStatusBar() {
        // Dark status-bar icons on a white bar; setSystemUiVisibility replaces all earlier flags
        // with this single one.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 沉浸状态导航栏
     */
    public void hideActionBar() {
        // Hiding the action bar also makes content extend under a transparent status bar.
        hideStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * 内容延伸到状态栏下，并且将状态栏背景设置为透明
     */
    public void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 在子类中定义需要继承的布局文件
     */
    public abstract int getViewLayout();

    protected void initLayout() {
        int layout = getViewLayout();
        // With a null parent, the layout params on the root element of the layout file are not
        // applied by this inflate.
        mContextView = LayoutInflater.from(this).inflate(layout, null);
        setContentView(mContextView);
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    protected void initListener() {

    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isHideStatusBar() {
        return false;
    }

    protected boolean isHideActionBar() {
        return false;
    }

    /**
     * 获取自定义导航栏控件
     */
    protected View getNavigationBarView() {
        return null;
    }

    protected boolean isShowBackIcon() {
        return false;
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Extras are copied flat into the intent, so the target reads each key directly from its
        // intent.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int req, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            // Unlike startActivity, the bundle is nested under the "data" extra, so the target
            // must read it with getBundleExtra("data").
            intent.putExtra("data", bundle);
        }

        startActivityForResult(intent, req);
    }

    public void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void startActivityAndClearHistory(Class cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The started activity becomes the root of a cleared task, so Back does not return to
        // earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    public void startActivityAndClearHistory(Class cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void replaceActivity(Class cls) {
        // finish only schedules this activity to close, so starting the next one from this context
        // afterwards still works.
        finish();
        startActivity(cls);
    }

    public void replaceActivity(Class cls, Bundle args) {
        finish();
        startActivity(cls, args);
    }

    public void fullScreen() {
        this.hideActionBar();
    }

    /**
     * 给控件设置事件监听
     *
     * @param ids
     */
    public void setOnClickListeners(int... ids) {
        // Ids not found in the current layout are skipped; found views call this activity's
        // onClick, which does nothing unless a subclass overrides it.
        int i = 0;
        for (i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null) {
                findViewById(ids[i]).setOnClickListener((View.OnClickListener) this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the back arrow turned on by isShowBackIcon; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void setOptionsMenuIconColor(Menu menu, int ownerId) {
        Drawable shareIcon = menu.findItem(ownerId).getIcon();
        // mutate gives this menu item its own drawable state, so the tint does not change other
        // users of the same icon resource.
        shareIcon.mutate();
        shareIcon.setTint(getActionBarMenuIconColor());
    }

    public int getActionBarMenuIconColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.colorDark);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate is not called on restart, so the ActivityManager registration is repeated here.
        ActivityManager.shared().setActivityManager(this);

        Log.d(TAG, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "on onSaveInstanceState()");
    }

    /**
     * Single-button dialog with a fixed title; if listener is null, the button only dismisses the
     * dialog.
     */
    public void alert(String title, DialogInterface.OnClickListener listener) {
        AlertDialog dialog;

        dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(title)
                .setPositiveButton("确定", listener)
                .create();

        dialog.show();
    }

    public void confirm(String title, DialogInterface.OnClickListener yesEvent, DialogInterface.OnClickListener cancelEvent) {
        AlertDialog dialog;

        dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(title)
                .setPositiveButton("确定", yesEvent)
                .setNegativeButton("取消", (dialogInterface, i) -> {
                    // The cancel button dismisses first and then calls cancelEvent only when one
                    // is given; the positive button uses yesEvent as is.
                    dialogInterface.dismiss();

                    if (cancelEvent != null) {
                        cancelEvent.onClick(dialogInterface, i);
                    }
                })
                .create();

        dialog.show();
    }
}

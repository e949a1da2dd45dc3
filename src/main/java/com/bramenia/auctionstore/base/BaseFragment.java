/*
 * Base for the app's fragments. onCreateView inflates the layout id from getLayoutView, and
 * onViewCreated then runs initViews, initData and initListeners in that order, so views are found
 * before data is loaded. The helpers start activities with optional flat extras, and findViewById
 * searches the fragment's own view. getLayoutView returns 0 unless overridden, so each subclass
 * must supply a layout.
 */
package com.bramenia.auctionstore.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root params are not applied and the view is not attached
        // here; the fragment manager attaches the returned view.
        return inflater.inflate(getLayoutView(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);

        startActivity(intent);
    }

    /**
     * Argument order is (class, bundle, request code), unlike BaseActivity, and the bundle is
     * added as flat extras.
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int req) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, req);
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected int getLayoutView() {
        return 0;
    }

    public <T extends View> T findViewById(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed, so call
        // this only while the view exists.
        return getView().findViewById(id);
    }
}

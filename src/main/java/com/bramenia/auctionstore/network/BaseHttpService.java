/*
 * Base for the HTTP services. request posts a JSON body to getBaseUrl() plus the api path through
 * HttpUtil, then routes the reply to onResponse or onError under that api name. Each body is kept
 * in requestParams until a result arrives, so a 401 can replay the same call after a token
 * refresh. Subclasses set the onResponse or onComplete callback in their build factories.
 */
package com.bramenia.auctionstore.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.ActivityManager;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.auctionstore.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseHttpService {
    public interface OnResponse {
        void response(JSONObject jsonObject);
    }

    public interface OnComplete {
        void complete(String error, JSONObject response);

        void success(JSONObject response);

        boolean error(String code);
    }

    /**
     * Keyed by api path, so a second request to the same api on one instance overwrites the stored
     * body of the first.
     */
    public Map<String, String> requestParams = new HashMap<>();
    protected OnResponse onResponse;
    protected OnComplete onComplete;

    public String getUrl(String api) {
        return getBaseUrl() + api;
    }

    public String getBaseUrl() {
        return "shopService/api/";
    }

    public void request(String api, JSONObject jsonObject) {
        // A null body is both sent and stored as null, and a replay passes null again.
        String params = jsonObject == null ? null : jsonObject.toString();
        requestParams.put(api, params);
        HttpUtil.shared().doPost(getUrl(api), params, (response) -> onResponse(api, response), (errCode) -> onError(api, errCode));
    }

    /**
     * The stored body is dropped first. Then onResponse fires, followed by success and finally
     * complete with a null error.
     */
    protected void onResponse(String api, JSONObject jsonObject) {
        requestParams.remove(api);
        if (onResponse != null) {
            onResponse.response(jsonObject);
        }
        if (onComplete != null) {
            onComplete.success(jsonObject);
            onComplete.complete(null, jsonObject);
        }
    }

    protected boolean onError(String api, String errCode) {
        // A 401 never notifies onComplete and keeps the stored body. Without a logged-in user, it
        // shows a login-required toast and opens login, clearing the activity history.
        if ("401".equals(errCode)) {
            if (AppData.shared().getUserData() == null) {
                ToastUtil.show(AppContext.shared(), "该功能需要登录才能使用");
                BaseActivity curActivity = (BaseActivity) ActivityManager.shared().getCurrentActivity();
                if (curActivity != null) {
                    curActivity.startActivityAndClearHistory(LoginActivity.class);
                }
            } else {
                // Refresh the token, then replay the pending request
                UserService.build((response) -> {
                    // The refresh reply is saved with the refreshToken copied in from the current
                    // user data. That token is read before setUserData replaces the stored data.
                    response.put("refreshToken", AppData.shared().getUserData().getString("refreshToken"));
                    PreferencesUtil.getInstance(AppContext.shared()).setUserData(response);
                    String params = requestParams.get(api);
                    request(api, params == null ? null : JSON.parseObject(params));
                }).loginWithToken();
            }
            return false;
        } else if ("999400".equals(errCode) || "999100".equals(errCode)) {
            BaseActivity curActivity = (BaseActivity) ActivityManager.shared().getCurrentActivity();
            if (curActivity != null) {
                curActivity.startActivityAndClearHistory(LoginActivity.class);
            }
        } else {
            // For any other code, the body is dropped and showError defaults to true. An
            // onComplete callback decides the value through error, then receives complete with the
            // code and a null response.
            requestParams.remove(api);

            boolean showError = true;
            if (onComplete != null) {
                showError = onComplete.error(errCode);
                onComplete.complete(errCode, null);
            }

            return showError;
        }

        return false;
    }
}

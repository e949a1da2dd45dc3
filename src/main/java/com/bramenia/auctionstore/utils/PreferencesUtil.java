/*
 * Persists the login token, the user JSON, per-version download URLs and the last shown app guide
 * id in one private SharedPreferences file, through a lazily created singleton. Every write uses
 * commit, so it finishes on disk before returning. Storing or clearing user data also updates
 * AppData's in-memory copy and resets ShareUtil's cached invitation code, so the next share
 * fetches a code for the current user. wxAuthCode holds the state string ShareUtil sends with a
 * WeChat auth request.
 */
package com.bramenia.auctionstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppData;

public class PreferencesUtil {

    private final static String TAG = "PreferencesUtil";
    private static final String FILE_NAME = "bramenia";
    private static final String USER_DATA = "userdata";
    private static final String TOKEN_KEY = "token";
    private static final String APP_GUIDE_LATEST_ID = "app_guide_latest_id";

    private static PreferencesUtil util;
    private Context mContext;

    public static String wxAuthCode = "";

    /**
     * Creates the instance on first use; every call rebinds mContext to the application context of
     * the argument, so any Context may be passed without keeping an Activity alive.
     */
    public static PreferencesUtil getInstance(Context context) {
        if (util == null) {
            util = new PreferencesUtil();
        }

        util.mContext = context.getApplicationContext();

        return util;
    }


    public SharedPreferences get() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }


    public String getToken() {
        return get().getString(TOKEN_KEY, "");
    }

    public void setToken(String token) {
        SharedPreferences sp = get();
        SharedPreferences.Editor edit = sp.edit();
        // commit writes synchronously, so a token read straight after this call sees the new
        // value.
        edit.putString(TOKEN_KEY, token).commit();
    }


    public void clearToken() {
        SharedPreferences sp = get();
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(TOKEN_KEY).commit();
    }


    /**
     * Returns null when nothing is stored; otherwise it returns the stored text parsed into a new
     * JSONObject.
     */
    public JSONObject getUserData() {
        String data = get().getString(USER_DATA, "");
        if ("".equals(data))
            return null;
        else
            return JSON.parseObject(data);
    }

    public void setUserData(JSONObject data) {
        AppData.shared().setUserData(data);
        // Clearing the cached code ties it to the stored user: a new login or logout forces
        // ShareUtil to refetch it.
        ShareUtil.invitationCode = null;
        get()
                .edit()
                .putString(USER_DATA, data.toString())
                .commit();
    }

    public void clearUserData() {
        AppData.shared().setUserData(null);
        ShareUtil.invitationCode = null;
        get()
                .edit()
                .remove(USER_DATA)
                .commit();
    }

    /**
     * The version string is used directly as the key in the same file as the fixed keys above, so
     * each version keeps its own URL.
     */
    public void setDownloadUrl(String version, String url) {
        SharedPreferences.Editor edit = get().edit();
        edit.putString(version, url).commit();
    }

    public String getDownloadUrl(String version) {
        return get().getString(version, "");
    }

    public void setAppGuide(String guideId) {
        get().edit().putString(APP_GUIDE_LATEST_ID, guideId).commit();
    }

    public String getAppGuide() {
        // "0" is returned when no guide has been recorded yet.
        return get().getString(APP_GUIDE_LATEST_ID, "0");
    }
}

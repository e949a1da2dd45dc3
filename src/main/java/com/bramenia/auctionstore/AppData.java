/*
 * Holds in-memory app state: one shared instance carrying the user's JSON data, which AppContext
 * sets at startup from preferences, plus a static array of guide bitmaps kept apart from that
 * instance.
 */
package com.bramenia.auctionstore;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

public class AppData {
    private JSONObject userData;
    private static AppData appData = new AppData();
    private static Bitmap[] bitmaps;

    public static void setGuideBitmap(Bitmap[] guideBitmaps) {
        bitmaps = guideBitmaps;
    }
    public static Bitmap[] getGuideBitmap() {
        return bitmaps;
    }

    private AppData() {
    }

    public static AppData shared() {
        return appData;
    }

    public JSONObject getUserData() {
        return userData;
    }

    public void setUserData(JSONObject data) {
        userData = data;
    }
}

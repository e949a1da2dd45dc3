/*
 * Collects small static helpers: auction-bid checks against the logged-in user held by AppData,
 * string emptiness and phone-number masking, JSON merging, clipboard copy, app version lookup and
 * SHA-256 hex hashing. The Android-facing helpers reach the system through the AppContext
 * singleton.
 */
package com.bramenia.auctionstore.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.AppData;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    // 是否为本人最后一次出价
    public static boolean isSelfLastAuction (JSONObject data) {
        // True only when the room status is "CLOSE" and the room's current bidder id equals the
        // logged-in user's id.
        return data != null
                && "CLOSE".equals(data.getString("roomStatus"))
                && data.getString("curPersonId").equals(AppData.shared().getUserData().getString("id"));
    }

    public static boolean isLastAuctionInRoom (JSONObject data) {
        // Uses the same bidder comparison as isSelfLastAuction but skips the room-status check.
        return data != null
                && data.getString("curPersonId").equals(AppData.shared().getUserData().getString("id"));
    }

    public static boolean isEmptyString (String str) {
        return str == null || "".equals(str);
    }

    // 将手机号脱敏处理
    public static String filterPhoneNumber (String str) {
        if (isEmptyString(str)) {
            return "";
        }
        // Keeps the first three characters and characters 7 to 10, e.g. 12345678901 becomes
        // 123****8901; the input is expected to hold at least 11 characters.
        return str.substring(0, 3) + "****" + str.substring(7, 11);
    }

    public static JSONObject merge(JSONObject a, JSONObject b) {
        JSONObject json = new JSONObject();
        // Keys from b are put last, so they override equal keys from a; the result is a new
        // object.
        json.putAll(a);
        json.putAll(b);
        return json;
    }

    public static void copyToClipboard (String str) {
        ClipboardManager clipManager = (ClipboardManager) AppContext.shared().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is also used as the clip's label.
        ClipData clipData = ClipData.newPlainText(str, str);
        clipManager.setPrimaryClip(clipData);
    }

    // 获取版本信息
    public static PackageInfo getVersionInfo () {
        PackageManager manager = AppContext.shared().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for no extra package details; a failed lookup leaves info null, and both
            // version getters check for that.
            info = manager.getPackageInfo(AppContext.shared().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static long getVersionCode() {
        PackageInfo info = getVersionInfo();
        if (info == null) {
            return -1;
        }
        // From Android P the long version code is used, since the int field is deprecated there;
        // the -1 above marks missing package info.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getVersionInfo();
        if (info == null) {
            return "";
        }
        return "v" + info.versionName;
    }

    // 计算SHA-256摘要，算法不可用时原样返回
    public static String sha256 (String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("sha256");
            byte[] digest = md.digest(str.getBytes());
            // The digest is read as a positive number and printed in base 16, so leading zero
            // bytes vanish and the result can be shorter than 64 hex digits.
            BigInteger bi = new BigInteger(1, digest);
            return bi.toString(16); // 转为16进制
        } catch (NoSuchAlgorithmException e) {
        }
        return str;
    }
}

/*
 * Resolves image paths against the app's base URL and loads them through Picasso, either straight
 * into an ImageView or as a 128x128 bitmap handed to a callback. getFullPath is the shared first
 * step, and loadImageFrom runs every path through it before loading. getImageSizeFrom stands
 * apart: it reads pixel dimensions carried in an image name, without loading anything.
 */
package com.bramenia.auctionstore.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bramenia.auctionstore.AppEnv;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtil {

    static String TAG = "ImageUtil";

    /**
     * Empty input gives "", a path already starting with "http" (which also covers "https") is
     * returned as is, and anything else is appended to the part of BASE_URL before its first
     * "api/". For a BASE_URL of the form X + "api/…", "img/a.png" becomes X + "img/a.png"; with no
     * "api/" in BASE_URL, split returns the whole string and the path is appended to all of it.
     */
    public static String getFullPath(String path) {
        if (CommonUtil.isEmptyString(path))
            return "";
        if (path.startsWith("http"))
            return path;
        return AppEnv.BASE_URL.split("api/")[0] + path;
    }

    public static void loadImageFrom(String path, ImageView view) {
        if (CommonUtil.isEmptyString(path))
            return;
        String url = getFullPath(path);
        Log.i(TAG, url);

        Picasso.get().load(url).into(view);
    }

    // Picasso holds a Target only weakly: this keeps the one in flight until it answers.
    private static Target loading;

    /**
     * The callback gets the decoded bitmap on success and null on failure, so callers must accept
     * a null bitmap; onPrepareLoad deliberately does nothing.
     */
    public static void loadResourceAsBitmap(int resource, OnLoadAsBitmap onLoadAsBitmap) {
        loading = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                onLoadAsBitmap.onLoad(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                onLoadAsBitmap.onLoad(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.get().load(resource).resize(128, 128).into(loading);
    }

    /**
     * Returns null for empty input, {0, 0} when no size marker is found, and otherwise the first
     * match: "a_640X480.jpg" gives {640, 480}. Only a capital X matches, and a digit run too large
     * for an int makes parseInt throw NumberFormatException.
     */
    public static int[] getImageSizeFrom(String url) {
        if (CommonUtil.isEmptyString(url))
            return null;
        // image names carry their size as "_<width>X<height>"
        Pattern pattern = Pattern.compile("_(\\d+)X(\\d+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String width = matcher.group(1);
            String height = matcher.group(2);
            Log.i(TAG, String.format("parse image size :with=%s,height=%s", width, height));
            return new int[]{Integer.parseInt(width), Integer.parseInt(height)};
        }
        return new int[]{0, 0};
    }

    public interface OnLoadAsBitmap {
        void onLoad(Bitmap bitmap);
    }
}

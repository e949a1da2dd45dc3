/*
 * Holds one context and file path, stored by build, for a single install; install turns the path
 * into a content URI under the authority package name plus ".fileprovider", which the manifest
 * must declare.
 */
package com.bramenia.auctionstore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer through a FileProvider URI, as Android 7+
 * requires.
 */
public class InstallUtil {
    Context context;
    String path;

    public static InstallUtil build(Context context, String path) {
        InstallUtil util = new InstallUtil();
        util.context = context;
        util.path = path;
        return util;
    }

    public void install() {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the URI; NEW_TASK allows starting it from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

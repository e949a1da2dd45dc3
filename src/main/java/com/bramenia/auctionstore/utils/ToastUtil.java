/*
 * Shows a message as a long-duration Android toast on the given context.
 */
package com.bramenia.auctionstore.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

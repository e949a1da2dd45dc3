/*
 * Scales dp by display density and rounds: 10 dp at density 2.75 gives 28 px.
 */
package com.bramenia.auctionstore.utils;

import android.content.Context;

public class ViewUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

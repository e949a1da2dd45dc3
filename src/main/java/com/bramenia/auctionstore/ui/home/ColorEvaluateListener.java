/*
 * Turns a RecyclerView's vertical scroll position into a background color and hands it to a
 * callback, fading in as the list scrolls. The target color is the app's primary color unless the
 * caller passes one in.
 */
package com.bramenia.auctionstore.ui.home;

import android.animation.ArgbEvaluator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.R;

public class ColorEvaluateListener extends RecyclerView.OnScrollListener {

    public static String TAG = "ColorEvaluateListener";

    public interface OnColorChange {
        void onChange(int color);
    }

    private int primaryColor;
    private ArgbEvaluator evaluator;

    private OnColorChange onColorChange;

    public ColorEvaluateListener(OnColorChange onColorChange) {
        this.onColorChange = onColorChange;
        // Read through the application context, so this constructor needs AppContext to be ready.
        this.primaryColor = ContextCompat.getColor(AppContext.shared(), R.color.colorPrimary);
        init();
    }

    public ColorEvaluateListener(OnColorChange onColorChange, int primaryColor) {
        this.onColorChange = onColorChange;
        this.primaryColor = primaryColor;
        init();
    }

    public void init() {
        this.evaluator = new ArgbEvaluator();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // fade from transparent white to the primary color over the first 255px of scroll
        float fraction = recyclerView.computeVerticalScrollOffset() * 1f / 255;
        // Clamped so scrolling past 255px keeps the full primary color: an offset of 51 gives 0.2,
        // while 510 gives 2 and is cut to 1.
        fraction = fraction > 1 ? 1 : fraction;
        int color = (int) evaluator.evaluate(fraction, 0xffffff, primaryColor);
        // Runs on every scroll event, even when the clamped color is unchanged.
        onColorChange.onChange(color);
    }
}

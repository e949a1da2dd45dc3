// Stand-in for the carousel-banner library: loads one banner image into its ImageView.
package com.hacknife.carouselbanner.interfaces;

import android.widget.ImageView;

public interface CarouselImageFactory {
    void onLoadFactory(String path, ImageView view);
}

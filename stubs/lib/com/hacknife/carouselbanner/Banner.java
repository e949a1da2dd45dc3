// Stand-in for the carousel-banner library: holds the image loader every CarouselBanner uses.
package com.hacknife.carouselbanner;

import com.hacknife.carouselbanner.interfaces.CarouselImageFactory;

public class Banner {
    static CarouselImageFactory factory;

    public static void init(CarouselImageFactory imageFactory) {
        factory = imageFactory;
    }
}

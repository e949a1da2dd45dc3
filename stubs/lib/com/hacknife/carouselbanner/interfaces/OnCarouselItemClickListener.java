// Stand-in for the carousel-banner library: told which banner page was tapped.
package com.hacknife.carouselbanner.interfaces;

public interface OnCarouselItemClickListener {
    void onItemClick(int position, String url);
}

/*
 * Forwards each ViewPager2 page selection to the default EventBus as a PagerChangeMessage that
 * carries the selected position.
 */
package com.bramenia.auctionstore.factory;

import androidx.viewpager2.widget.ViewPager2;

import com.bramenia.auctionstore.message.PagerChangeMessage;

import org.greenrobot.eventbus.EventBus;

public class PagerChangeCallback extends ViewPager2.OnPageChangeCallback {
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        EventBus.getDefault().post(PagerChangeMessage.build(position));
    }
}

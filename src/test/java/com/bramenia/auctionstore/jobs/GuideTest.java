/*
 * Starts the guide screen with the urls extra taken from the first row of the server's guides
 * table. It checks that the banner has three pages and that the entry button stays hidden until
 * the last page is shown. Tapping the entry button then starts the main screen and finishes the
 * guide.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.GuideActivity;

import org.junit.Test;

import cn.bingoogolapple.bgabanner.BGABanner;

/** Job 3: the guide pages come from the "urls" extra; the last page's entry opens the main screen. */
public class GuideTest extends StoreTestBase {

    @Test
    public void theLastPageEntersMain() {
        Bundle extras = new Bundle();
        // messageUri holds the page list as a single string and is passed unchanged, so the guide
        // itself must turn it into the three pages counted below.
        extras.putString("urls", server.table("guides").getJSONObject(0).getString("messageUri"));
        GuideActivity guide = start(GuideActivity.class, extras);
        BGABanner banner = guide.findViewById(R.id.banner);
        View entry = guide.findViewById(R.id.entry);
        assertEquals(3, banner.getItemCount());
        assertEquals(View.GONE, entry.getVisibility());
        // Index 2 is the third and last page. settle() lets the page change reach the code that
        // shows the entry.
        banner.setCurrentItem(2);
        settle();
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

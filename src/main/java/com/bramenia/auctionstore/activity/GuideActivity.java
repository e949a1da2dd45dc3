/*
 * Full-screen guide pager that shows the comma-separated image URLs from the "urls" extra in a
 * BGABanner. Tapping the banner's entry view closes the guide and opens MainActivity with the back
 * history cleared.
 */
package com.bramenia.auctionstore.activity;

import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class GuideActivity extends BaseActivity {
    BGABanner mCarouselBanner;
    List<String> mBanners;
    @Override
    protected void initViews() {
        super.initViews();
        // Starts hidden; BGABanner controls when the entry view appears.
        findViewById(R.id.entry).setVisibility(View.GONE);
        mCarouselBanner = findViewById(R.id.banner);
        mCarouselBanner.setEnterSkipViewId(R.id.entry, 0);
        // Registers the same entry view again with a delegate, so the tap also runs the exit code.
        mCarouselBanner.setEnterSkipViewIdAndDelegate(R.id.entry, 0, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                finish();
                startActivityAndClearHistory(MainActivity.class);
            }
        });
        mCarouselBanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                // Each model is one URL string, expanded by ImageUtil.getFullPath and loaded by
                // Picasso into the page.
                Picasso.get().load(ImageUtil.getFullPath((String) model)).into((ImageView) itemView);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The intent must carry a non-null "urls" extra, because it is split without a check.
        String urs = getIntent().getExtras().getString("urls");
        mBanners = Arrays.asList(urs.split(","));
        mCarouselBanner.setData(mBanners, null);
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isHideStatusBar() {
        return true;
    }
}

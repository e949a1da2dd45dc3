// Stand-in for the carousel-banner library: a ViewPager of images that turns pages by itself.
package com.hacknife.carouselbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hacknife.carouselbanner.interfaces.OnCarouselItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CarouselBanner extends FrameLayout {
    private static final long DELAY = 3000;
    private final List<String> urls = new ArrayList<>();
    private final ViewPager pager;
    private final PagerAdapter adapter;
    private OnCarouselItemClickListener listener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            postDelayed(this, DELAY);
        }
    };

    public CarouselBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = urls.get(position);
                if (Banner.factory != null) Banner.factory.onLoadFactory(url, image);
                image.setOnClickListener(v -> {
                    if (listener != null) listener.onItemClick(position, url);
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        pager.setAdapter(adapter);
        // A drag by the user holds the timer; it starts over once the pager settles.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) removeCallbacks(turn);
                else if (state == ViewPager.SCROLL_STATE_IDLE) restart();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initBanner(List<String> list) {
        urls.clear();
        if (list != null) urls.addAll(list);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        restart();
    }

    public void setOnCarouselItemClickListener(OnCarouselItemClickListener l) {
        listener = l;
    }

    private void restart() {
        removeCallbacks(turn);
        if (isAttachedToWindow()) postDelayed(turn, DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

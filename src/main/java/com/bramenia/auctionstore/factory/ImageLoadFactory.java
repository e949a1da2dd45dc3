/*
 * Loads carousel banner images with Picasso, cropping them to fill the view. Relative paths are
 * first turned into full URLs.
 */
package com.bramenia.auctionstore.factory;

import android.widget.ImageView;

import com.hacknife.carouselbanner.interfaces.CarouselImageFactory;
import com.bramenia.auctionstore.utils.ImageUtil;
import com.squareup.picasso.Picasso;

public class ImageLoadFactory implements CarouselImageFactory {
    @Override
    public void onLoadFactory(String path, ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(getFullUrl(path)).into(view);
    }

    public String getFullUrl(String path){
        // Any path starting with "http", https included, is used as is; all other paths go through
        // ImageUtil.getFullPath.
        if (!path.startsWith("http")){
            return ImageUtil.getFullPath(path);
        }

        return path;
    }
}

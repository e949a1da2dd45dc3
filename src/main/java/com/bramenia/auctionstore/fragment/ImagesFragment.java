/*
 * Displays a vertical list of images given as URL strings, each scaled to the screen width. It
 * makes no request of its own. The caller pushes URLs through initIamges, which wraps each one as
 * a JSONObject with a "url" key and replaces the adapter's data. bindItemViewData reads that key
 * back, sizes the view, and loads the image.
 */
package com.bramenia.auctionstore.fragment;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagesFragment extends BaseListFragment {
    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_image;
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[]{R.id.image};
    }

    @Override
    protected void onItemClick(int position, JSONObject jsonObject, View view) {

    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject item, int position) {
        ImageView image = (ImageView) holder.viewMap.get(R.id.image);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        String url = item.getString("url");
        int[] imageSize = ImageUtil.getImageSizeFrom(url);
        if (imageSize != null) {
            // 按屏幕宽度等比缩放图片
            double rate = deviceWidth * 1.0f / imageSize[0];
            int trueWidth = (int) (imageSize[0] * rate);
            int trueHeight = (int) (imageSize[1] * rate);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(trueWidth, trueHeight);
            image.setLayoutParams(params);
        }
        ImageUtil.loadImageFrom(url, image);
    }

    /**
     * Holds the array last applied and starts empty, so a first call with an empty array is
     * skipped.
     */
    String[] originalList = new String[]{};

    public void initIamges(String[] images) {
        // deepEquals compares the arrays element by element. The same URLs in the same order skip
        // the rebuild, while any change in content or order replaces the whole data source.
        if (Arrays.deepEquals(originalList, images)) {
            return;
        } else {
            originalList = images;
        }
        List<JSONObject> dataSource = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", images[i]);
            dataSource.add(jsonObject);
        }
        adapter.setDataSource(dataSource);
    }
}

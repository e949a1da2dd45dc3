/*
 * Selectable list of top-level categories, with data supplied from outside through setDataSource.
 * current holds the selected position, and bindItemViewData styles that row differently. A click
 * on another row moves the selection, redraws the old and new rows, and posts a
 * ClassifyItemMessage with the category id on the default EventBus.
 */
package com.bramenia.auctionstore.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.message.ClassifyItemMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopClassifyListFragment extends BaseListFragment {

    /**
     * The selected position starts at 0, so the first row is shown as selected. Replacing the data
     * does not reset it.
     */
    int current = 0;

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected int[] getBindItemIds() {
        return new int[] {R.id.tv_top_classify_item};
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_top_classify;
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject data, int position) {
        TextView tv_top_classify_item = (TextView) holder.viewMap.get(R.id.tv_top_classify_item);
        tv_top_classify_item.setText(data.getString("className"));
        Resources resources = tv_top_classify_item.getResources();
        // Both branches set the background and the text color, because a recycled view may still
        // carry the selected style.
        if (current == position) {
            tv_top_classify_item.setBackground(resources.getDrawable(R.drawable.background_item_selected));
            tv_top_classify_item.setTextColor(resources.getColor(R.color.colorPrimary));
        } else {
            tv_top_classify_item.setBackground(null);
            tv_top_classify_item.setTextColor(resources.getColor(R.color.colorDark));
        }
    }

    @Override
    protected void onItemClick(int position, JSONObject data, View view) {
        int temp = current;
        // Tapping the row that is already selected returns early, so no redraw happens and no
        // message is posted.
        if (temp == position) {
            return;
        }
        current = position;
        // Only the new and old rows are redrawn, not the whole list. temp keeps the old position
        // because current has already been overwritten.
        adapter.notifyItemChanged(position);
        adapter.notifyItemChanged(temp);
        EventBus.getDefault().post(ClassifyItemMessage.build(data.getString("id")));
    }

    public void setDataSource(List<JSONObject> dataSource) {
        this.adapter.setDataSource(dataSource);
    }


}

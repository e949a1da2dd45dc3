/*
 * Single-selection list of category names. Each row shows an item's className, and the row at
 * checkedPos gets the selected background and primary text color. Tapping another row moves
 * checkedPos, redraws every row and reports the position and item to the registered listener. The
 * selection starts on row 0 and is kept by index, so the same index stays checked after
 * setDataSource.
 */
package com.bramenia.auctionstore.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;

import java.util.ArrayList;
import java.util.List;

public class CopyRecyclerViewLinearLayoutAdapter extends RecyclerView.Adapter<CopyRecyclerViewLinearLayoutAdapter.MyViewHolder> {
    private List<JSONObject> mDataset = new ArrayList<>();
    /**
     * Index of the highlighted row; it starts at 0, so the first row shows as checked before any
     * tap.
     */
    int checkedPos = 0;

    OnClickItemListener onClickItemListener;

    /**
     * The given list is used directly, replacing the empty initial list; later changes to it
     * appear only after a notify call.
     */
    public CopyRecyclerViewLinearLayoutAdapter(ArrayList<JSONObject> dataset) {
        mDataset = dataset;
    }


    public void setDataSource(ArrayList<JSONObject> dataset) {
        mDataset = dataset;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public LinearLayout linearLayout;

        public MyViewHolder(LinearLayout v) {
            super(v);
            name = v.findViewById(R.id.tv_top_classify_item);

            linearLayout = v;
        }
    }


    @Override
    public CopyRecyclerViewLinearLayoutAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_top_classify, parent, false);
        CopyRecyclerViewLinearLayoutAdapter.MyViewHolder vh = new CopyRecyclerViewLinearLayoutAdapter.MyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(CopyRecyclerViewLinearLayoutAdapter.MyViewHolder holder, int position) {
        holder.name.setText(mDataset.get(position).getString("className"));
        // Both branches set background and text color, so recycled rows never keep the checked look.
        if (position == checkedPos) {
            holder.name.setBackgroundResource(R.drawable.background_item_selected);
            holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(), R.color.colorPrimary));
        } else {
            holder.name.setBackground(null);
            holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(), R.color.colorDark));
        }
        holder.name.setOnClickListener(view -> {
            // Tapping the row that is already checked does nothing, so the listener fires only
            // when the selection actually changes.
            if (position == checkedPos) {
                return;
            } else {
                checkedPos = position;
            }

            // A full refresh is needed because the previously checked index is not kept, and both
            // the old and the new row must be redrawn.
            notifyDataSetChanged();

            if (onClickItemListener != null) {
                onClickItemListener.onClick(position, mDataset.get(position));
            }
        });
    }

    public void setOnListItemClickListener(OnClickItemListener l) {
        // Only one listener is held; a later call replaces the earlier one, and passing null turns
        // reporting off.
        onClickItemListener = l;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnClickItemListener {
        void onClick(int pos, JSONObject item);
    }
}

/*
 * Generic list adapter whose rows are defined by a ListLifeCycle. The ListLifeCycle supplies the
 * row layout, the ids of child views to look up once per holder, and the binding code. It is also
 * told, after each setDataSource, whether any data is present. Taps on a row go to the optional
 * OnClickItemListener with the bound position, item and view.
 */
package com.bramenia.auctionstore.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.MyViewHolder> {
    private List<JSONObject> mDataset = new ArrayList<>();

    OnClickItemListener onClickItemListener;

    ListLifeCycle listLifeCycle;


    /**
     * The ListLifeCycle is set only by this constructor; setDataSource, onCreateViewHolder and
     * onBindViewHolder all call it.
     */
    public BaseListAdapter(ListLifeCycle lifeCycle) {
        listLifeCycle = lifeCycle;
    }

    public BaseListAdapter(ArrayList<JSONObject> dataset) {
        mDataset = dataset;
    }

    public void setDataSource(List<JSONObject> dataset) {
        mDataset = dataset;

        listLifeCycle.dataDidSet(mDataset.size() > 0);

        notifyDataSetChanged();
    }

    public void addDataSource(List<JSONObject> dataset) {
        // Appends to the current list in place, so a list passed earlier to setDataSource or the
        // constructor grows too; dataDidSet is not called.
        mDataset.addAll(dataset);

        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child views cached by id when the holder is created; an id missing from the row layout
         * maps to null.
         */
        public HashMap<Integer, View> viewMap = new HashMap<>();

        public MyViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(listLifeCycle.getItemLayout(), parent, false);

        MyViewHolder vh = new MyViewHolder(v);

        int[] viewIds = listLifeCycle.getBindItemViewId();
        for (int i = 0; i < viewIds.length; i++) {
            vh.viewMap.put(viewIds[i], v.findViewById(viewIds[i]));
        }

        return vh;
    }

    public interface ListLifeCycle {
        public int[] getBindItemViewId();

        public int getItemLayout();

        public void onBindItemView(MyViewHolder holder, JSONObject item, int position);

        public void dataDidSet(boolean hasData);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row click listener is set before onBindItemView, so binding code that sets its own
        // listener on itemView replaces this one.
        holder.itemView.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClick(position, mDataset.get(position), v);
            }
        });

        listLifeCycle.onBindItemView(holder, mDataset.get(position), position);
    }

    public void setOnListItemClickListener(OnClickItemListener l) {
        onClickItemListener = l;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnClickItemListener {
        void onClick(int pos, JSONObject item, View view);
    }
}

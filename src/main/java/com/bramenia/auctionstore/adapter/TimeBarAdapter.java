/*
 * Time-slot selector: each row shows jpTime and name, and the row whose jpStartTime equals
 * currentCheckedTime is drawn as selected. A tap stores that row's start time, posts a
 * TimeItemMessage carrying it on the default EventBus, and redraws only the previously selected
 * and the newly selected rows. Because selection is matched by start time rather than index, it
 * follows the slot when the list is replaced, and no row is selected if the new list lacks that
 * time.
 */
package com.bramenia.auctionstore.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.message.TimeItemMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TimeBarAdapter extends RecyclerView.Adapter<TimeBarAdapter.MyViewHolder> {
    private List<JSONObject> mDataset = new ArrayList<>();
    /**
     * Start time of the selected slot. It is set to the first item's jpStartTime when the list is
     * non-empty; otherwise it stays empty and matches no row.
     */
    private String currentCheckedTime = "";

    /**
     * Index of the last row drawn as selected. onBindViewHolder updates it whenever a selected row
     * is bound, so onItemClicked knows which row to redraw as unselected.
     */
    private int lastPosition = 0;
    private int currentPosition = 0;

    public TimeBarAdapter(ArrayList<JSONObject> dataset) {
        mDataset = dataset;

        if (mDataset.size() > 0) {
            currentCheckedTime = mDataset.get(0).getString("jpStartTime");
        }
    }

    public void setDataSource(ArrayList<JSONObject> dataset) {
        // Passing the same list instance is ignored, so changes made in place to the current list
        // are not redrawn by this call.
        if (dataset == mDataset) {
            return;
        }

        mDataset = dataset;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView name;
        public LinearLayout layout;

        public MyViewHolder(LinearLayout v) {
            super(v);

            layout = v;

            time = v.findViewById(R.id.tv_time_bar_time);
            name = v.findViewById(R.id.tv_time_bar_text);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_time_bar_item, parent, false);
        TimeBarAdapter.MyViewHolder vh = new TimeBarAdapter.MyViewHolder(v);

        return vh;
    }

    private void onItemClicked(int currentPosition) {
        this.currentPosition = currentPosition;
        currentCheckedTime = mDataset.get(currentPosition).getString("jpStartTime");

        TimeItemMessage msg = new TimeItemMessage();
        msg.setTime(currentCheckedTime);
        EventBus.getDefault().post(msg);

        // Example: row 0 is selected and row 2 is tapped, so rows 0 and 2 are redrawn and
        // lastPosition becomes 2; tapping row 2 again redraws it only once.
        notifyItemChanged(lastPosition);
        if (this.currentPosition != lastPosition) {
            notifyItemChanged(this.currentPosition);
        }
        lastPosition = this.currentPosition;
    }

    @Override
    public void onBindViewHolder(TimeBarAdapter.MyViewHolder holder, int position) {
        if (mDataset.get(position).getString("jpStartTime").equals(currentCheckedTime)) {
            holder.time.setTextColor(ContextCompat.getColorStateList(AppContext.shared(), R.color.colorPrimary));
            holder.name.setTextColor(Color.WHITE);
            holder.name.setBackgroundResource(R.drawable.shape_button_corner_round);
            lastPosition = position;
        } else {
            holder.time.setTextColor(Color.BLACK);
            // Color value 0 is fully transparent, which removes the rounded selection background.
            holder.name.setBackgroundColor(0);
            holder.name.setTextColor(Color.GRAY);
        }

        holder.time.setText(mDataset.get(position).getString("jpTime"));
        holder.name.setText(mDataset.get(position).getString("name"));
        holder.layout.setOnClickListener(v -> {
            onItemClicked(position);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

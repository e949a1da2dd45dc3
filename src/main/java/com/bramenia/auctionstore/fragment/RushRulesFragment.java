/*
 * Shows a rule table whose rows and current step come from outside through setRulesData. Row 0 is
 * a header whose cells are shown as raw text. Later rows have their amounts formatted, and the row
 * whose step equals the current step is drawn in red.
 */
package com.bramenia.auctionstore.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseListAdapter;
import com.bramenia.auctionstore.base.BaseListFragment;
import com.bramenia.auctionstore.utils.AmountUtil;

import java.util.List;

public class RushRulesFragment extends BaseListFragment {

    /**
     * The step to highlight. It is compared with each data row's "step" value at bind time and
     * starts at 0.
     */
    int step = 0;

    @Override
    protected int[] getBindItemIds() {
        return new int[] {R.id.step, R.id.rush_amount, R.id.numbers, R.id.result, R.id.red_packet};
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_item_rush_rule;
    }

    @Override
    protected boolean isShowNoDataLayout() {
        return false;
    }

    @Override
    protected void bindItemViewData(BaseListAdapter.MyViewHolder holder, JSONObject data, int position) {
        TextView step = (TextView) holder.viewMap.get(R.id.step);
        TextView rush_amount = (TextView) holder.viewMap.get(R.id.rush_amount);
        TextView numbers = (TextView) holder.viewMap.get(R.id.numbers);
        TextView result = (TextView) holder.viewMap.get(R.id.result);
        TextView red_packet = (TextView) holder.viewMap.get(R.id.red_packet);
        String s_amount = null;
        String s_result = null;
        String s_red_packet = null;
        int color = Color.DKGRAY;
        // Position 0 is treated as the header. Its cells are shown as given and it always stays
        // dark gray, whatever its step value.
        if (position > 0) {
            s_amount = AmountUtil.format(data.getDouble("amount"));
            s_result = AmountUtil.format(data.getDouble("result"));
            s_red_packet = AmountUtil.format(data.getDouble("redPacket"));
            // For example, with the current step set to 2, the row whose step is 2 turns red and
            // every other data row stays dark gray.
            if (data.getIntValue("step") == this.step) {
                color = Color.RED;
            }
        } else {
            s_amount = data.getString("amount");
            s_result = data.getString("result");
            s_red_packet = data.getString("redPacket");
        }

        step.setText(data.getString("step"));
        rush_amount.setText(s_amount);
        numbers.setText(data.getString("numbers"));
        result.setText(s_result);
        red_packet.setText(s_red_packet);

        // The color is set on every bind, in both cases, so a recycled view never keeps the red
        // from a row it showed before.
        step.setTextColor(color);
        rush_amount.setTextColor(color);
        numbers.setTextColor(color);
        result.setTextColor(color);
        red_packet.setTextColor(color);
    }

    @Override
    protected void onItemClick(int position, JSONObject data, View view) {

    }

    /**
     * Both the rows and the step to highlight are replaced together. Rows read the step whenever
     * they are bound.
     */
    public void setRulesData(List<JSONObject> rules, int current) {
        adapter.setDataSource(rules);
        step = current;
    }
}

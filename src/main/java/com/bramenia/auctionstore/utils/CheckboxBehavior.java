/*
 * Makes a group of checkboxes act as exclusive choices by listening to all of them and flipping
 * the others whenever one changes.
 */
package com.bramenia.auctionstore.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

// checkbox工具，用于实现多个checkbox互斥选择的效果
public class CheckboxBehavior implements CompoundButton.OnCheckedChangeListener {
    ArrayList<CheckBox> list = new ArrayList<>();
    /**
     * Id of the box toggled last, or -1 until any box changes; it is set on checking and
     * unchecking alike.
     */
    int checkedId = -1;

    public CheckboxBehavior (View parent, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            CheckBox v = parent.findViewById(ids[i]);
            list.add(v);
            v.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        checkedId = compoundButton.getId();

        for (int i = 0; i < list.size(); i++) {
            CheckBox se = list.get(i);
            if (se != compoundButton) {
                // 取反
                se.setChecked(!b);
            }
        }
    }

    public int getCheckedId() {
        return checkedId;
    }
}

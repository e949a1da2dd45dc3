/*
 * A fresh form is saved repeatedly, and each save reads back the latest toast, so the validation
 * messages are checked one at a time in the order the form tests its fields. The region picker
 * dialog then fills the city box, and the server's addresses table is checked for the inserted or
 * updated rows.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.AddressOperationActivity;

import org.junit.Test;

/** Job 23: add or edit an address: the checks, the region picker, insert and update. */
public class AddressEditTest extends StoreTestBase {
    private AddressOperationActivity form;

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * The toast is read right after the click, so this sees only messages shown synchronously; a
     * save that goes to the server is followed by done instead.
     */
    private String save() {
        form.findViewById(R.id.btn_add_update_address).performClick();
        return toast();
    }

    /**
     * Waits until the form finishes after the server's answer, then checks the success toast.
     */
    private void done() {
        waitFor(form::isFinishing);
        assertEquals("操作成功", toast());
    }

    @Test
    public void checksInOrderThenPicksTheRegionAndInserts() {
        login();
        form = start(AddressOperationActivity.class, null);
        assertEquals("请输入姓名", save());
        type(R.id.tv_name, "李四");
        // Ten digits, so the eleven-digit check rejects it.
        type(R.id.tv_number, "1391234567");
        assertEquals("请输入11位手机号码", save());
        type(R.id.tv_number, "13912345678");
        assertEquals("请选择省市区", save());
        form.findViewById(R.id.tv_city_box).performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog") != null);
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog");
        ViewGroup picker = dialog.getDialog().findViewById(R.id.pv_address);
        // The picker's second child is used as the list of names; the three clicks at positions 0,
        // 1 and 2 are expected to pick province, city and county in turn.
        ListView names = (ListView) picker.getChildAt(1);
        names.performItemClick(null, 0, 0);
        names.performItemClick(null, 1, 1);
        names.performItemClick(null, 2, 2);
        withText(picker, "确定").performClick();
        assertEquals("广东省 深圳市 南山区", text(form, R.id.tv_city_box));
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog") == null);
        assertEquals("请输入详细地址", save());
        type(R.id.tv_address, "科技园1号");
        save();
        done();
        // The two seeded rows sit at indexes 0 and 1, so the insert lands at 2; its isDefault of 2
        // marks a row that is not the default, since the checkbox was left alone.
        JSONObject added = server.table("addresses").getJSONObject(2);
        assertEquals("李四 13912345678 深圳市 南山区 科技园1号 2", added.getString("name") + " " + added.getString("mobile") + " "
                + added.getString("cityAreaname") + " " + added.getString("countyAreaname") + " " + added.getString("address") + " " + added.get("isDefault"));
    }

    @Test
    public void anUpdateChangesTheRowAndMovesTheDefault() {
        login();
        Bundle b = new Bundle();
        b.putString("data", server.table("addresses").getJSONObject(1).toJSONString());
        form = start(AddressOperationActivity.class, b);
        assertEquals("上海市 上海市 浦东新区", text(form, R.id.tv_city_box));
        type(R.id.tv_address, "世纪大道300号");
        // Ticking the checkbox makes this row the default: after the update it holds isDefault 1,
        // the other row drops to 2, and the table still has two rows.
        form.findViewById(R.id.checkbox).performClick();
        save();
        done();
        JSONArray rows = server.table("addresses");
        assertEquals(2, rows.size());
        assertEquals("世纪大道300号", rows.getJSONObject(1).getString("address"));
        assertEquals(1, rows.getJSONObject(1).getIntValue("isDefault"));
        assertEquals(2, rows.getJSONObject(0).getIntValue("isDefault"));
    }
}

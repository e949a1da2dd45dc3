/*
 * Form for adding or editing a delivery address. When the intent carries a JSON string under
 * "data", the fields are filled from it and params keeps it, which marks the screen as editing;
 * otherwise the screen creates. The region comes from BottomAddressDialog, whose onSelect writes
 * the space-joined text into the city field. On submit, getValue checks the fields and builds the
 * request body. handleAddressOp then sends it as an add, or as an update with the stored id, and
 * finishes with a toast.
 */
package com.bramenia.auctionstore.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.dialog.BottomAddressDialog;
import com.bramenia.auctionstore.network.CommonService;
import com.ywp.addresspickerlib.AddressPickerView;

public class AddressOperationActivity extends BaseActivity implements AddressPickerView.OnAddressPickerSureListener, BottomAddressDialog.OnSelectedAddress {
    TextView city;
    TextView tvName;
    TextView tvNumber;
    CheckBox checkBox;
    TextView tvAddress;
    /**
     * The address being edited, or null when creating. handleAddressOp uses this to choose between
     * add and update.
     */
    JSONObject params;

    @Override
    protected void initViews() {
        super.initViews();

        city = findViewById(R.id.tv_city_box);
        tvName = findViewById(R.id.tv_name);
        tvNumber = findViewById(R.id.tv_number);
        checkBox = findViewById(R.id.checkbox);
        tvAddress = findViewById(R.id.tv_address);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            String stringData = data.getString("data", "");
            // An absent or empty data string leaves params null, so the screen stays in create
            // mode.
            if (!"".equals(stringData)) {
                params = JSON.parseObject(stringData);
                // Only an isDefault of 1 checks the box.
                int isChecked = params.getIntValue("isDefault");
                checkBox.setChecked(isChecked == 1);
                tvName.setText(params.getString("name"));
                tvNumber.setText(params.getString("mobile"));
                tvAddress.setText(params.getString("address"));
                // The three region names are joined with single spaces, which is the format
                // getValue splits apart again.
                city.setText(params.getString("nodeNodename") + " " + params.getString("cityAreaname") + " " + params.getString("countyAreaname"));
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListeners(R.id.tv_city_box, R.id.btn_add_update_address);
    }

    void showAddressPicker() {
        BottomAddressDialog dialog = new BottomAddressDialog(this);
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.tv_city_box:
                Log.i(TAG, "show address");
                showAddressPicker();
                break;
            case R.id.btn_add_update_address:
                handleAddressOp();
                break;
        }
    }

    public void backSuccess() {
        showToast("操作成功");
        finish();
    }

    public void handleAddressOp() {
        // This local params is the new request body and shadows the field that holds the edited
        // address.
        JSONObject params = getValue();
        if (params == null) {
            return;
        }

        if (this.params == null) {
            CommonService.build(data -> {
                backSuccess();
            }).addAddress(params);
        } else {
            // An edit carries the id of the loaded address.
            params.put("id", this.params.getString("id"));
            CommonService.build(data -> {
                backSuccess();
            }).updateAddress(params);
        }
    }

    @Override
    public void onSureClick(String p, String c, String area, String tag) {
        // Only the province argument reaches the city field.
        city.setText(p);
    }

    public JSONObject getValue() {
        String name = tvName.getText().toString().trim();
        String mobile = tvNumber.getText().toString().trim();
        String address = city.getText().toString().trim();
        String addressDetail = tvAddress.getText().toString().trim();

        JSONObject params = new JSONObject();
        if (name.length() == 0) {
            showToast("请输入姓名");
            return null;
        }

        // Only the length is checked: the number must be exactly 11 characters after trimming.
        if (mobile.length() != 11) {
            showToast("请输入11位手机号码");
            return null;
        }

        if (address.length() == 0) {
            showToast("请选择省市区");
            return null;
        }

        if (addressDetail.length() == 0) {
            showToast("请输入详细地址");
            return null;
        }

        // The region text splits on spaces, so "P C D" gives nodeNodename P, cityAreaname C and
        // countyAreaname D. The indexes below expect at least three parts.
        String[] addressArray = address.split(" ");
        Log.i(TAG, addressArray[0]);
        params.put("address", addressDetail);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("nodeNodename", addressArray[0]);
        params.put("cityAreaname", addressArray[1]);
        params.put("countyAreaname", addressArray[2]);
        // The default flag is sent as 1 when checked and 2 otherwise.
        params.put("isDefault", checkBox.isChecked() ? 1 : 2);

        return params;
    }

    @Override
    public void onSelect(String arg) {
        Log.i(TAG, arg);
        city.setText(arg);
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_address_operation;
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }
}

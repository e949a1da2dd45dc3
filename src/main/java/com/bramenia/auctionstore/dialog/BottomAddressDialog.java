/*
 * A bottom sheet of fixed height that hosts an address picker. When the user confirms a choice,
 * the selected province is passed to the OnSelectedAddress callback given to the constructor, and
 * the sheet closes.
 */
package com.bramenia.auctionstore.dialog;

import android.view.View;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.utils.ViewUtil;
import com.ywp.addresspickerlib.AddressPickerView;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class BottomAddressDialog extends BaseBottomDialog implements AddressPickerView.OnAddressPickerSureListener {
    OnSelectedAddress onSelectedAddress;

    public interface OnSelectedAddress{
        void onSelect(String area);
    }

    public BottomAddressDialog(OnSelectedAddress onSelectedAddress){
        this.onSelectedAddress = onSelectedAddress;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_picker_content;
    }

    @Override
    public int getHeight() {
        // A height of 500dp is converted to pixels for the current screen density.
        return ViewUtil.dp2px(getContext(), 500);
    }

    @Override
    public void bindView(View v) {
        AddressPickerView picker = v.findViewById(R.id.pv_address);
        picker.setOnAddressPickerSure(this);
    }

    @Override
    public void onSureClick(String province, String city, String area, String postcode) {
        // Only the province reaches the callback; city, area and postcode are not passed on.
        onSelectedAddress.onSelect(province);
        dismiss();
    }
}

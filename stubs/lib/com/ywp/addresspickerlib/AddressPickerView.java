// Stand-in for the address-picker library: picks province, city, district from the bundled region.json.
package com.ywp.addresspickerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressPickerView extends LinearLayout {
    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String provinceCode, String cityCode, String districtCode);
    }

    private final TextView choice;
    private final ArrayAdapter<String> names;
    private JSONArray level;
    private JSONObject province, city, district;
    private OnAddressPickerSureListener listener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        choice = new TextView(context);
        choice.setPadding(pad, pad, pad, pad);
        choice.setTextSize(16);
        // Tapping the choice starts over from the provinces.
        choice.setOnClickListener(v -> pick(null, null));
        addView(choice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject item = level.getJSONObject(position);
            if (province == null) pick(item, null);
            else if (city == null) pick(province, item);
            else {
                district = item;
                showChoice();
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            if (district == null) {
                Toast.makeText(getContext(), "请选择区县", Toast.LENGTH_SHORT).show();
            } else if (listener != null) {
                listener.onSureClick(province.getString("name") + " " + city.getString("name") + " " + district.getString("name"),
                        province.getString("code"), city.getString("code"), district.getString("code"));
            }
        });
        addView(sure, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pick(null, null);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener l) {
        listener = l;
    }

    /** Lists the provinces, the cities of p, or the districts of c, and clears the levels below. */
    private void pick(JSONObject p, JSONObject c) {
        province = p;
        city = c;
        district = null;
        level = c != null ? c.getJSONArray("districts") : p != null ? p.getJSONArray("cities") : regions();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < level.size(); i++) list.add(level.getJSONObject(i).getString("name"));
        names.clear();
        names.addAll(list);
        showChoice();
    }

    private void showChoice() {
        StringBuilder sb = new StringBuilder();
        for (JSONObject o : new JSONObject[]{province, city, district})
            if (o != null) sb.append(sb.length() > 0 ? " " : "").append(o.getString("name"));
        choice.setText(sb.length() > 0 ? sb : "请选择省份");
    }

    private static JSONArray regions;

    private static JSONArray regions() {
        if (regions == null) {
            try (InputStream in = AddressPickerView.class.getResourceAsStream("region.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                regions = JSON.parseObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("provinces");
            } catch (Exception e) {
                throw new IllegalStateException("region.json missing or unreadable", e);
            }
        }
        return regions;
    }
}

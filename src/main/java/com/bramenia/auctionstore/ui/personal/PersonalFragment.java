/*
 * Shows the signed-in user's personal page. initViews binds the text views and builds a grid menu
 * from getMenus, and onItemClick maps the tapped icon to the activity it opens. initData asks
 * CommonService for the user's profile and onLoadData fills the views from the reply. The header
 * buttons open the QR scanner, log out, share the app, or open the focus list and about pages. A
 * scanned code comes back through onActivityResult and is sent to UserService as a web-login
 * token.
 */
package com.bramenia.auctionstore.ui.personal;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.activity.AboutUsActivity;
import com.bramenia.auctionstore.activity.AddressActivity;
import com.bramenia.auctionstore.activity.ApplyListActivity;
import com.bramenia.auctionstore.activity.AuctionListActivity;
import com.bramenia.auctionstore.activity.FocusListActivity;
import com.bramenia.auctionstore.activity.FriendActivity;
import com.bramenia.auctionstore.activity.LoginActivity;
import com.bramenia.auctionstore.activity.OrderListActivity;
import com.bramenia.auctionstore.activity.QRCodeDecoder;
import com.bramenia.auctionstore.activity.RedPacketListActivity;
import com.bramenia.auctionstore.activity.WithdrawalActionActivity;
import com.bramenia.auctionstore.activity.WithdrawalActivity;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.base.BaseFragment;
import com.bramenia.auctionstore.enums.Common;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.network.UserService;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.Constant;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.auctionstore.utils.ShareUtil;
import com.bramenia.auctionstore.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These views are filled by onLoadData but assigned in initViews, so the profile callback
     * depends on initViews having run first.
     */
    TextView number,level,invitation,friends,amount,balance;
    /**
     * Holds the menu grid's drawable ids in display order, set by getMenus; onItemClick maps a
     * clicked position back through this array, so it also serves as the menu's action key.
     */
    int[] icons;

    @Override
    protected void initListeners() {
        super.initListeners();

        // Camera permission is requested at runtime before the scanner opens; SCAN_REQUEST_CODE is
        // what lets onActivityResult pick out the scan result.
        findViewById(R.id.scan).setOnClickListener(view -> {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(data -> {
                        startActivityForResult(QRCodeDecoder.class,null,Constant.SCAN_REQUEST_CODE);
                    })
                    .onDenied(data -> {
                        ToastUtil.show(getActivity(), "打开相机失败，请手动设置权限");
                    })
                    .start();
        });

        // Logout only goes ahead from the confirmation dialog's positive callback, and stored user
        // data is cleared before replaceActivity switches to LoginActivity.
        findViewById(R.id.logout).setOnClickListener(view -> {
            ((BaseActivity)getActivity()).confirm("确认要退出登录吗？", (dialog, which) -> {
                PreferencesUtil.getInstance(getActivity()).clearUserData();
                ((BaseActivity)getActivity()).replaceActivity(LoginActivity.class);
            }, null);
        });

        findViewById(R.id.btn_share).setOnClickListener(view -> ShareUtil.shareApp());
        findViewById(R.id.btn_focus).setOnClickListener(view -> startActivity(FocusListActivity.class));
        findViewById(R.id.about_us).setOnClickListener(view -> startActivity(AboutUsActivity.class));
    }

    @Override
    protected void initViews() {
        super.initViews();
        number = findViewById(R.id.tv_number);
        level = findViewById(R.id.tv_level);
        invitation = findViewById(R.id.tv_invitation);
        friends = findViewById(R.id.tv_friend_number);
        amount = findViewById(R.id.tv_red_packet);
        balance = findViewById(R.id.tv_balance);

        GridView gv = findViewById(R.id.gv_personal);
        String[] from = {"face", "name"};
        int[] to = {R.id.iv_face, R.id.tv_name};
        // The adapter copies each map's "face" and "name" entries into the item layout's image and
        // text views, pairing the from and to arrays by index.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), getMenus(), R.layout.layout_item_personal_menu, from, to);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    // 获取菜单列表
    ArrayList<Map<String, Object>> getMenus() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        // icons and names are parallel arrays, where entry i of each makes one grid cell, so a new
        // menu item needs an entry at the same index in both plus a matching case in onItemClick.
        icons = new int[]{
            R.drawable.ic_p_order,
            R.drawable.ic_p_header,
            R.drawable.ic_p_redpacket,
            R.drawable.ic_p_account2,
            R.drawable.ic_p_apply2,
            R.drawable.ic_p_auction,
            R.drawable.ic_p_address,
            R.drawable.ic_p_withdrawal
        };
        String[] names = {
                "订单", "好友", "红包", "账本", "报名记录", "竞拍记录", "收货地址", "提现"
        };
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, Object> m = new HashMap<>();
            m.put("face", icons[i]);
            m.put("name", names[i]);
            list.add(m);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the icon rather than the position, so reordering the arrays in getMenus
        // keeps each item's target; an icon with no case does nothing.
        switch(icons[position]){
            case R.drawable.ic_p_order:
                startActivity(OrderListActivity.class);
                break;
            case R.drawable.ic_p_header:
                startActivity(FriendActivity.class);
                break;
            case R.drawable.ic_p_redpacket:
                startActivity(RedPacketListActivity.class);
                break;
            case R.drawable.ic_p_account2:
                startActivity(WithdrawalActivity.class);
                break;
            case R.drawable.ic_p_apply2:
                startActivity(ApplyListActivity.class);
                break;
            case R.drawable.ic_p_auction:
                startActivity(AuctionListActivity.class);
                break;
            case R.drawable.ic_p_address:
                startActivity(AddressActivity.class);
                break;
            case R.drawable.ic_p_withdrawal:
                startActivity(WithdrawalActionActivity.class);
                break;
        }
    }


    @Override
    protected void initData() {
        super.initData();

        // Requests the user's profile; the reply is handed to onLoadData.
        CommonService.build(json -> onLoadData(json)).getUserInfo();
    }

    protected void onLoadData(JSONObject json) {
        number.setText(CommonUtil.filterPhoneNumber(json.getString("userMobile")));
        String _level = json.getString("userLevel");
        // A missing or empty level shows the ordinary-user label; any other value is looked up in
        // Common.LEVEL.
        String levelName = CommonUtil.isEmptyString(_level) ? "普通用户" : Common.LEVEL.get(_level);
        level.setText("职位: "+levelName);
        invitation.setText("邀请码: "+json.getString("invitationCode"));
        friends.setText(""+json.getIntValue("friendNum"));
        // Amounts come as integer cents and are divided by 100f, e.g. 12345 shows as 123.45 and
        // 100 as 1.0; fastjson's getIntValue yields 0 for a missing key.
        amount.setText(""+json.getIntValue("balanceTotal")/100f);
        balance.setText(""+json.getIntValue("balance")/100f);
        
        // The copy listener is attached here rather than in initListeners because it needs the
        // invitation code from this reply; each reload replaces it.
        invitation.setOnClickListener(view -> {
            CommonUtil.copyToClipboard(json.getString("invitationCode"));
            ToastUtil.show(getContext(), "已复制到剪贴板");
        });
    }

    @Override
    protected int getLayoutView() {
        return R.layout.fragment_personal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null, so it is checked before reading the "resultCode" extra, which is
        // passed on as a web-login token.
        if (requestCode == Constant.SCAN_REQUEST_CODE && data != null) {
            String s = data.getStringExtra("resultCode");
            loginFromWebToken(s);
        }
    }

    private void loginFromWebToken (String token) {
        // Only the success callback is handled, and it just shows a toast.
        UserService.build(json -> {
            ToastUtil.show(getActivity(), "登录成功");
        }).authWebLogin(token);
    }

    /**
     * Repeats the profile request so the shown figures can be refreshed from outside the fragment.
     */
    public void refreshData () {
        initData();
    }
}

/*
 * Wraps the general endpoints: ads, categories, addresses, friends, account records, user info and
 * balance, logistics, app updates, withdrawal and guides. Each method posts one request through
 * the inherited request, and the result goes to the OnResponse callback from build, the only
 * factory here. getClassify creates its own service and splits the flat category list into
 * top-level entries and sub-category rows keyed by parent id.
 */
package com.bramenia.auctionstore.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.model.BaseMultipleItem;
import com.bramenia.auctionstore.model.SubClassifyItem;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonService extends BaseHttpService {
    final String api_advert_list = "messageInfo/list";
    final String api_goods_classify = "goodClass/list";
    final String api_address_list = "receivingAddress/list";
    final String api_address_add = "receivingAddress/insert";
    final String api_address_update = "receivingAddress/update";
    final String api_address_delete = "receivingAddress/delete";
    final String api_friend_list = "user/friend";
    final String api_account_records = "integralAccount/record";
    final String api_apply_recoreds = "record/activityPerson";
    final String api_auction_records = "record/jpRecord";
    final String api_user_info = "user/info";
    final String api_amount_info = "user/balance";
    final String api_logistics_list = "expressData/list";
    final String api_update_info = "appVersion/getNewest";

    /**
     * Only an OnResponse callback can be set, so failures go through the base class's default
     * error handling.
     */
    public static CommonService build(BaseHttpService.OnResponse callback) {
        CommonService service = new CommonService();
        service.onResponse = callback;

        return service;
    }

    /**
     * This path lives under saleGood even though the service is general.
     */
    public void getTimes(JSONObject jsonObject) {
        request("saleGood/normalTime", jsonObject);
    }

    /**
     * Methods that take no arguments send a null body.
     */
    public void getAdvertList() {
        request(api_advert_list, null);
    }

    public void getClassifyList() {
        request(api_goods_classify, null);
    }

    public void getClassifyForHome() {
        JSONObject jsonObject = new JSONObject();
        // isHome=1 asks the same category endpoint that getClassifyList uses for the home-screen
        // subset.
        jsonObject.put("isHome", 1);
        request(api_goods_classify, jsonObject);
    }

    public interface OnResultClassify {
        void result(List<JSONObject> topClassifies, Map<String, List<BaseMultipleItem>> subClassifies);
    }

    static public void getClassify(OnResultClassify callback) {
        CommonService.build((response) -> {
            JSONArray list = response.getJSONArray("list");
            final List<JSONObject> topClassifies = new ArrayList<>();
            final Map<String, List<BaseMultipleItem>> subClassifies = new HashMap<>();

            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                String parentId = item.getString("parentId");
                // A parentId of "0" marks a top-level category. Any other value, including a
                // missing parentId read as null, goes into the map under that value; HashMap
                // accepts a null key.
                if ("0".equals(parentId)) {
                    topClassifies.add(item);
                } else {
                    // Each parent's list is created on the first child seen. For example, children
                    // with parents "5", "5" and "7" give two lists of sizes 2 and 1.
                    if (subClassifies.get(parentId) == null) {
                        subClassifies.put(parentId, new ArrayList<>());
                    }
                    subClassifies.get(parentId).add(new SubClassifyItem(item));
                }
            }

            // Top-level entries are passed as raw JSON, while children are wrapped as
            // SubClassifyItem rows ready for the list adapter.
            callback.result(topClassifies, subClassifies);
        }).getClassifyList();
    }

    public void getAddressList() {
        request(api_address_list, null);
    }

    public void addAddress(JSONObject jsonData) {
        request(api_address_add, jsonData);
    }

    public void deleteAddress(String id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        request(api_address_delete, jsonObject);
    }

    public void updateAddress(JSONObject jsonObject){
        request(api_address_update,jsonObject);
    }

    public void getFriendList(JSONObject jsonObject) {
        request(api_friend_list, jsonObject);
    }

    public void getRedpacketRecords(JSONObject jsonObject) {
        request(api_account_records, jsonObject);
    }

    public void getApplyRecords(JSONObject jsonObject) {
        request(api_apply_recoreds, jsonObject);
    }

    public void getAuctionRecords(JSONObject jsonObject) {
        request(api_auction_records, jsonObject);
    }

    public void getUserInfo() {
        request(api_user_info, null);
    }

    public void getUserBalanceInfo() {
        request(api_amount_info, null);
    }

    public void getLogisticsList(String orderId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        request(api_logistics_list, jsonObject);
    }

    public void getUpdateInfo() {
        JSONObject jsonObject = new JSONObject();
        long versionCode = CommonUtil.getVersionCode();
        // When CommonUtil.getVersionCode returns -1, nothing is sent and the callback never fires.
        if (versionCode == -1) return;
        jsonObject.put("appBuildOld", versionCode);
        request(api_update_info, jsonObject);
    }

    public void doWithdrawal(int amount, String weixin) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("amount", amount);
        // The weixin argument is sent under the "code" key, alongside the fixed clientType WX_APP.
        jsonObject.put("code", weixin);
        jsonObject.put("clientType", "WX_APP");
        request("integralAccount/withdrawal", jsonObject);
    }

    public void getAppGuides() {
        JSONObject jsonObject = new JSONObject();
        // The id sent comes from the value PreferencesUtil.getAppGuide stores.
        jsonObject.put("id",  PreferencesUtil.getInstance(AppContext.shared()).getAppGuide());
        request("homeNav/getNew", jsonObject);
    }
}

/*
 * Wraps the sale-good endpoints. Each instance method posts to one path, either passing the
 * caller's JSON through or building a small body from its arguments, and the reply goes to the
 * single callback set by a build factory. getActivityData chains this: its OnResponse callback
 * turns the returned list into typed rows, groups them into sections and hands them to the caller.
 */
package com.bramenia.auctionstore.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.model.ApplyActivityItem;
import com.bramenia.auctionstore.model.AuctionActivityItem;
import com.bramenia.auctionstore.model.BaseMultipleItem;
import com.bramenia.auctionstore.model.ItemTitle;
import com.bramenia.auctionstore.model.RushActivityItem;

import java.util.ArrayList;
import java.util.List;

public class AuctionActivityService extends BaseHttpService {
    final String api_activity_list = "saleGood/list";
    final String api_activity_detail = "saleGood/detailShow";
    final String api_activity_detail_for_running = "saleGood/detailJp";
    final String api_apply_activity = "saleGood/doSign";
    final String api_self_auction_list = "saleGood/myJp";
    final String api_do_auction = "saleGood/doJp";
    final String api_do_deposit = "saleGood/doDeposit";

    /**
     * A service built here fires only onResponse. Error codes therefore reach only
     * BaseHttpService.onError's default handling and never this callback.
     */
    public static AuctionActivityService build(BaseHttpService.OnResponse callback) {
        AuctionActivityService service = new AuctionActivityService();
        service.onResponse = callback;

        return service;
    }

    /**
     * This variant receives success and complete on a reply, and error and complete for codes
     * handled by the default error branch.
     */
    public static AuctionActivityService build(BaseHttpService.OnComplete callback) {
        AuctionActivityService service = new AuctionActivityService();
        service.onComplete = callback;

        return service;
    }

    public void getActivityList(JSONObject jsonObject) {
        request(api_activity_list, jsonObject);
    }

    public void getActivityDetailForApply(String saleGoodId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        request(api_activity_detail, jsonObject);
    }

    public void doDeposit(String saleGoodId, int depositAmount) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        jsonObject.put("amount", depositAmount);
        request(api_do_deposit, jsonObject);
    }

    public void applyActivity(String saleGoodId, int amount) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("amount", amount);
        jsonObject.put("saleGoodId", saleGoodId);
        request(api_apply_activity, jsonObject);
    }

    public void getSelfAuctionList(JSONObject jsonObject) {
        request(api_self_auction_list, jsonObject);
    }

    public void getAuctionProcessingDetail(String saleGoodId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        request(api_activity_detail_for_running, jsonObject);
    }

    public void getAuctionProcessingDetail(JSONObject jsonObject) {
        request(api_activity_detail_for_running, jsonObject);
    }

    /**
     * The bid price travels as a string under the jpNumber key.
     */
    public void doAuction(String saleGoodId, String jpRoomId, String price) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        jsonObject.put("jpRoomId", jpRoomId);
        jsonObject.put("jpNumber", price);
        request(api_do_auction, jsonObject);
    }

    /**
     * Like the focus methods below, the rush call uses a literal path instead of one of the fields
     * above.
     */
    public void doRush(String saleGoodId, int amount) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        jsonObject.put("amount", amount);
        request("saleGood/doQg", jsonObject);
    }

    public interface ResponseActivityList {
        void list(List<BaseMultipleItem> list, int totalCount);
    }

    static public void getActivityData(JSONObject jsonObject, ResponseActivityList callback) {
        AuctionActivityService.build(response -> {
            // fastjson returns null when the list key is missing, so a reply without "list" throws
            // NullPointerException at list.size().
            JSONArray list = response.getJSONArray("list");
            final List<BaseMultipleItem> resultList = new ArrayList<>();
            final List<BaseMultipleItem> listApply = new ArrayList<>();
            final List<BaseMultipleItem> listAuction = new ArrayList<>();
            final List<BaseMultipleItem> listRush = new ArrayList<>();

            // Both indexes start at -1 and increase with every add. Each one therefore always
            // equals its list's size minus 1, the position of that list's last row.
            int lastApplyIndex = -1;
            int lastRushIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                String type = item.getString("jpType");
                // Entries whose jpType is none of the three known values are dropped.
                if ("JP_ACTIVITY".equals(type)) {
                    listApply.add(new ApplyActivityItem(item));
                    lastApplyIndex++;
                } else if ("JP_NORMAL".equals(type)) {
                    listAuction.add(new AuctionActivityItem(item));
                } else if ("QG_ACTIVITY".equals(type)) {
                    listRush.add(new RushActivityItem(item));
                    lastRushIndex++;
                }
            }

            // The output order is: a "1" header followed by the sign-up rows, a "2" header
            // followed by the rush rows, then the auction rows with no header. For example, input
            // [normal a, activity b, rush c, activity d] gives [title 1, b, d, title 2, c, a].
            if (listApply.size() > 0) {
                resultList.add(new ItemTitle("1"));
                resultList.addAll(listApply);
                // The last row of a section is flagged by writing isLast=true into its JSON, which
                // is the same object the row binds from.
                listApply.get(lastApplyIndex).getData().put("isLast", true);
            }
            if (listRush.size() > 0) {
                resultList.add(new ItemTitle("2"));
                resultList.addAll(listRush);
                listRush.get(lastRushIndex).getData().put("isLast", true);
            }
            resultList.addAll(listAuction);
            // totalCount comes from the server and is not resultList's size. That size adds header
            // rows and leaves out dropped types.
            callback.list(resultList, response.getIntValue("totalCount"));
        }).getActivityList(jsonObject);
    }

    public void focusActivity(String saleGoodId){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        request("saleGoodFocus/addFocus",jsonObject);
    }

    public void cancelFocus(String saleGoodId){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("saleGoodId", saleGoodId);
        request("saleGoodFocus/removeFocus",jsonObject);
    }

    public void getFocusedList(JSONObject jsonObject){
        request("saleGoodFocus/list",jsonObject);
    }

    /**
     * This override returns the same path as the base class.
     */
    @Override
    public String getBaseUrl() {
        return "shopService/api/";
    }
}

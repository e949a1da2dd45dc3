/*
 * Builds request bodies for creating orders, fetching payment details and listing orders, then
 * hands each to the inherited request method with its relative endpoint path; build stores the
 * callback on the new instance.
 */
package com.bramenia.auctionstore.network;

import com.alibaba.fastjson.JSONObject;

public class OrderService extends BaseHttpService {

    final String api_create_order = "orderMain/createOrder";
    final String api_payment_body = "trade/unifiedOrder";
    final String api_order_list = "orderMain/list";

    public static OrderService build(BaseHttpService.OnResponse onResponse) {
        OrderService service = new OrderService();
        service.onResponse = onResponse;
        return service;
    }

    //创建订单
    public void createOrder(String orderType, String orderAmount, String thirdId) {
        createOrder(orderType, orderAmount, thirdId, null);
    }

    public void createOrder(String orderType, String orderAmount, String thirdId, String mailAddress) {
        JSONObject body = new JSONObject();
        body.put("orderType", orderType);
        body.put("orderAmount", orderAmount);
        body.put("thirdId", thirdId);
        // When null, mailAddress is left out of the body entirely rather than sent as null.
        if (mailAddress != null)
            body.put("mailAddress", mailAddress);
        request(api_create_order, body);
    }

    //获取支付内容
    public void getPaymentMessage(String orderId, String payModeNo, String payAmount) {
        JSONObject body = new JSONObject();
        body.put("orderId", orderId);
        body.put("payModeNo", payModeNo);
        body.put("payAmount", payAmount);
        request(api_payment_body, body);
    }

    public void getOrderList(JSONObject body) {
        // Mutates the caller's body, adding orderType_in as the two-element array JP, QG, so a
        // reused object keeps that filter.
        body.put("orderType_in", "JP,QG".split(","));
        request(api_order_list, body);
    }
}

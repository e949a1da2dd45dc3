/*
 * Builds the order confirmation screen in one of two modes, chosen in initData from the intent
 * extras. With a non-empty orderId the screen is read-only: it hides the payment and
 * address-change buttons and fills goods, price and address from the first order that
 * OrderService.getOrderList returns. Otherwise it loads item details by orderType, which also sets
 * jpId, and preselects the default address. An address picked in AddressActivity replaces it
 * through onActivityResult. createOrder needs both mailAddress and jpId, which these asynchronous
 * callbacks set, before it hands off to PaymentUtil.createOrder.
 */
package com.bramenia.auctionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.network.AuctionActivityService;
import com.bramenia.auctionstore.network.CommonService;
import com.bramenia.auctionstore.network.OrderService;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.ArrayUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.ImageUtil;
import com.bramenia.auctionstore.utils.PaymentUtil;

/**
 * 下单
 * 1. 通过竞拍房间Id创建订单
 * 2. 通过订单Id加载已经下单的订单详情
 */
public class OrderActivity extends BaseActivity {
    /**
     * The chosen address. Only setAddress assigns it, createOrder needs it non-null, and its JSON
     * text is sent as the order's address.
     */
    JSONObject mailAddress;

    // 已提交的订单号, 进入此页面, 只用来查看订单详情
    String orderId;

    /**
     * Filled from the detail response: goodId for JP, id for QG. createOrder only checks it for
     * null, as a sign that detail loading has finished.
     */
    String jpId;

    String roomId;

    String orderType;

    /**
     * Request code passed to AddressActivity and matched again in onActivityResult.
     */
    int mCodeToAddress = 1010;

    /**
     * Stores the address and renders it. A null input is ignored, so any earlier address and the
     * text already on screen stay in place.
     */
    public void setAddress(JSONObject mailAddress) {
        if(mailAddress == null) {
            return;
        }

        this.mailAddress = mailAddress;
        TextView imageView = findViewById(R.id.tv_address);
        TextView tvAddressDetail = findViewById(R.id.tv_address_detail);
        TextView tvNameMobile = findViewById(R.id.tv_name_mobile);

        // The region line joins the three area names with no separator.
        imageView.setText(mailAddress.getString("nodeNodename") + mailAddress.getString("cityAreaname")
                + mailAddress.getString("countyAreaname"));

        tvAddressDetail.setText(mailAddress.getString("address"));
        tvNameMobile.setText(mailAddress.getString("name") + mailAddress.getString("mobile"));
    }

    /**
     * Fetches the order by id. Only the first order in the list and its first goods entry are
     * read, so both arrays must be non-empty.
     */
    protected void initDataWithOrderId() {
        JSONObject params = new JSONObject();
        params.put("id",orderId);

        OrderService.build(data -> {
            JSONArray list = data.getJSONArray("list");
            JSONObject orderInfo = list.getJSONObject(0);
            JSONArray goods = orderInfo.getJSONArray("goods");
            JSONObject goodsInfo = goods.getJSONObject(0);

            TextView tvGoodsName = findViewById(R.id.tv_goods_name);
            TextView tvActivityName = findViewById(R.id.tv_activity_name);
            ImageView imageView = findViewById(R.id.iv_icon);
            TextView tvAmount = findViewById(R.id.tv_amount);

            TextView tvOrderAmount = findViewById(R.id.tv_order_amount);

            ImageUtil.loadImageFrom(goodsInfo.getString("icon"), imageView);
            tvGoodsName.setText(goodsInfo.getString("goodName"));
            tvActivityName.setText(goodsInfo.getString("sourceName"));
            tvAmount.setText(AmountUtil.f2y(goodsInfo.getIntValue("singleAmount")));
            tvOrderAmount.setText(AmountUtil.f2y(orderInfo.getIntValue("payAmount")));

            // The order keeps mailAddress as JSON text, so it is parsed back into an object before
            // setAddress.
            JSONObject address = JSON.parseObject(orderInfo.getString("mailAddress"));
            setAddress(address);
        }).getOrderList(params);

    }


    @Override
    protected void initData() {
        super.initData();


        Bundle bundle = getIntent().getExtras();

        orderType = bundle.getString("orderType");
        String id = bundle.getString("id");
        orderId = bundle.getString("orderId");
        roomId = bundle.getString("roomId");

        // An existing order id switches the screen to view-only mode. Returning here skips detail
        // and default-address loading, so jpId stays null.
        if(!CommonUtil.isEmptyString(orderId)) {
            findViewById(R.id.bt_payment).setVisibility(View.GONE);
            findViewById(R.id.btn_update_address).setVisibility(View.GONE);
            initDataWithOrderId();
            return;
        }

        // An orderType other than JP or QG starts no detail request, so jpId stays null and
        // createOrder stops with a toast.
        if("JP".equals(orderType)) {
            initWithAuction(id);
        }
        else if ("QG".equals(orderType)) {
            initWithRush(id);
        }

        // Runs whichever detail request was started. The address and detail responses may arrive
        // in either order.
        initAddressLiist();
    }


    private void initAddressLiist() {
        CommonService.build(data -> {
            JSONArray list = data.getJSONArray("list");
            // Picks the entry whose isDefault equals 1. If find yields null, setAddress leaves the
            // address unset.
            JSONObject address = (JSONObject)ArrayUtil.find(list, item-> {
                return ((JSONObject) item).getIntValue("isDefault") == 1;
            });
            setAddress(address);
        }).getAddressList();
    }


    /**
     * 竞拍活动
     */
    private void initWithAuction(String id) {
        AuctionActivityService.build(data -> {
            this.jpId = data.getString("goodId");
            TextView tvGoodsName = findViewById(R.id.tv_goods_name);
            TextView tvActivityName = findViewById(R.id.tv_activity_name);
            ImageView imageView = findViewById(R.id.iv_icon);
            TextView tvAmount = findViewById(R.id.tv_amount);

            TextView tvOrderAmount = findViewById(R.id.tv_order_amount);

            ImageUtil.loadImageFrom(data.getString("icon"), imageView);
            tvActivityName.setText(data.getString("jpName"));
            tvGoodsName.setText(data.getString("goodName") + "\n" + data.getString("title2"));

            // The room's current price, curAmount, is shown as both the unit price and the order
            // total.
            JSONObject jpRoom = data.getJSONObject("jpRoom");
            // 实时价格
            String amount =  AmountUtil.f2y(jpRoom.getIntValue("curAmount"));
            tvAmount.setText(amount);

            tvOrderAmount.setText(amount);

        }).getAuctionProcessingDetail(id);
    }


    private void initWithRush(String id) {
        AuctionActivityService.build(data -> {
            this.jpId = data.getString("id");
            TextView tvGoodsName = findViewById(R.id.tv_goods_name);
            TextView tvActivityName = findViewById(R.id.tv_activity_name);
            ImageView imageView = findViewById(R.id.iv_icon);
            TextView tvAmount = findViewById(R.id.tv_amount);

            TextView tvOrderAmount = findViewById(R.id.tv_order_amount);

            ImageUtil.loadImageFrom(data.getString("icon"), imageView);
            tvActivityName.setText(data.getString("jpName"));
            tvGoodsName.setText(data.getString("goodName") + "\n" + data.getString("title2"));

            // limitAmountNew is shown as both the unit price and the order total.
            String amount =  AmountUtil.f2y(data.getIntValue("limitAmountNew"));
            tvAmount.setText(amount);

            tvOrderAmount.setText(amount);

        }).getActivityDetailForApply(id);
    }





    @Override
    protected void initListener() {
        super.initListener();

        setOnClickListeners(R.id.address_wrapper, R.id.bt_payment);
    }


    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        switch (id) {
            case R.id.address_wrapper:
                // The address of an already submitted order cannot be changed.
                if(!CommonUtil.isEmptyString(orderId)) {
                    return;
                }
                startActivityForResult(AddressActivity.class, mCodeToAddress, null);
                break;
            case R.id.bt_payment:
                createOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_order;
    }


    /**
     * 创建订单
     * 1. 检测是否可创建,
     * 2. 根据订单类型创建
     */
    public void createOrder() {
        // Both checks depend on asynchronous loads, so tapping pay before they finish only shows a
        // toast.
        if(mailAddress == null) {
            showToast("请选择收货地址");
            return;
        }

        if(jpId == null) {
            showToast("数据未初始化");
            return;
        }

        Bundle bundle = getIntent().getExtras();

        String type = bundle.getString("orderType");
        String id = "";

        // The id sent depends on the type: JP uses the roomId extra, QG uses the rushId extra, and
        // any other type sends an empty string.
        if("JP".equals(type)) {
            id = roomId;
        }
        else if ("QG".equals(type)) {
            id = bundle.getString("rushId");
        }


        // The amount sent is the orderAmount int extra (0 if absent), not the text on screen. The
        // address goes as its JSON string.
        PaymentUtil.createOrder(type, bundle.getInt("orderAmount"), id, mailAddress.toString());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return that carries no intent leaves the current address unchanged.
        if(data == null) {
            return ;
        }

        if (requestCode == mCodeToAddress) {
            // AddressActivity returns the chosen address as JSON text in the data extra.
            JSONObject address = JSON.parseObject(data.getStringExtra("data"));
            setAddress(address);
        }
    }
}

/*
 * Covers withdrawing from the balance screen: the amount checks, the all button, then the WeChat
 * authorisation round trip. askWeChat installs WeChat, asks for 10 and returns the state the app
 * put in its auth request. answer then opens the app's WeChat entry activity with an auth response
 * that carries that state and a code. On the next resume the app sends the withdrawal, which the
 * test reads back from the server's users and records tables.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.WithdrawalActionActivity;
import com.bramenia.auctionstore.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 32: withdraw: balance, "all", the amount checks, WeChat authorisation, the request. */
public class WithdrawTest extends StoreTestBase {
    private ActivityController<WithdrawalActionActivity> screen;

    private void open() {
        login();
        // setup takes the activity to resumed, and the 39.5 balance showing means the balance
        // request finished before any amount is entered.
        screen = Robolectric.buildActivity(WithdrawalActionActivity.class).setup();
        waitFor(() -> text(screen.get(), R.id.tv_balance).equals("￥39.5"));
    }

    private String ask(String amount) {
        ((TextView) screen.get().findViewById(R.id.tv_amount)).setText(amount);
        screen.get().findViewById(R.id.btn_request_withdrawal).performClick();
        // Returns the latest toast, which is how each check reports its result.
        return toast();
    }

    @Test
    public void theAmountIsChecked() {
        open();
        assertEquals("请输入提现金额", ask(""));
        // 0.99 is just under the 1 yuan minimum and 39.51 just over the 39.5 balance, so both are
        // refused, and a lone dot counts as no amount at all.
        assertEquals("提现金额不能低于1元", ask("0.99"));
        assertEquals("提现金额不能大于可提现余额", ask("39.51"));
        assertEquals("请输入提现金额", ask("."));
        screen.get().findViewById(R.id.btn_withdrawal).performClick();
        // The all button copies the full balance into the amount field.
        assertEquals("39.5", text(screen.get(), R.id.tv_amount));
    }

    /** WeChat's answer to the app's auth request: the code, with the state it was asked with. */
    private static void answer(String state, String code) {
        Bundle resp = new Bundle();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = code;
        auth.state = state;
        auth.toBundle(resp);
        String content = "auth";
        // The extras are laid out as a message from WeChat's package, with a checksum over the
        // content, SDK version and package, so the entry activity can read it as a send-auth
        // response.
        open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(resp)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH));
    }

    /** Asks for 10 and answers with the state of the request that reached WeChat. */
    private String askWeChat() throws ReflectiveOperationException {
        installWeChat();
        open();
        assertEquals("获取微信授权", ask("10"));
        // The state is read from the intent sent to WeChat, so the answer echoes exactly what the
        // app asked with.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_state");
    }

    @Test
    public void afterWeChatAuthorisesTheRequestGoesOut() throws ReflectiveOperationException {
        answer(askWeChat(), "abc");
        assertEquals("授权成功", toast());
        // The withdrawal goes out on resume, after the authorisation has been taken.
        screen.pause().resume();
        waitFor(() -> "提现操作成功，请等待后台处理".equals(toast()));
        // The balance is held in cents: 3950 less the 1000 requested for 10 yuan leaves 2950,
        // which shows as ￥29.5.
        assertEquals(2950, server.table("users").getJSONObject(0).getIntValue("balance"));
        JSONArray records = server.table("records");
        int count = records.size();
        JSONObject record = records.getJSONObject(count - 1);
        // The newest record must be of type 41, still DEALING, for 1000 and with the code from the
        // answer.
        assertEquals("41 DEALING 1000 abc", record.get("operateType") + " " + record.get("recordStatus") + " " + record.get("amount") + " " + record.get("code"));
        waitFor(() -> text(screen.get(), R.id.tv_balance).equals("￥29.5"));
        ((TextView) screen.get().findViewById(R.id.tv_amount)).setText("5");
        screen.pause().resume();
        settle();
        // A second resume with a new amount sends nothing, so one authorisation serves one
        // request.
        assertEquals(count, records.size());
    }

    @Test
    public void anAnswerToAnotherRequestIsNotTaken() throws ReflectiveOperationException {
        askWeChat();
        int count = server.table("records").size();
        // A state the app never sent must not lead to a withdrawal, so the record count stays the
        // same.
        answer("R0.5", "forged");
        screen.pause().resume();
        settle();
        assertEquals(count, server.table("records").size());
    }
}

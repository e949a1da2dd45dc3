/*
 * Pins down the helpers the job tests rely on: amount formatting, date differences and relative
 * times, phone masking, the password hash, JSON merging and the last-bidder checks against the
 * stored user. ago builds timestamps relative to the real clock in the yyyy-MM-dd HH:mm:ss
 * pattern, and room builds a minimal auction room holding only a status and the current bidder id.
 */
package com.bramenia.auctionstore.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.utils.AmountUtil;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.DateUtil;
import com.bramenia.auctionstore.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Rules the jobs rest on: amounts, dates, masking, password hash, merge and the last bidder. */
public class RulesUtilTest extends StoreTestBase {
    private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Formats the moment that many minutes before now; a negative count gives a time in the
     * future.
     */
    private static String ago(long minutes) {
        return FMT.format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    private static JSONObject room(String status, String bidder) {
        return JSONObject.parseObject("{\"roomStatus\":\"" + status + "\",\"curPersonId\":\"" + bidder + "\"}");
    }

    @Test
    public void amountsInYuan() {
        // Amounts are in cents: f2y turns 12345 into 123.45 with the yuan suffix, format turns
        // 1000 into ￥10.0, and formatYuan turns 12345.5 into 123.455 and rounds it to 123.46.
        assertEquals("123.45元", AmountUtil.f2y(12345));
        assertEquals("￥10.0", AmountUtil.format(1000));
        assertEquals("123.46", AmountUtil.formatYuan(12345.5));
    }

    @Test
    public void diffAndTimeParts() {
        // diff gives how many milliseconds the first time lies after the second: 1 minute 30
        // seconds is 90000, and a null time gives 0.
        assertEquals(90_000, DateUtil.diff("2024-03-01 10:01:30", DateUtil.string2datetime("2024-03-01 10:00:00")));
        assertEquals(0, DateUtil.diff(null, new Date()));
        assertEquals("08:05:00", DateUtil.getTime("2024-03-01 08:05:00"));
        // Here 5 keeps the first five characters of the time, 08:05, and a null date gives an
        // empty string.
        assertEquals("08:05", DateUtil.getTime("2024-03-01 08:05:00", 5));
        assertEquals("", DateUtil.getTime(null));
    }

    @Test
    public void fromNowPicksTheLargestUnit() {
        // 400 days shows as a year and 45 days as a month, while 2 days and 2 hours shows only the
        // days.
        assertEquals("1年前", DateUtil.fromNow(ago(400L * 1440)));
        assertEquals("1月前", DateUtil.fromNow(ago(45L * 1440)));
        assertEquals("2天前", DateUtil.fromNow(ago(2 * 1440 + 120)));
        assertEquals("3小时前", DateUtil.fromNow(ago(3 * 60 + 30)));
        assertEquals("10分钟前", DateUtil.fromNow(ago(10)));
        // Less than a minute still shows as 1 minute, and a time in the future is reported by its
        // distance, the same way as a past one.
        assertEquals("1分钟前", DateUtil.fromNow(ago(0)));
        assertEquals("2天前", DateUtil.fromNow(ago(-(2 * 1440 + 120))));
    }

    @Test
    public void mobilesAreMasked() {
        // The middle four of the eleven digits are hidden, and null gives an empty string.
        assertEquals("138****5678", CommonUtil.filterPhoneNumber("13812345678"));
        assertEquals("", CommonUtil.filterPhoneNumber(null));
    }

    @Test
    public void passwordHashIsSha256OfMobileAndPassword() throws Exception {
        // this digest starts with a zero, which the hex of the number leaves out, as the server expects
        byte[] d = MessageDigest.getInstance("SHA-256").digest((MOBILE + "password8").getBytes(StandardCharsets.UTF_8));
        assertEquals(new BigInteger(1, d).toString(16), CommonUtil.sha256(MOBILE + "password8"));
        assertEquals(63, CommonUtil.sha256(MOBILE + "password8").length());
    }

    @Test
    public void mergeLetsTheSecondWin() {
        JSONObject a = JSONObject.parseObject("{\"x\":1,\"y\":1}");
        // The result takes x from the first object and y and z from the second, while the first
        // object still has y equal to 1.
        JSONObject m = CommonUtil.merge(a, JSONObject.parseObject("{\"y\":2,\"z\":2}"));
        assertEquals("{\"x\":1,\"y\":2,\"z\":2}", m.toJSONString());
        assertEquals(1, a.getIntValue("y"));
    }

    @Test
    public void lastBidderAgainstTheStoredUser() {
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setUserData(JSONObject.parseObject("{\"id\":\"1\"}"));
        // With stored user id 1, an OPEN room whose bidder is 1 counts as the last bid in the room
        // but not as the user's own last auction, which needs the room to be CLOSE. A closed room
        // with bidder 3 is not the last bid in the room, and a null room gives false.
        assertTrue(CommonUtil.isLastAuctionInRoom(room("OPEN", "1")));
        assertFalse(CommonUtil.isSelfLastAuction(room("OPEN", "1")));
        assertTrue(CommonUtil.isSelfLastAuction(room("CLOSE", "1")));
        assertFalse(CommonUtil.isLastAuctionInRoom(room("CLOSE", "3")));
        assertFalse(CommonUtil.isSelfLastAuction(null));
    }
}

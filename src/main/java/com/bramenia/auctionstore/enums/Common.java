/*
 * Maps server-side codes to display labels for member level, red packet type, auction status,
 * refund status and withdrawal status. Each map is built once, when the class loads, by pairing
 * two parallel arrays.
 */
package com.bramenia.auctionstore.enums;

import java.util.HashMap;
import java.util.Map;

public class Common {
    static public final Map<String,String> LEVEL = setKeyMap(new String[]{"1", "2", "3"}, new String[]{"普通", "初级合伙人", "高级合伙人"});
    static public final Map<String,String> REDPACKET_TYPE = setKeyMap(new String[]{"11", "12", "13", "21", "31"}, new String[]{"竞拍被超过红包", "下级红包", "初级合伙人红包", "抢购红包", "高级合伙人红包"});
    static public final Map<String,String> AUCTION_STATUS = setKeyMap(new String[]{"INIT", "SIGN", "SIGN_END", "START", "END"}, new String[]{"未开始", "报名中", "报名结束", "拍卖中", "拍卖结束"});
    static public final Map<String,String> REFUND_STATUS = setKeyMap(new String[]{"INIT", "HAS_REFUND", "NEED_REFUND", "FAIL_REFUND"}, new String[]{"未退款", "已退款", "退款中", "退款失败"});
    static public final Map<String,String> WITHDRAWAL_STATUS = setKeyMap(new String[]{"SUCCESS", "FAIL", "DEALING"}, new String[]{"成功", "失败", "处理中"});

    /**
     * Pairs keys[i] with values[i]. values needs at least as many entries as keys. A repeated key
     * keeps the last value given, and looking up an unknown code returns null.
     */
    public static Map<String,String> setKeyMap(String[] keys, String[] values){
        Map<String,String> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }

        return map;
    }
}

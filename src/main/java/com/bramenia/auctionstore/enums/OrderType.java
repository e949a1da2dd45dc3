/*
 * Holds the order type codes sent to the server, with the meaning of each in its comment.
 */
package com.bramenia.auctionstore.enums;

public class OrderType {
    static final public String DEPOSIT = "DEPOSIT"; // 保证金
    static final public String JP = "JP"; // 竞拍
    static final public String SIGN = "SIGN"; // 报名
    /**
     * The constant name and its string value differ here, so callers pass "QG".
     */
    static final public String RUSH = "QG"; // 抢购
}

/*
 * Carries one time string, set and read back unchanged.
 */
package com.bramenia.auctionstore.message;

public class TimeItemMessage {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

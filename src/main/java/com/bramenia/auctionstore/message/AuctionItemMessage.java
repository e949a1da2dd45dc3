/*
 * Holds an auction item's id, status and type as strings; the fields have no setters, so build is
 * the only way to fill them, and they stay null otherwise.
 */
package com.bramenia.auctionstore.message;

public class AuctionItemMessage {
    private String id;
    private String status;
    private String type;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    static public AuctionItemMessage build(String id, String status, String type) {
        AuctionItemMessage message = new AuctionItemMessage();
        message.id = id;
        message.status = status;
        message.type = type;
        return message;
    }
}

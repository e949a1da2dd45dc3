/*
 * Carries a single id string, with no setter. The static build method returns the same thing as
 * calling the constructor.
 */
package com.bramenia.auctionstore.message;

public class ClassifyItemMessage {
    private String id;

    public String getId() {
        return id;
    }

    public ClassifyItemMessage(String id) {
        this.id = id;
    }

    static public ClassifyItemMessage build(String id) {
        ClassifyItemMessage classifyItemMessage = new ClassifyItemMessage(id);
        return classifyItemMessage;
    }
}

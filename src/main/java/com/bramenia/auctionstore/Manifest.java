/*
 * Holds the string constants that name this app's custom permissions for JPush messages and for
 * the permission bridge.
 */
package com.bramenia.auctionstore;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bramenia.auctionstore.permission.JPUSH_MESSAGE";

        public static final String bridge = "com.bramenia.auctionstore.andpermission.bridge";
    }
}

/*
 * Chooses the server base URL, registration page URL and payment method code from ENV, which
 * starts as production. init fills them in, and a system property auctionstore.baseUrl, when set,
 * replaces only the base URL.
 */
package com.bramenia.auctionstore;

public class AppEnv {
    /**
     * Empty until init runs.
     */
    public static String BASE_URL = "";
    public static int ENV_PRODUCTION = 1;
    public static int ENV_TEST = 2;
    public static String MOBILE_URL = "";
    public static int ENV = ENV_PRODUCTION;
    public static String PAYMENT_METHOD_CODE = "";
    public static void init() {
        if (ENV == ENV_TEST) {
            BASE_URL = "https://h5test.store.example/api/jpsc/";
            MOBILE_URL = "https://h5test.store.example/#/register";
            PAYMENT_METHOD_CODE = "9299";
        } else if (ENV == ENV_PRODUCTION) {
            BASE_URL = "https://h5.store.example/api/jpsc/";
            MOBILE_URL = "https://h5.store.example/#/register";
            PAYMENT_METHOD_CODE = "101";
        }
        // The store server can be pointed elsewhere, e.g. at the stand-in on this machine.
        String baseUrl = System.getProperty("auctionstore.baseUrl");
        // The override applies in either environment and leaves MOBILE_URL and PAYMENT_METHOD_CODE
        // as chosen above.
        if (baseUrl != null) {
            BASE_URL = baseUrl;
        }
    }
    public static boolean isTest() {
        return ENV == ENV_TEST;
    }
    public static boolean isProduction() {
        return ENV == ENV_PRODUCTION;
    }
}

/*
 * Declares an empty subclass of JPush's JCommonService, adding no behavior.
 */
package com.bramenia.auctionstore.services;

import cn.jpush.android.service.JCommonService;

public class JGPushService extends JCommonService {
}

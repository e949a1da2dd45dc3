/*
 * Carries one pager position in a public field that the static build method fills in on a new
 * instance.
 */
package com.bramenia.auctionstore.message;

public class PagerChangeMessage {

   public int position;

   static public PagerChangeMessage build(int position){
       PagerChangeMessage message = new PagerChangeMessage();
       message.position = position;

       return message;
   }
}

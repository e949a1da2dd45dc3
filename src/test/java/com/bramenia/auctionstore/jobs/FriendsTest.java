/*
 * Logs in, adds a second invited user to the test server, and opens the friends list. It then
 * checks each of the two rows for its mobile number, level label and last-login text.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.FriendActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 26: the users this user invited, with level and last login. */
public class FriendsTest extends StoreTestBase {
    @Test
    public void listsTheInvitedUsers() {
        login();
        // A login time 49 hours ago, formatted like the server's times, must show as 2 days ago:
        // 49 hours is over two days but under three.
        String ago = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 49 * 3600_000L));
        // inviterId 1 matches the logged-in user's id, so the new user joins the list, and
        // userLevel 3 must show as the second row's level label.
        server.table("users").add(JSON.parseObject("{id:'9',userMobile:'13600000009',userLevel:'3',inviterId:'1',loginTime:'" + ago + "'}"));
        RecyclerView rv = start(FriendActivity.class, null).findViewById(R.id.common_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The first row is the invited user already in the server's data, who logged in three
        // hours ago. The added user comes second.
        String[][] rows = {{"13900000001", "普通", "3小时前"}, {"13600000009", "高级合伙人", "2天前"}};
        for (int i = 0; i < 2; i++)
            for (String s : rows[i]) withText(rv.findViewHolderForAdapterPosition(i).itemView, s);
    }
}

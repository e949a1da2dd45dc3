/*
 * Checks the category tab. open() adds one row to the server's classes table, starts the main
 * screen, switches to the category tab and finds the left list of top categories and the right
 * list of children. names() lays a list out and reads each row's label, and pick() taps a top
 * category and lets the screen settle. The tests check that a top category replaces the right
 * list, that a child opens the search screen with its id, and that a top category without children
 * leaves the right list empty.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.MainActivity;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.SearchResultActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** Job 12: top categories on the left, the chosen one's children on the right. */
public class ClassifyTest extends StoreTestBase {
    private MainActivity main;
    private RecyclerView top, sub;

    /**
     * The row is added before the screen starts, so it is part of the data the tab loads. With
     * parentId 1 it appears as a third child of the first top category; with parentId 0 it appears
     * as a new top category.
     */
    private void open(String id, String parentId, String name) {
        server.table("classes").add(new JSONObject().fluentPut("id", id).fluentPut("parentId", parentId).fluentPut("className", name));
        main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_classify);
        // The tab fragment is found by its tag, 2 for the category tab. The top list sits inside a
        // child fragment, while the children list sits in the tab's own view.
        Fragment classify = main.getSupportFragmentManager().findFragmentByTag("2");
        top = classify.getChildFragmentManager().findFragmentById(R.id.top_classify_list).getView().findViewById(R.id.common_list);
        sub = classify.getView().findViewById(R.id.rv_sub_classify);
        // The wait holds until the first top category's children have loaded into the right list.
        waitFor(() -> sub.getAdapter().getItemCount() > 0);
    }

    /**
     * Serves both lists. A row that has the top-category label view is read from that view, and
     * any other row is read from the child name view. Each label is followed by a space, so an
     * empty list gives "".
     */
    private static String names(RecyclerView rv) {
        // names() reads child views rather than the adapter, so the list is laid out at a height
        // of 9000 first to attach its rows.
        layOut(rv, 9000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_top_classify_item) != null ? row.findViewById(R.id.tv_top_classify_item) : row.findViewById(R.id.iv_sub_classify_name);
            s.append(t.getText()).append(' ');
        }
        return s.toString();
    }

    private void pick(String category) {
        // The top list is laid out so the category's row exists as a child that can be found by
        // its text. The click goes to the text view's parent, which is the row itself.
        names(top);
        ((View) withText(top, category).getParent()).performClick();
        // Lets the children load and the right list update finish before the test reads it.
        settle();
    }

    @Test
    public void aTopCategorySwapsTheChildrenAndAChildOpensTheSearch() {
        open("13", "1", "相机");
        assertEquals("数码 家电 美妆 ", names(top));
        assertEquals("手机平板 耳机手环 相机 ", names(sub));
        pick("家电");
        assertEquals("厨房电器 生活电器 ", names(sub));
        ((View) withText(sub, "生活电器").getParent()).performClick();
        Intent next = nextStarted(main);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("classifyId"));
    }

    @Test
    public void aTopCategoryWithoutChildrenEmptiesTheRight() {
        open("4", "0", "图书");
        pick("图书");
        assertEquals("", names(sub));
    }
}

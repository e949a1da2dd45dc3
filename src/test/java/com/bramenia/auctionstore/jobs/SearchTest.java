/*
 * Drives the search result screen through its keyword box and search icon, then reads the
 * fragment's adapter rows back as one string to compare with the expected listing. launch starts
 * the activity and keeps the result fragment, which keyword and shows both use, so launch must run
 * first in each test. Each row is written as T for item type 1, as B for any other row without
 * data, or as its data's id, and each is followed by a space.
 */
package com.bramenia.auctionstore.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.StoreTestBase;
import com.bramenia.auctionstore.activity.SearchResultActivity;
import com.bramenia.auctionstore.fragment.SearchResultFragment;
import com.bramenia.auctionstore.model.BaseMultipleItem;

import org.junit.Test;

/** Job 13: keyword and category search of auctions. */
public class SearchTest extends StoreTestBase {
    private SearchResultActivity screen;
    private SearchResultFragment results;

    /**
     * Null extras give an unfiltered search. A Bundle with classifyId narrows this search and
     * every later one to that category, as the last test shows.
     */
    private void launch(Bundle extras) {
        screen = start(SearchResultActivity.class, extras);
        results = (SearchResultFragment) screen.getSupportFragmentManager().findFragmentById(R.id.search_result_fragment);
    }

    private EditText keyword(String text) {
        EditText e = screen.findViewById(R.id.ev_keywords);
        e.setText(text);
        return e;
    }

    /**
     * The condition holds only on an exact match, so an extra row, a missing row or a dropped
     * trailing space keeps it false. For example, the first keyword search expects a type-1 row,
     * then id 101, a data-less row of another type, then id 301.
     */
    private void shows(String rows) {
        waitFor(() -> {
            StringBuilder s = new StringBuilder();
            for (BaseMultipleItem i : results.getAdapter().getData()) s.append(i.getData() != null ? i.getData().getString("id") : i.getItemType() == 1 ? "T" : "B").append(' ');
            return s.toString().equals(rows);
        });
    }

    @Test
    public void byTheSearchKeyAndTheSearchIcon() {
        launch(null);
        keyword("耳机").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows("T 101 B 301 ");
        // Settling first lets the row views bind before their text is looked up in the fragment's
        // view.
        settle();
        withText(results.getView(), "蓝牙耳机 报名竞拍");
        keyword("电");
        screen.findViewById(R.id.iv_search).performClick();
        shows("T 105 T 201 203 B 302 ");
    }

    @Test
    public void anEmptyKeywordSearchesEverything() {
        launch(null);
        // An empty keyword is not rejected: it returns every row, 101 to 107, 201 to 203, 301 and
        // 302, under their headers.
        keyword("");
        screen.findViewById(R.id.iv_search).performClick();
        shows("T 101 102 103 104 105 106 107 T 201 202 203 B 301 302 ");
    }

    @Test
    public void aCategoryFromTheExtrasStaysWithTheKeyword() {
        Bundle extras = new Bundle();
        extras.putString("classifyId", "2");
        launch(extras);
        shows("T 103 104 T 201 203 B 302 ");
        // The new search keeps the category from the extras, so only category 2 rows that also
        // match the keyword stay, and 103 and 104 drop out.
        keyword("电").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows("T 201 203 B 302 ");
    }
}

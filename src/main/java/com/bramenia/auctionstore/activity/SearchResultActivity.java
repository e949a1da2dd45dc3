/*
 * Runs product search: the keyword typed in the EditText and an optional category id from the
 * intent are both passed to SearchResultFragment.reloadDataWithParams. A search is started by the
 * keyboard search action, by the search icon, and once on opening when intent extras exist.
 */
package com.bramenia.auctionstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.fragment.SearchResultFragment;

public class SearchResultActivity extends BaseActivity {

    /**
     * Stays null unless the intent supplies "classifyId"; both search triggers pass it along with
     * the keyword.
     */
    String classifyId;
    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initViews() {
        super.initViews();
        EditText evKeyword = findViewById(R.id.ev_keywords);
        ImageView ivSearch = findViewById(R.id.iv_search);
        SearchResultFragment fragment = (SearchResultFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_result_fragment);
        evKeyword.setOnEditorActionListener((v, actionId, event) -> {
                    // Only the search action is handled and consumed; any other action returns
                    // false and is left to default handling. The keyboard is hidden only on this
                    // path, not when the icon is tapped.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        hideKeyboard(v);
                        fragment.reloadDataWithParams(evKeyword.getText().toString(), classifyId);
                        return true;
                    }
                    return false;
                }
        );

        ivSearch.setOnClickListener(v -> fragment.reloadDataWithParams(evKeyword.getText().toString(), classifyId));

        Bundle extras = getIntent().getExtras();
        // The first load happens only when extras exist, and it uses whatever text the EditText
        // holds at that moment.
        if (null != extras){
            classifyId = extras.getString("classifyId");
            fragment.reloadDataWithParams(evKeyword.getText().toString(), classifyId);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View view){
        ( (InputMethodManager)(view.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}

/*
 * ViewPager2 adapter that turns each tab's JSON object into a page fragment built by the
 * TabLifeCycle callback. Page ids are the identity hashes of the tab objects, and containsItem
 * checks ids against the same hashes. Because of this, tabs carrying equal content but held in
 * different objects still count as different pages.
 */
package com.bramenia.auctionstore.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BaseTabListAdapter extends FragmentStateAdapter {
    ArrayList<JSONObject> tabs = new ArrayList<>();
    public BaseTabListAdapter(@NonNull Fragment fragment, TabLifeCycle lifeCycle) {
        super(fragment);
        this.lifeCycle = lifeCycle;
    }

    public JSONObject getData (int position) {
        return tabs.get(position);
    }

    public void setDataSource (ArrayList<JSONObject> data) {
        // The list reference is stored, not copied. notifyDataSetChanged then lets the pager
        // rebuild its pages.
        tabs = data;
        notifyDataSetChanged();
    }

    TabLifeCycle lifeCycle;
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return lifeCycle.onCreateListFragment(position, tabs.get(position));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    // A page is known by its tab object, so a new tab list gets new pages.
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(tabs.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        // This must agree with getItemId so that FragmentStateAdapter can drop fragments whose tab
        // objects are gone. It does a linear scan over tabs.
        for (JSONObject tab : tabs) {
            if (System.identityHashCode(tab) == itemId) return true;
        }
        return false;
    }

    public interface TabLifeCycle {
        BaseListFragment onCreateListFragment (int position, JSONObject jsonObject);
    }
}

/*
 * Main screen whose bottom navigation bar switches among four tab fragments: home, categories,
 * auctions and the personal center. All four are added once in initViews under the tags "1" to
 * "4", and only one is shown at a time. A tab switch hides the shown fragment and shows the chosen
 * one, with actived tracking which one is visible. On resume, the personal tab refreshes its data,
 * and the home tab calls ActivityManager.startWithPaymentSuccessAfterActivity.
 */
package com.bramenia.auctionstore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.ui.auction.AuctionTabFragment;
import com.bramenia.auctionstore.ui.classify.ClassifyFragment;
import com.bramenia.auctionstore.ui.home.HomeFragment;
import com.bramenia.auctionstore.ui.personal.PersonalFragment;
import com.bramenia.auctionstore.utils.ActivityManager;
import com.bramenia.auctionstore.utils.PushUtil;

public class MainActivity extends BaseActivity {
    final Fragment home = new HomeFragment();
    final Fragment classify = new ClassifyFragment();
    final Fragment auctions = new AuctionTabFragment();
    final Fragment ucenter = new PersonalFragment();
    final FragmentManager fm = getSupportFragmentManager();
    /**
     * The fragment currently shown. It starts as home to match the first changeFragment call,
     * which leaves home visible.
     */
    Fragment actived = home;

    @Override
    protected void initViews() {
        super.initViews();

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // always show item labels
        navView.setLabelVisibilityMode(1);
        navView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    activeCurrentFragment(home);
                    return true;
                case R.id.navigation_classify:
                    activeCurrentFragment(classify);
                    return true;
                case R.id.navigation_auction:
                    activeCurrentFragment(auctions);
                    return true;
                case R.id.navigation_personal_center:
                    // Besides showing the tab, this reloads the personal data on every selection.
                    activeCurrentFragment(ucenter);
                    ((PersonalFragment)ucenter).refreshData();
                    return true;
            }
            // Unknown item ids return false, so the bar does not mark them as selected.
            return false;
        });

        // Home is added visible and the other three are added hidden, so the screen agrees with
        // the initial value of actived.
        changeFragment(home, "1", true);
        changeFragment(classify, "2", false);
        changeFragment(auctions, "3", false);
        changeFragment(ucenter, "4", false);
    }

    private void activeCurrentFragment(Fragment fragment) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding the previous fragment before actived is reassigned keeps a single tab visible.
        transaction.hide(actived).show(fragment).commit();
        actived = fragment;
    }

    /**
     * Adds the fragment under its tag in a separate transaction. Inactive ones are hidden in that
     * same commit, and a tab restored under that tag after a recreation is removed in it.
     */
    private void changeFragment(Fragment fragment, String tag, boolean active) {
        FragmentTransaction transaction = fm.beginTransaction().add(R.id.nav_host_fragment, fragment, tag);
        Fragment restored = fm.findFragmentByTag(tag);
        if (restored != null) transaction.remove(restored);
        if (active) {
            transaction.commit();
        } else {
            transaction.hide(fragment).commit();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // The push tag is set two seconds after data init, through the content view's message
        // queue.
        mContextView.postDelayed(()->{
            PushUtil.setTag();
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (actived instanceof PersonalFragment) {
            ((PersonalFragment) actived).refreshData();
        } else if (actived instanceof HomeFragment) {
            ActivityManager.startWithPaymentSuccessAfterActivity();
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

}

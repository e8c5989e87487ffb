/*
 * Hosts four bottom tabs whose fragments share one container and are hidden or shown rather than
 * replaced. The order and mine tabs require a saved token; without one, the selection snaps back
 * to home and the login screen opens. A HomeEvent selects the order tab and forwards its order
 * type as a sticky OrderEvent. Pressing back twice within two seconds exits the process.
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenleren.brushface.R;
import com.zenleren.brushface.fragment.CommentFragment;
import com.zenleren.brushface.fragment.HomeFragment;
import com.zenleren.brushface.fragment.MineFragment;
import com.zenleren.brushface.fragment.OrderTabFragment;
import com.zenleren.brushface.util.AnalyticsUtil;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.entity.HomeEvent;
import com.zenleren.brushface.entity.OrderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private int currentTab;
    /**
     * -1 ensures the first switchTab call, with currentTab 0, is not skipped and builds the home
     * fragment.
     */
    private int lastTab = -1;
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;
    /**
     * Each reference is either created in switchTab or recovered in onAttachFragment when the
     * system re-attaches fragments after recreation, which avoids adding a second copy.
     */
    private Fragment homeFragment, koubeiFragment, orderFragment, mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        initTabs();
        registerEventBus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Any new intent delivered to this activity returns it to the home tab.
        radioGroup.check(R.id.tab_home);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Checking the order tab runs onCheckedChanged, including its token check. The event is posted
     * sticky, so a subscriber that registers after this post still receives it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onHomeEvent(HomeEvent event) {
        if (event != null) {
            radioGroup.check(R.id.tab_order);
            OrderEvent orderEvent = new OrderEvent();
            orderEvent.orderType = event.orderType;
            EventBus.getDefault().postSticky(orderEvent);
        }
    }

    private void initTabs() {
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        switchTab();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = fragment;
        }
        if (koubeiFragment == null && fragment instanceof CommentFragment) {
            koubeiFragment = fragment;
        }
        if (orderFragment == null && fragment instanceof OrderTabFragment) {
            orderFragment = fragment;
        }
        if (mineFragment == null && fragment instanceof MineFragment) {
            mineFragment = fragment;
        }
    }

    /**
     * Back-to-exit window: the first press sets the flag and schedules message 100 to clear it
     * after 2000 ms. A second press inside that window finishes the activity and ends the process.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                exitPending = false;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(100, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The token is read on every tab change, so a login or logout elsewhere takes effect on
        // the next tap.
        String token = SpUtils.getString(this, Constants.KEY_TOKEN, "");
        switch (checkedId) {
            case R.id.tab_home:
                currentTab = 0;
                switchTab();
                break;
            case R.id.tab_koubei:
                currentTab = 1;
                switchTab();
                break;
            case R.id.tab_order:
                if (TextUtils.isEmpty(token)) {
                    // Re-checking home calls this method again with tab_home, which shows the home
                    // tab unless it is already current.
                    radioGroup.check(R.id.tab_home);
                    startActivity(new Intent(this, WXLoginActivity.class));
                } else {
                    currentTab = 2;
                    switchTab();
                }
                break;
            case R.id.tab_mine:
                if (TextUtils.isEmpty(token)) {
                    radioGroup.check(R.id.tab_home);
                    startActivity(new Intent(this, WXLoginActivity.class));
                } else {
                    currentTab = 3;
                    switchTab();
                }
                break;
            default:break;
        }
    }

    private void switchTab() {
        // Re-selecting the current tab commits no transaction.
        if (currentTab == lastTab) {
            return;
        }
        lastTab = currentTab;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);

        // Each fragment is added on its first visit only; after that it is just shown.
        if (currentTab == 0) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                fragmentTransaction.add(R.id.fragment_content, homeFragment);
            }
            fragmentTransaction.show(homeFragment);
        } else if (currentTab == 1) {
            if (koubeiFragment == null) {
                koubeiFragment = new CommentFragment();
                fragmentTransaction.add(R.id.fragment_content, koubeiFragment);
            }
            fragmentTransaction.show(koubeiFragment);
        } else if (currentTab == 2) {
            if (orderFragment == null) {
                orderFragment = new OrderTabFragment();
                fragmentTransaction.add(R.id.fragment_content, orderFragment);
            }
            fragmentTransaction.show(orderFragment);
        } else if (currentTab == 3) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                fragmentTransaction.add(R.id.fragment_content, mineFragment);
            }
            fragmentTransaction.show(mineFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Hides every fragment that exists before the chosen one is shown in the same transaction.
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (koubeiFragment != null) {
            fragmentTransaction.hide(koubeiFragment);
        }
        if (orderFragment != null) {
            fragmentTransaction.hide(orderFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired with this activity's own lifecycle.
        AnalyticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtil.onPause(this);
    }
}

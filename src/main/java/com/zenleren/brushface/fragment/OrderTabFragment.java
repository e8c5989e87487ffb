/*
 * Builds a titled tab strip over a pager of five order lists and moves to a tab when an OrderEvent
 * arrives. onOrderEvent needs the viewPager that initView assigns. Because the subscription is
 * sticky, an event posted before this screen existed is still delivered on registration.
 */
package com.zenleren.brushface.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.OrderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Orders tab: one OrderListFragment per status. An OrderEvent (sticky) selects the tab orderType.
 */
public class OrderTabFragment extends BaseFragment {
    private static final String[] TITLES = {"全部", "待付款", "待发货", "待收货", "待评价"};

    private ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_tab;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("我的订单");
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0, the full list, passes -1; positions 1 to 4 pass themselves, so the
                // title at TITLES[n] must match status n.
                return OrderListFragment.newInstance(position == 0 ? -1 : position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initData() {
        // EventBus throws if the same subscriber registers twice, so a repeated initData is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOrderEvent(OrderEvent event) {
        // orderType is used directly as the page index, so 0 to 4 select a tab.
        viewPager.setCurrentItem(event.orderType);
        // Removed once handled, so a later registration, such as after the view is rebuilt, does
        // not jump to the same tab again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}

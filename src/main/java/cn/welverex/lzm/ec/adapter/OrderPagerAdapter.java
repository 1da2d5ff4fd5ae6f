/*
 * Feeds a tabbed order ViewPager. The page count and tab titles come from orderStatuses, and the
 * page at each index shows the fragment at the same index in fragments. The two lists must line
 * up, and fragments needs at least as many entries as orderStatuses. Only the visible fragment is
 * moved to the resumed state.
 */
package cn.welverex.lzm.ec.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.welverex.lzm.common.data.bean.OrderStatus;

import java.util.List;

/**
 * @Description: 订单Tab Adapter
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments;
    /** 订单状态 */
    private List<OrderStatus> orderStatuses;

    public OrderPagerAdapter(@NonNull FragmentManager fm, List<Fragment> list, List<OrderStatus> orderStatuses, Context context) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = list;
        this.orderStatuses = orderStatuses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderStatuses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return orderStatuses.get(position).getTitle();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment still in the list reports its current index. One that has been removed
        // reports POSITION_NONE, so the pager drops it on the next notifyDataSetChanged.
        int index = fragments.indexOf(object);
        if (index == -1) {
            // fragment no longer in the list
            return POSITION_NONE;
        }
        return index;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}

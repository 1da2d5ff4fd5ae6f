// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.ViewPagerHelper (library not served by the registry).
package net.lucode.hackware.magicindicator;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

/** Forwards a ViewPager's page callbacks to a MagicIndicator, and rebuilds its titles when the pager's pages change. */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (magicIndicator.getNavigator() != null) magicIndicator.getNavigator().notifyDataSetChanged();
                }
            });
        }
        // Start from the page the pager already shows.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}

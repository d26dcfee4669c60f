/*
 * setViewPager builds one tab for each page from the pager's current adapter, then follows page
 * changes. The adapter must already be set and must implement IconTabProvider, or the cast throws
 * ClassCastException. select marks the current tab as selected at full alpha and dims every other
 * tab to half alpha.
 */
package com.veltanix.android.zena.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One icon tab for each page of a ViewPager whose adapter is an IconTabProvider. A tap shows the
 * page, a long press its title; the current page's tab is selected.
 */
public class TabBarView extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private ViewPager mViewPager;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Old tabs are removed first, so calling this again rebuilds the tabs instead of adding a
        // second set.
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(((IconTabProvider) viewPager.getAdapter()).getPageIconResId(i));
            tab.setContentDescription(viewPager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            CheatSheet.setup(tab);
            // A width of 0 with weight 1 shares the bar's width equally between the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on a change, so the starting page is marked here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }
}

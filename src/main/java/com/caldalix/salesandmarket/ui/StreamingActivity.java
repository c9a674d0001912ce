/*
 * Hosts two tabs, on-demand and live course lists, as a tab strip over a pager whose pages are a
 * CourseDemandFragment and a CourseLiveFragment. onCreate inflates the layout and binds the views,
 * then builds a CommonNavigator whose adapter draws one equally weighted title for each entry of
 * the title list. It then fills the fragment list and wires the pager. Tapping a title moves the
 * pager to that index, and each page change is passed to a FragmentContainerHelper that moves the
 * indicator line. Titles and fragments are matched by position, so both lists must keep the same
 * length and order.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 点播/直播
 */
public class StreamingActivity extends BaseActivity {

    /**
     * Index 0 is on-demand and index 1 is live, the same order in which the fragments are added
     * further down.
     */
    private static final String[] CHANNELS = new String[]{"点播", "直播"};  // 直播间tab
    /**
     * Arrays.asList gives a fixed-size view over CHANNELS, so add or remove would throw
     * UnsupportedOperationException; change the array instead.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);

    private MagicIndicator mIndicator;
    private FragmentContainerHelper mFragmentContainerHelper;

    private NoSlidingViewPaper mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews expects this layout to contain the magic_indicator and view_paper ids.
        setContentView(R.layout.activity_course);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        // Must run before the navigator and pager setup below, which dereference mIndicator and
        // mViewPager.
        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width instead of scrolling them; with
        // getTitleWeight returning 1f, each of the two tabs takes half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title list yields zero tabs rather than a NullPointerException.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the captured final parameter, so each title jumps to its own
                        // page, and the resulting onPageSelected keeps the indicator in step.
                        mViewPager.setCurrentItem(index);

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 60 dp width set below, whatever the
                // title's text width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 60));
                linePagerIndicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return linePagerIndicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }


        });
        mIndicator.setNavigator(commonNavigator);
        // The indicator is driven through this helper's handlePageSelected calls, not by binding
        // it directly to the pager.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // An overshoot tension of 2.0 makes the line slide past the target tab and spring back,
        // over 300 ms.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Cleared first so the list holds exactly the two pages, in title order.
        mFragmentList.clear();
        mFragmentList.add(new CourseDemandFragment());
        mFragmentList.add(new CourseLiveFragment());

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instance for the position; the list index must match the
                // title index.
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };

        mViewPager.setAdapter(mFragmentPagerAdapter);
        // With a limit of 1 and only two pages, both fragments stay alive while either one is
        // shown.
        mViewPager.setOffscreenPageLimit(1);//至少缓存多少个页面
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Forwards every page change, whether from a tap or from the pager itself, so the
                // indicator follows the visible page.
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

    private void findViews() {
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (NoSlidingViewPaper) findViewById(R.id.view_paper);
    }
}

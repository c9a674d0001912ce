/*
 * Shows the user's purchases in four tabs, each backed by its own fragment in a ViewPager. A
 * MagicIndicator CommonNavigator draws the tab titles and an underline. Tapping a title moves the
 * pager, and the pager's page-selected event is passed to a FragmentContainerHelper, which
 * animates the indicator to the new tab. Titles and fragments are matched by position, so CHANNELS
 * and mFragmentList must keep the same order and length.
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

public class MyPreciousActivity extends BaseActivity {
    /**
     * Tab labels in display order (goods, e-books, on-demand courses, live courses); label i names
     * fragment i in mFragmentList.
     */
    private static final String[] CHANNELS = new String[]{"商品", "电子书刊", "点播课程", "直播课程"};
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private MagicIndicator mIndicator;
    /**
     * Drives the indicator's selection animation. It receives only page-selected events, not
     * scroll offsets.
     */
    private FragmentContainerHelper mFragmentContainerHelper;
    private NoSlidingViewPaper mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_precious);
        // The toolbar is set up before findViews; both need setContentView to have inflated the
        // layout first.
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width, and getTitleWeight gives each
        // title an equal share.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With the four channels this returns 4; the null guard covers a list that was
                // never set.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(i));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pager is moved here; the indicator follows through
                        // onPageSelected below.
                        mViewPager.setCurrentItem(i);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed width set below, 60dp converted to
                // pixels, instead of the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        mIndicator.setNavigator(commonNavigator);
        // The helper is bound only after the navigator is set on the indicator, so it animates
        // that navigator.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // An overshoot tension of 2 makes the underline slightly pass its target before settling.
        // Each switch takes 300 ms.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2));
        mFragmentContainerHelper.setDuration(300);

        // Cleared first so that the list holds exactly these four fragments, in title order.
        mFragmentList.clear();
        mFragmentList.add(new BoughtProductsFragment());
        mFragmentList.add(new BoughtEBooksFragment());
        mFragmentList.add(new BoughtDemandCourseFragment());
        mFragmentList.add(new BoughtLiveCourseFragment());

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance. FragmentPagerAdapter calls getItem only when the
                // fragment manager has no fragment for that position yet.
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // A limit of 3 with four pages keeps every page alive, so switching tabs does not rebuild
        // them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, including those caused by title taps, which keeps the
                // indicator in step with the page.
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

    private void findViews() {
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);
    }
}

/*
 * Shows two favorites fragments in a pager with a MagicIndicator tab strip above it. Tab titles
 * come from CHANNELS, and tapping tab i sets pager item i, so title order must match the order of
 * mFragmentList. Page changes from the pager are passed to a FragmentContainerHelper, which moves
 * the underline indicator with an overshoot animation. findViews has to run before the navigator,
 * helper and adapter are wired, since all of them use the looked-up views.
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

public class MyFavoriteActivity extends BaseActivity {

    /**
     * CHANNELS is static, so it is set when the class loads, before this instance field reads it;
     * Arrays.asList gives a fixed-size list backed by that array.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private MagicIndicator mIndicator;
    /**
     * Bound to mIndicator; it only learns of page changes from the pager listener added below.
     */
    private FragmentContainerHelper mFragmentContainerHelper;

    private FragmentPagerAdapter mFragmentPagerAdapter;
    private NoSlidingViewPaper mViewPager;
    /**
     * Position matters: the fragment at index i is shown when tab i is tapped.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private static final String[] CHANNELS = new String[]{"纸质期刊", "电子"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs over the full width; with getTitleWeight returning 1.0 for
        // every tab, two tabs each get half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(i));

                // 正常文字颜色
                simplePagerTitleView.setNormalColor(Color.BLACK);

                // 点击后字体颜色
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(i);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below (60dp turned into
                // pixels by dip2px) instead of following the title text's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));

                // 下划线颜色
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);

                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mIndicator.setNavigator(commonNavigator);

        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Cleared first so the list holds exactly the two fragments at indices 0 and 1.
        mFragmentList.clear();
        mFragmentList.add(new MyFavoritePaperFragment());
        mFragmentList.add(new MyFavoriteElecFragment());

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // With two pages, a limit of 1 keeps the page not on screen alive as well, so switching
        // tabs does not rebuild its view.
        mViewPager.setOffscreenPageLimit(1);
        // A tab click changes the page through setCurrentItem, and this listener then forwards the
        // selected position so the indicator follows.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });

    }

    private void findViews() {
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);
    }
}

/*
 * Builds a three-tab coupon screen for unused, used and expired coupons, plus a button that opens
 * RedemptionCodeActivity. onCreate finds the views, builds a title navigator whose clicks move a
 * non-sliding pager, and wires pager selections back through FragmentContainerHelper so the
 * indicator line follows. Tabs and pages are matched by index: CHANNELS holds the titles and
 * mFragmentList holds the three fragments in the same order. The activity is its own click
 * listener and handles only the redemption button.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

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

public class MyCouponsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * CHANNELS is static, so its value exists before this instance field is initialized, even
     * though it is declared below.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();

    private MagicIndicator mIndicator;
    private FragmentContainerHelper mFragmentContainerHelper;

    private NoSlidingViewPaper mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private Button mBtnRedemptionCode;

    /**
     * Indexes 0, 1 and 2 map to the available, used and expired fragments added in onCreate. A new
     * tab needs both a title here and a fragment there, at the same index.
     */
    private static final String[] CHANNELS = new String[]{"未用", "已用", "过期"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode fills the width, and getTitleWeight returns 1 for every title, so each of
        // the three tabs takes one third.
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
                simplePagerTitleView.setNormalColor(MyColors.INDICATOR_NORMAL);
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
                // MODE_EXACTLY fixes the line at 60dp converted to pixels, with a height from
                // MyNumbers.INDICATOR_LINE_HEIGHT.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        // The helper animates the indicator to the selected index with an overshoot curve over 300
        // ms. handlePageSelected in the listener below feeds it each selection.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Clearing first guarantees exactly three fragments in title order each time onCreate
        // runs.
        mFragmentList.clear();
        mFragmentList.add(new MyCouponsAvailFragment());
        mFragmentList.add(new MyCouponsUsedFragment());
        mFragmentList.add(new MyCouponsExpiredFragment());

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
        // A limit of 2 keeps every page alive: from any of the three pages, the other two are
        // within two positions.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });

        // The activity handles this button's clicks itself through onClick below.
        mBtnRedemptionCode.setOnClickListener(this);
    }

    private void findViews() {
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (NoSlidingViewPaper) findViewById(R.id.view_paper);
        mBtnRedemptionCode = (Button) findViewById(R.id.btn_redemption_code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_redemption_code:
                Intent intent = new Intent(this, RedemptionCodeActivity.class);
                startActivity(intent);
                break;

        }
    }
}

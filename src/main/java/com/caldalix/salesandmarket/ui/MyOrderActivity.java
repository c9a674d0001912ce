/*
 * Shows the user's orders in four tabs: a title indicator above a ViewPager that holds one
 * fragment per order state. Tapping a title moves the pager, and each page change is passed to a
 * FragmentContainerHelper that animates the indicator, so the two stay in step. The entry point
 * read from the intent decides whether back and the toolbar arrow finish the screen or open the
 * Index activity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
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

public class MyOrderActivity extends BaseActivity {
    /**
     * Intent extra key for the entry point. Its value picks the back behaviour in handleBack.
     */
    public static final String ENTRY = "entry";
    public static final int ENTRY_USER_CENTER = 1;
    public static final int ENTRY_PAYMENT = 2;

    /**
     * Tab titles, in the same order as the fragments added to mFragmentList, so title index i and
     * page i refer to the same order state.
     */
    private static final String[] CHANNELS = new String[]{"全部", "待付款", "已完成", "已取消"};
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);

    private MagicIndicator mIndicator;
    private NoSlidingViewPaper mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentContainerHelper mFragmentContainerHelper;
    private int mEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        initActionBar();
        findViews();

        // Defaults to ENTRY_USER_CENTER, so a caller that sets no extra gets a plain finish on
        // back.
        mEntry = getIntent().getIntExtra(ENTRY, ENTRY_USER_CENTER);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // With adjust mode on and every title weight set to 1, the four titles split the bar width
        // equally instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(i));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                // Tapping a title only moves the pager. The indicator follows through the
                // page-change listener added below.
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
                // MODE_EXACTLY draws the line at the fixed 60dp width set next, rather than
                // matching the width of the title.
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
        });
        mIndicator.setNavigator(commonNavigator);

        // mFragmentContainerHelper
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // mFragmentPagerAdapter
        mFragmentList.clear();
        mFragmentList.add(new MyOrderAllFragment());
        mFragmentList.add(new MyOrderToPayFragment());
        mFragmentList.add(new MyOrderDoneFragment());
        mFragmentList.add(new MyOrderCanceledFragment());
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
        // There are four pages, so an offscreen limit of 3 keeps every tab's fragment alive and
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private void findViews() {
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);
    }

    /**
     * Coming from payment, back opens Index and does not call finish here. Coming from the user
     * centre, back finishes the activity. Any other entry value makes back do nothing.
     */
    private void handleBack() {
        switch (mEntry) {
            case ENTRY_PAYMENT:
                startActivity(new Intent(this, Index.class));
                break;
            case ENTRY_USER_CENTER:
                finish();
        }
    }
}

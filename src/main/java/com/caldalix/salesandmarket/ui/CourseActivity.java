/*
 * Hosts three course lists in a pager under a tab strip, plus a sort bar whose choice is broadcast
 * rather than applied here. onCreate builds the tab titles from CHANNELS and wires the indicator
 * animation to page changes through FragmentContainerHelper. It then creates the three fragments
 * in tab order and jumps to a tab if the starting intent asks for one. Tab clicks move the pager
 * and pager changes move the indicator, which keeps the two in step. The sort listener only sends
 * a local broadcast carrying the chosen sort constant and direction.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.ui.common.view.SortView;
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

public class CourseActivity extends BaseActivity {

    /**
     * Tab titles. Their order must match the order of fragments added in onCreate, since both are
     * looked up by the same position.
     */
    private static final String[] CHANNELS = new String[]{"专家课程", "白马营", "快课"};
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();
    private MagicIndicator mIndicator;
    private FragmentContainerHelper mFragmentContainerHelper;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Extra keys carried by the SORT_COURSE broadcast sent from the sort bar listener.
     */
    public static final String SORT_TYPE = "SORT_TYPE";
    public static final String ASC_DESC = "ASC_DESC";
    private SortView mSort;
    private NoSlidingViewPaper mViewPager;
    private boolean mSwitchTab;
    /**
     * Intent extras: switch_tab must be true for tab_index to be used. Otherwise the pager opens
     * on its first page.
     */
    public static final String SWITCH_TAB = "switch_tab";
    private int mTabIndex;
    public static final String TAB_INDEX = "tab_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course2);

        Intent intent = getIntent();
        mSwitchTab = intent.getBooleanExtra(SWITCH_TAB, false);
        mTabIndex = intent.getIntExtra(TAB_INDEX, 0);


        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode, combined with the equal weight of 1 from getTitleWeight, spreads the three
        // titles evenly across the strip.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                // A title click only changes the pager page. The indicator follows through the
                // page change listener registered below.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 60dp width set below, not at the
                // title's width.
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
        // The helper animates the indicator with an overshoot curve over 300 ms each time
        // handlePageSelected is called.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Clearing first keeps the list at exactly three entries, matching the three titles.
        mFragmentList.clear();
        mFragmentList.add(new CourseExpertFragment());
        mFragmentList.add(new CourseHorseFragment());
        mFragmentList.add(new FastCourseFragment());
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
        // A limit of 2 keeps both neighbours of any page alive. With three pages, this keeps all
        // of them created while the pager is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });

        // The pager jumps only when the caller asked for it. tab_index defaults to 0.
        if (mSwitchTab) {
            mViewPager.setCurrentItem(mTabIndex);
        }
    }

    private void findViews() {
        mIndicator = findViewById(R.id.magic_indicator);
        mSort = findViewById(R.id.sort);
        mViewPager = findViewById(R.id.view_paper);

        mSort.setOnSortViewClickListener(new SortView.OnSortViewClickListener() {
            @Override
            public void onClick() {
                int sortId;
                int ascDesc;

                // Maps the sort bar's own enum to the shared SortType constants, and any other
                // value falls back to TIME. For example, POP sorted descending sends
                // SortType.HOTNESS with ASC_DESC 1.
                switch (mSort.getSortType()) {
                    case TIME:
                        sortId = com.caldalix.salesandmarket.util.constant.SortType.TIME;
                        break;
                    case POP:
                        sortId = com.caldalix.salesandmarket.util.constant.SortType.HOTNESS;
                        break;
                    case SALES:
                        sortId = com.caldalix.salesandmarket.util.constant.SortType.SALES;
                        break;
                    default:
                        sortId = com.caldalix.salesandmarket.util.constant.SortType.TIME;
                        break;
                }

                // ASC_DESC encodes ascending as 2 and descending as 1.
                if (mSort.isAsc()) {
                    ascDesc = 2;
                } else {
                    ascDesc = 1;
                }

                // A local broadcast stays inside the app process, so only receivers registered
                // through LocalBroadcastManager get the sort change.
                Intent intent = new Intent("com.caldalix.salesandmarket.SORT_COURSE");
                intent.putExtra(SORT_TYPE, sortId);
                intent.putExtra(ASC_DESC, ascDesc);
                LocalBroadcastManager.getInstance(CourseActivity.this).sendBroadcast(intent);

            }
        });

    }
}

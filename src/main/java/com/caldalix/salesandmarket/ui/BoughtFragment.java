/*
 * Hosts the bought-item tabs: a MagicIndicator title strip over a pager of five child fragments.
 * The titles in CHANNELS and the fragments in mFragmentList are matched by index: position 0 shows
 * the first title and BoughtProductsFragment, and so on through BoughtShopProductsFragment.
 * Tapping a title moves the pager. A page-change listener tells FragmentContainerHelper which page
 * is selected, and the helper then animates the indicator. initView only looks up the views, so
 * getDataFromServer, which uses them, must run after it.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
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

public class BoughtFragment extends BaseFragment {

    private MagicIndicator mIndicator;
    private FragmentContainerHelper mFragmentContainerHelper;
    private NoSlidingViewPaper mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * Order matters: each index must match the fragment added at the same index in
     * getDataFromServer.
     */
    private static final String[] CHANNELS = new String[]{"纸质书刊", "电子书刊",
            "点播课程", "直播课程", "商品"};
    /**
     * Fixed-size list backed by CHANNELS, so it can be read but not resized.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void initView() {
        findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bought;
    }

    @Override
    protected void getDataFromServer() {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Adjust mode together with a weight of 1.0 for every title gives the five titles equal
        // widths across the strip.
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
                simplePagerTitleView.setTextSize(12);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured index is the pager position, which is correct only while
                        // titles and fragments share the same order.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mIndicator.setNavigator(commonNavigator);

        // The helper is bound to the indicator and only learns of page changes through the
        // listener added at the end of this method.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // An overshoot tension of 2.0 makes the indicator pass its target slightly before
        // settling, over 300 ms.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);


        // Cleared first so that a repeat call builds five fragments again instead of ten.
        mFragmentList.clear();
        mFragmentList.add(new BoughtProductsFragment());
        mFragmentList.add(new BoughtEBooksFragment());
        mFragmentList.add(new BoughtDemandCourseFragment());
        mFragmentList.add(new BoughtLiveCourseFragment());
        mFragmentList.add(new BoughtShopProductsFragment());
        mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instances each time; FragmentPagerAdapter asks for an item only
                // when it has no fragment stored for that position.
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // With five pages and a limit of 4 on each side, every page stays within range of any
        // selected one, so all five stay alive.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

    private void findViews() {
        mIndicator =  mView.findViewById(R.id.magic_indicator);
        mViewPager =  mView.findViewById(R.id.view_paper);
    }
}

/*
 * Shows marketing news as swipeable tabs, one tab per category fetched from the server. onCreate
 * binds the toolbar, indicator and pager views, then calls getTypes. The getTypes callback refills
 * mTitleDataList and mFragmentList side by side, then hands off to setTabs on the main thread.
 * setTabs builds the indicator from the title list and the pager adapter from the fragment list,
 * so both lists must hold the same number of entries in the same order. Tapping a title moves the
 * pager, and pager changes move the indicator through mFragmentContainerHelper.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.NewsTypeModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.NewsTypeResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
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
 * @description：营销资讯
 */
public class NewsActivity extends BaseActivity {

    protected TextView mTxtToolbar;

    protected MagicIndicator mIndicator;
    /**
     * Created in setTabs; it animates the indicator when the pager reports a new page.
     */
    protected FragmentContainerHelper mFragmentContainerHelper;

    protected NoSlidingViewPaper mViewPager;
    protected FragmentPagerAdapter mFragmentPagerAdapter;

    protected List<String> mTitleDataList = new ArrayList<>(); //tab数据列表
    /**
     * Entry i is the page shown under title i of mTitleDataList.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared tab layout must provide the toolbar, title, indicator and pager ids looked up
        // below.
        setContentView(R.layout.common_activity_tab_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        mTxtToolbar = findViewById(R.id.txt_toolbar_title);
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);

        mTxtToolbar.setText("营销资讯");

        // Called last, because the response handler ends in setTabs, which uses the mIndicator and
        // mViewPager found above.
        getTypes();
    }

    /**
     * Requests the category list. A failed or non-success response, or a null data list, returns
     * early and leaves the screen without tabs.
     */
    private void getTypes() {
        ApiUtil.newsType(new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                NewsTypeResult remoteResult = (NewsTypeResult) result;
                if (remoteResult == null || remoteResult.result != ResponseResult.SUCCESS) {
                    return;
                }

                List<NewsTypeModel> list = remoteResult.data;

                if (list == null) {
                    return;
                }

                // Both lists are cleared together so that a repeated response replaces the tabs
                // instead of appending to them.
                mTitleDataList.clear();
                mFragmentList.clear();
                for (NewsTypeModel m : list) {
                    // A null category is skipped for both lists, which keeps titles and fragments
                    // index-aligned.
                    if (m == null) {
                        continue;
                    }
                    String title = m.catName;
                    mTitleDataList.add(title == null ? "" : title);

                    // Each page gets the category id it will pass to its news list request.
                    NewsBaseFragment fragment = new NewsBaseFragment();
                    fragment.setCatId(m.catId);
                    mFragmentList.add(fragment);
                }

                // Views may only be changed on the main thread; runOnUiThread posts there, or runs
                // at once if already on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabs();
                    }
                });
            }
        });
    }


    /**
     * Builds the navigator and the pager from the filled lists; three categories give three
     * equal-width titles and three pages.
     */
    private void setTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles over the indicator's width, and with every weight at 1
        // each title gets an equal share.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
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
                        // Selecting the page fires onPageSelected below, which then moves the
                        // indicator.
                        mViewPager.setCurrentItem(i);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 60 dp width set below, not at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }
        });
        mIndicator.setNavigator(commonNavigator);

        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // A tension of 2 makes the indicator briefly overshoot its target during the 300 ms move.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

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
        // With n categories the limit is n - 1, so every page stays loaded; for example, 4
        // categories give 3. With one category the value is 0, which ViewPager raises to its
        // default of 1.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1); //预加载tab数量
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }
}

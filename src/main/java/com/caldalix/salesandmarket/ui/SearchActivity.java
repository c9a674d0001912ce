/*
 * Runs the search screen: a keyword box, a grid of hot keywords fetched from the server and a grid
 * of the nine newest saved searches read from the local database. Tapping a chip or pressing the
 * keyboard's search key calls search. The first call hides the keyword panels and builds a
 * five-tab pager of result fragments. Later calls send a local RESEARCH broadcast, and
 * SearchBaseFragment answers it by reloading. The fragments read the query back through
 * getKeywords, so the text box is the only place the query lives, and each non-empty query is
 * saved to history.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.HotKeywordAdapter;
import com.caldalix.salesandmarket.data.adapter.SearchHistoryAdapter;
import com.caldalix.salesandmarket.data.bean.HotKeyword;
import com.caldalix.salesandmarket.data.bean.SearchHistory;
import com.caldalix.salesandmarket.data.db.SearchHistoryDb;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.HotSearchResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.DbUtil;
import com.caldalix.salesandmarket.util.KeyboardUtils;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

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

import org.litepal.crud.DataSupport;

public class SearchActivity extends BaseActivity {

    private EditText mInputKeyword;
    private NestedScrollView mSrl;
    private RecyclerView mRecyclerSearchHistory, mRecyclerHotSearch;
    private HotKeywordAdapter mHotKeywordAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private FrameLayout mIndicatorContainer;
    private MagicIndicator mMagicIndicator;
    private NoSlidingViewPaper mViewPager;
    private FragmentContainerHelper mFragmentContainerHelper;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Tab titles follow the order of CHANNELS, and initIndicator adds fragments in the same order,
     * so changing one order without the other mislabels the tabs.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<HotKeyword> mHotKeywordList = new ArrayList<>();
    private List<SearchHistory> mSearchHistoryList = new ArrayList<>();
    /**
     * This field is static, so it is set before the instance field mTitleDataList reads it, even
     * though it is declared later.
     */
    private static final String[] CHANNELS
            = new String[]{"期刊", "点播课程", "直播课程", "专家", "商品"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        // Focus is requested and the soft input mode set to visible, so the keyboard is already
        // open when the screen appears.
        mInputKeyword.setFocusable(true);
        mInputKeyword.setFocusableInTouchMode(true);
        mInputKeyword.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The Flexbox manager lays keyword chips left-aligned in rows instead of a single list
        // column.
        FlexboxLayoutManager manager1 = new FlexboxLayoutManager(this);
        manager1.setFlexDirection(FlexDirection.ROW);
        manager1.setJustifyContent(JustifyContent.FLEX_START);
        mRecyclerHotSearch.setLayoutManager(manager1);
        mHotKeywordAdapter = new HotKeywordAdapter(mHotKeywordList);
        mHotKeywordAdapter.setOnKeywordClickListener(new HotKeywordAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(HotKeyword keyword) {
                // The text must be put into the box before search runs, because search and the
                // result fragments read the query only through getKeywords.
                mInputKeyword.setText(keyword.title);
                search(true);
            }
        });
        mRecyclerHotSearch.setAdapter(mHotKeywordAdapter);

        // This is a second manager, not a reuse of manager1, because a LayoutManager can be
        // attached to only one RecyclerView.
        FlexboxLayoutManager manager2 = new FlexboxLayoutManager(this);
        manager2.setFlexDirection(FlexDirection.ROW);
        manager2.setJustifyContent(JustifyContent.FLEX_START);
        mRecyclerSearchHistory.setLayoutManager(manager2);
        mSearchHistoryAdapter = new SearchHistoryAdapter(mSearchHistoryList);
        mSearchHistoryAdapter.setOnKeywordClickListener(new SearchHistoryAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(SearchHistory keyword) {
                mInputKeyword.setText(keyword.title);
                search(true);
            }
        });
        mRecyclerSearchHistory.setAdapter(mSearchHistoryAdapter);

        // refresh fills both keyword grids, and setListeners then wires the keyboard search
        // action. Neither one builds the result tabs; that waits for the first search.
        refresh();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel closes the screen, and the item is still passed to super like any other.
        if (item.getItemId() == R.id.cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        mRecyclerSearchHistory = findViewById(R.id.recycler_search_history);
        mRecyclerHotSearch = findViewById(R.id.recycler_hot_search);
        mInputKeyword = findViewById(R.id.input_keyword);
        mSrl = findViewById(R.id.srl);
        mIndicatorContainer = findViewById(R.id.magic_indicator);
        mMagicIndicator = findViewById(R.id.magic_indicator2);
        mViewPager = findViewById(R.id.view_paper);
    }

    private void setListeners() {
        mInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(true);
                }
                return false;
            }
        });
    }

    /**
     * Builds the tab strip and the pager of result fragments. search calls it only when the
     * results container is not yet visible, so after the first search it is not run again.
     * mFragmentList is cleared first so that a repeated call would not stack duplicate fragments.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The null check keeps the navigator at zero tabs instead of throwing if the title
                // list is missing.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(mTitleDataList.get(i));
                titleView.setNormalColor(Color.BLACK);
                titleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A title click only moves the pager. The indicator line then follows
                        // through the page-change listener registered below, which forwards to
                        // mFragmentContainerHelper.
                        mViewPager.setCurrentItem(i);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The line has a fixed width of 30 dp (MODE_EXACTLY), not the width of the title,
                // and a height taken from MyNumbers.
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        };

        commonNavigator.setAdapter(commonNavigatorAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        // The indicator is driven through FragmentContainerHelper, fed from onPageSelected,
        // instead of being bound to the ViewPager. Switches animate over 300 ms with an overshoot
        // of 2.0.
        mFragmentContainerHelper = new FragmentContainerHelper(mMagicIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        mFragmentList.clear();
        mFragmentList.add(new SearchPeriodicalFragment());
        mFragmentList.add(new SearchDemandCourseFragment());
        mFragmentList.add(new SearchLiveCourseFragment());
        mFragmentList.add(new SearchWriterFragment());
        mFragmentList.add(new SearchProductFragment());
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
        // With five pages, a limit of 4 keeps every page attached on either side of any current
        // one, so switching tabs never destroys and rebuilds a result list.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

    /**
     * Public because the result fragments call it on every refresh. It returns the trimmed text,
     * or "" if the views are not yet bound.
     */
    public String getKeywords() {
        return mInputKeyword != null ? mInputKeyword.getText().toString().trim() : "";
    }

    /**
     * Loads both keyword grids. Hot words arrive asynchronously from ApiUtil, while history is
     * read synchronously on the calling thread.
     */
    private void refresh() {
        ApiUtil.getHotSearchWords(new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // Only a SUCCESS result that is a HotSearchResult with non-null data changes the
                // grid. Any other reply is ignored and the previous chips stay.
                if (result.result == ResponseResult.SUCCESS) {
                    if (result instanceof HotSearchResult) {
                        HotSearchResult hotSearchResult = (HotSearchResult) result;
                        List<String> datas = hotSearchResult.data;
                        if (datas != null) {
                            // The list is swapped and the notification posted with runOnUiThread so
                            // they run on the UI thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mHotKeywordList.clear();
                                    // DataMapper turns the plain strings into HotKeyword items for
                                    // the adapter.
                                    mHotKeywordList.addAll(DataMapper.hotKeywords(datas));
                                    mHotKeywordAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });

        // The query returns saved searches newest first by date, capped at nine.
        List<SearchHistoryDb> searchHistoryDbList = DataSupport
                .order("date desc")
                .limit(9)
                .find(SearchHistoryDb.class);
        List<SearchHistory> searchHistories = DataMapper.searchHistories(searchHistoryDbList);
        // An empty or null history leaves the current list as it is rather than clearing it.
        if (searchHistories != null && !searchHistories.isEmpty()) {
            mSearchHistoryList.clear();
            mSearchHistoryList.addAll(searchHistories);
            mSearchHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void search(boolean isHideKeyboard) {
        // The results container's visibility marks whether a search has already happened. The
        // first time, the keyword panel is hidden, the tabs are shown and built, and each new
        // fragment loads with the current text. After that, the broadcast makes every registered
        // SearchBaseFragment call refresh, which rereads getKeywords.
        if (mIndicatorContainer.getVisibility() != View.VISIBLE) {
            mSrl.setVisibility(View.INVISIBLE);
            mIndicatorContainer.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            initIndicator();
        } else {
            Intent intent = new Intent("com.caldalix.salesandmarket.RESEARCH");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (isHideKeyboard) {
            KeyboardUtils.hideSoftInput(this);
        }
        // The history save runs after the tabs are shown or notified, and it skips blank queries,
        // so whitespace-only input is never stored.
        String keywords = getKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            DbUtil.saveSearchHistoryWithCheck(keywords);
        }
    }
}

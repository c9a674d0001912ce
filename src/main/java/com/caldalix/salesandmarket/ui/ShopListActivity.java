/*
 * Shows a paged, sortable product list, filtered by a category picked from an expandable side
 * list, a search keyword and a toggle. Categories are fetched once at start, and their callback
 * sets the selected category and makes the first product request. Each trigger (category pick,
 * search key, swipe, toggle, sort tap) calls refresh, which resets the page counter and calls
 * searchForMore; load-more advances the counter and calls searchForMore directly. searchForMore
 * builds request parameters from the shared fields mShopCategory, mSortType, the keyword and the
 * toggle. Its callback passes results to displayData or showLoadFailed, which post their work to
 * the UI thread.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ShopCategoryExpandAdapter;
import com.caldalix.salesandmarket.data.adapter.ShopProductAdapter2;
import com.caldalix.salesandmarket.data.bean.ShopCategoryChild;
import com.caldalix.salesandmarket.data.bean.ShopCategoryParent;
import com.caldalix.salesandmarket.data.bean.ShopProduct;
import com.caldalix.salesandmarket.data.net.model.GoodsTypeModel;
import com.caldalix.salesandmarket.data.net.model.PartListModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GoodsTypeResult;
import com.caldalix.salesandmarket.data.net.response.PartListResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.KeyboardUtils;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerViewCategory;
    private RecyclerView mRecyclerView;
    private EditText mInputKeyword;
    /**
     * Backing list handed to the category adapter at construction, so getCategory edits it in
     * place and then notifies the adapter instead of passing a new list.
     */
    private List<MultiItemEntity> mListCategory = new ArrayList<>();
    private ShopCategoryExpandAdapter mShopCategoryAdapter;
    private ShopProductAdapter2 mShopProductAdapter;
    private TextView mTxtDefault;
    private TextView mTxtPrice;
    /**
     * Current category filter, either a ShopCategoryParent or a ShopCategoryChild. It stays null
     * if the category request fails, and searchForMore then sends an empty type.
     */
    private MultiItemEntity mShopCategory;
    //displays "no data" hint when there is no data
    private View mNoDataView;
    /**
     * Number of products requested per page, sent with every list request.
     */
    private int mPageSize = 10;
    /**
     * Tracks the page being requested and the total page count reported by the server; refresh,
     * load-more, the response callbacks and the failure rollback all share it.
     */
    private PageController mPageController = new PageController();
    private SortType mSortType = SortType.DEFAULT;
    private ToggleButton mToggleScore;

    private enum SortType {DEFAULT, PRICE_ASC, PRICE_DESC}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_list);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        mInputKeyword = (EditText) findViewById(R.id.input_keyword);
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mTxtDefault = (TextView) findViewById(R.id.txtDefault);
        mTxtPrice = (TextView) findViewById(R.id.txtPrice);
        mToggleScore = (ToggleButton) findViewById(R.id.toggleScore);


        mRecyclerViewCategory = (RecyclerView) findViewById(R.id.recyclerViewCategory);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Inflated against the list's parent only to get layout params, without attaching it. The
        // adapter shows it as the empty view when the first page comes back empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);

        mShopCategoryAdapter = new ShopCategoryExpandAdapter(mListCategory);
        mShopCategoryAdapter.setOnShopCategorySelectedListener(new ShopCategoryExpandAdapter.OnShopCategorySelectedListener() {
            @Override
            public void onShopCategorySelected(MultiItemEntity shopCategory) {
                // Picking a category replaces the filter and restarts from page one.
                mShopCategory = shopCategory;
                refresh();
            }
        });
        LinearLayoutManager layoutManagerCategory = new LinearLayoutManager(this);
        mRecyclerViewCategory.setAdapter(mShopCategoryAdapter);
        mRecyclerViewCategory.setLayoutManager(layoutManagerCategory);

        mShopProductAdapter = new ShopProductAdapter2();
        mShopProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter is advanced before the request so that searchForMore sends the next
                // page number. showLoadFailed steps it back if that page fails.
                mPageController.nextPage();
                searchForMore();
            }
        });

        LinearLayoutManager layoutManagerProduct = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManagerProduct);
        mRecyclerView.setAdapter(mShopProductAdapter);

        // The product list is not requested here. getCategory calls refresh once the category
        // request completes; on success the category list is built and mShopCategory is set first.
        mSrl.setRefreshing(true);
        // fetch category
        getCategory();

        mInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action reloads; other editor actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(ShopListActivity.this);
                    mSrl.setRefreshing(true);
                    refresh();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the reload.
                return false;
            }
        });

        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mToggleScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                compoundButton.setTextColor(ResourcesCompat.getColor(checked ? getResources() : getResources(),
                        checked ? R.color.yellow : R.color.grey_darker, null));

                // The swipe gesture shows its own spinner, but this trigger and the search key
                // must turn it on by hand before reloading.
                mSrl.setRefreshing(true);
                refresh();
            }
        });

        mTxtDefault.setOnClickListener(this);
        mTxtPrice.setOnClickListener(this);
    }

    private void getCategory() {
        ApiUtil.goodsType(new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                GoodsTypeResult response = (GoodsTypeResult) result;
                // A null response and a non-success result are treated alike and go to the else
                // branch.
                if (response != null && response.result == ResponseResult.SUCCESS) {
                    List<GoodsTypeModel> data = response.data;
                    final List<MultiItemEntity> list = new ArrayList<>();
                    if (data != null) {
                        list.addAll(DataMapper.GoodsTypeModel2MultiItemEntity(data));
                    }

                    // A synthetic top entry, marked selected, is put ahead of the mapped
                    // categories and becomes the initial filter.
                    final ShopCategoryParent parent = new ShopCategoryParent(false, "所有商品", 0);
                    parent.setSelected(true);

                    // The list update, adapter notification and the first product request run on
                    // the UI thread, because the response callback may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first keeps repeated calls from stacking duplicate entries.
                            mListCategory.clear();
                            mShopCategory = parent;
                            mListCategory.add(mShopCategory);
                            mListCategory.addAll(list);
                            mShopCategoryAdapter.notifyDataSetChanged();
                            refresh();
                        }
                    });
                } else {
                    // On failure products are still loaded, with no category filter, so the screen
                    // is not left empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        });
    }

    protected void refresh() {
        // Every refresh starts at the first page, whatever was loaded before.
        mPageController.firstPage();

        // Load-more stays off while the first page is in flight so that scrolling cannot request
        // page two against the old results. displayData turns it back on when more pages exist.
        mShopProductAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        String type = "";
        if (mShopCategory != null) {
            if (mShopCategory instanceof ShopCategoryParent) {
                ShopCategoryParent category = (ShopCategoryParent) mShopCategory;
                // An id of 0 is sent as an empty type string, and any other id as its decimal
                // text; for example, id 15 becomes "15".
                type = category.getId() == 0 ? "" : String.valueOf(category.getId());
            } else if (mShopCategory instanceof ShopCategoryChild) {
                ShopCategoryChild child = (ShopCategoryChild) mShopCategory;
                type = child.getId() == 0 ? "" : String.valueOf(child.getId());
            }

        }

        //1:综合排序，2:价格升序，3:价格降序
        String sort = "1";
        // DEFAULT matches no case and keeps the initial "1".
        switch (mSortType) {
            case PRICE_ASC:
                sort = "2";
                break;
            case PRICE_DESC:
                sort = "3";
                break;
        }

        // Captured so the callback can tell whether the page counter moved while this request was
        // in flight.
        final int requestedPage = mPageController.getCurrentPage();
        ApiUtil.partList(type,
                String.valueOf(mPageController.getCurrentPage()),
                String.valueOf(mPageSize),
                mInputKeyword.getText().toString(),
                mToggleScore.isChecked()?"2":"",
                sort,
                new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // Drops a response whose page no longer matches. For example, page 2 is requested,
                // then a refresh resets the counter to 1, and the late page-2 result is ignored.
                // Only page numbers are compared.
                if (requestedPage != mPageController.getCurrentPage()) {
                    return;
                }
                PartListResult response = (PartListResult) result;
                if (response != null && response.result == ResponseResult.SUCCESS) {
                    // Stored before display so that displayData's hasNextPage check sees the new
                    // total.
                    mPageController.setTotalPages(response.totalPage);
                    List<PartListModel> data = response.data;
                    if (data != null) {
                        List<ShopProduct> list = DataMapper.PartListModel2ShopProduct(data);
                        displayData(list);
                        return;
                    }
                }
                // A null response, a non-success result or null data all end here.
                showLoadFailed();
            }
        });
    }

    private void displayData(final List list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);

                // The current page is read on the UI thread. Pages after the first are appended;
                // page one replaces the list.
                if (mPageController.getCurrentPage() > 1) {
                    mShopProductAdapter.addData(list);
                } else {
                    mShopProductAdapter.setNewData(list);
                    if (list.isEmpty()) {
                        // The no-data view is set only for an empty first page. An empty later
                        // page just appends nothing.
                        mShopProductAdapter.setEmptyView(mNoDataView);
                    }
                }
                // call loadMoreComplete() so that the user can load more
                mShopProductAdapter.loadMoreComplete();

                if (mPageController.hasNextPage()) {
                    mShopProductAdapter.setEnableLoadMore(true);
                } else {
                    // No further pages, so the adapter is told loading has ended and stops asking.
                    mShopProductAdapter.loadMoreEnd(false);
                }
            }
        });
    }

    private void showLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);
                // A failed later page rolls the counter back so the next load-more retries that
                // page. A failed first page only stops the spinner and keeps the rows already
                // shown.
                if (mPageController.getCurrentPage() > 1) {
                    mPageController.previousPage();
                    mShopProductAdapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDefault:
                // Tapping the already active default sort does nothing, so no reload happens.
                if (mSortType != SortType.DEFAULT) {
                    mSortType = SortType.DEFAULT;

                    setSortText();
                }
                break;
            case R.id.txtPrice:
                // The price label cycles: from DEFAULT or PRICE_DESC it goes to PRICE_ASC, and
                // from PRICE_ASC it goes to PRICE_DESC. Every tap therefore reloads.
                if (mSortType != SortType.PRICE_ASC) {
                    mSortType = SortType.PRICE_ASC;
                } else {
                    mSortType = SortType.PRICE_DESC;
                }

                setSortText();
                break;
        }
    }

    /**
     * Besides restyling the two labels and the price arrow to match mSortType, this starts the
     * reload, so callers need not call refresh themselves.
     */
    private void setSortText() {
        switch (mSortType) {
            case DEFAULT:
                mTxtDefault.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                mTxtPrice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey_darker, null));
                mTxtPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case PRICE_ASC:
                mTxtDefault.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey_darker, null));
                mTxtPrice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                mTxtPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_up, 0);
                break;
            case PRICE_DESC:
                mTxtDefault.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey_darker, null));
                mTxtPrice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                mTxtPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_down, 0);
                break;
        }

        mSrl.setRefreshing(true);
        refresh();
    }
}

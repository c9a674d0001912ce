/*
 * Shows the table of contents of a publication as a refreshable list. onCreate reads the
 * publication id, cover URL, book name, product id and purchase flag from the intent, then sets up
 * the views, adapter and pull-to-refresh listener before the first load. Each refresh fetches the
 * articles by publication id. On success it rebuilds the shared article list as a cover header row
 * followed by the mapped articles. Every response, whether success or failure, stops the refresh
 * spinner. The menu item opens MagazineDetailActivity for the same product.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ArticleAdapter;
import com.caldalix.salesandmarket.data.bean.Article;
import com.caldalix.salesandmarket.data.net.model.GetEBookByPubIdModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetEBookByPubIdResponse;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

public class EBookContentTableActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; numeric extras default to 0 and the purchase flag to
     * false when they are missing.
     */
    public static final String PUB_ID = "PUB_ID";
    public static final String IMG_URL = "IMG_URL";
    public static final String BOOK_NAME = "BOOK_NAME";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String IS_BOUGHT_EBOOK = "IS_BOUGHT_EBOOK";

    private int mPubId;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;
    private ArticleAdapter mArticleAdapter;
    private TextView mTvToolbarTitle;
    private String mImgUrl;
    private String mBookName;
    private int mProductId;
    private boolean mIsBoughtEBook;

    /**
     * A single list reused on every refresh and handed to the adapter, so it is cleared before
     * each rebuild to avoid duplicate rows.
     */
    private List<Article> mArticleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);
        Intent intent = getIntent();
        mPubId = intent.getIntExtra(PUB_ID, 0);
        mImgUrl = intent.getStringExtra(IMG_URL);
        mBookName = intent.getStringExtra(BOOK_NAME);
        mProductId = intent.getIntExtra(PRODUCT_ID, 0);
        mIsBoughtEBook = intent.getBooleanExtra(IS_BOUGHT_EBOOK, false);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
        // The spinner is started by hand because calling refresh directly does not trigger the
        // swipe animation.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paper_version, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.paper_version) {
            Intent intent = new Intent(this, MagazineDetailActivity.class);
            // The extras are passed under literal keys; "product_id" is lowercase, unlike this
            // class's own PRODUCT_ID constant.
            intent.putExtra("product_id", mProductId);
            intent.putExtra("IS_BOUGHT_EBOOK", mIsBoughtEBook);
            startActivity(intent);
        }
        // The superclass still runs for every item, so other items such as the toolbar's home
        // button keep their default handling.
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The parent is given only so layout params resolve; attachToRoot is false, so the view is
        // added only when the adapter shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        // A vertical list that is not reversed, so the cover header stays at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mArticleAdapter = new ArticleAdapter();
        mArticleAdapter.setEmptyView(mNoDataView);
        mRecyclerView.setAdapter(mArticleAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        ApiUtil.getEBookByPubId("" + mPubId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // A null result and a non-success code take the same path, which only stops the
                // spinner and leaves the current rows as they are.
                if (baseResult != null && baseResult.result == ResponseResult.SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mArticleList.clear();
                            // The first row is always the cover header built from intent extras,
                            // so even a response with no articles shows one row rather than the
                            // empty view.
                            mArticleList.add(new Article(Article.LAYOUT_IMG, 0, mImgUrl, mBookName, "", ""));
                            // The cast relies on this endpoint returning a GetEBookByPubIdResponse
                            // whenever the result is successful.
                            List<GetEBookByPubIdModel> list = ((GetEBookByPubIdResponse) baseResult).data;
                            if (list != null) {
                                // Mapped articles follow the header in the order the response
                                // lists them.
                                mArticleList.addAll(DataMapper.GetEBookByPubIdModel2Article(list));
                            }
                            mTvToolbarTitle.setText(mBookName);
                            mSrl.setRefreshing(false);
                            // setNewData is called last, after the title is set and the spinner
                            // stopped, with the fully rebuilt list.
                            mArticleAdapter.setNewData(mArticleList);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }
}

/*
 * Shows the user's orders for product type "2" as a pull-to-refresh list that loads more pages as
 * the user scrolls. getDataFromServer reads the stored user id and starts a refresh. refresh
 * resets mPageController to the first page and calls searchForMore, which builds a signed URL and
 * sends it with HttpUtil. The callback parses the reply, records the total page count, and uses
 * runOnUiThread to replace or append the adapter data. Every failure path goes through
 * failLoading. mPageController is shared by the load-more listener, refresh and the callback: it
 * is advanced before a load-more request and stepped back when that request fails.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ProductAdapter2;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BoughtProductsFragment extends BaseFragment {

  /**
   * Sent as the pageSize query parameter and included in the signed parameters.
   */
  private static final int PAGE_SIZE = 10;

  private SwipeRefreshLayout mSrl;
  private RecyclerView mRecyclerView;
  private View mNoDataView;

  private ProductAdapter2 mAdapter;

  /**
   * Holds the current and total page counts. It is advanced by the load-more listener, reset by
   * refresh and stepped back by failLoading.
   */
  private PageController mPageController = new PageController();

  /**
   * Set in getDataFromServer and read by searchForMore each time it builds a request.
   */
  private int mUserId;

  @Override
  protected void initView() {
    // findViews must run first, because the later steps use mRecyclerView, mSrl and mNoDataView,
    // which it assigns.
    findViews();
    setLayoutManagers();
    setAdapters();
    setListeners();
  }

  @Override
  public int getLayoutId() {
    return R.layout.refresh_recycler;
  }

  @Override
  protected void getDataFromServer() {
    // 获取userId
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Falls back to 0 when no "user_id" is stored, and that 0 is then sent as the userId
    // parameter.
    mUserId = prefs.getInt("user_id", 0);

    // Calling refresh() from code does not trigger the SwipeRefreshLayout listener or its spinner,
    // so the spinner is switched on here.
    mSrl.setRefreshing(true);
    refresh();
  }

  private void findViews() {
    mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
    Utility.setRefreshColor(mSrl);
    mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
    // Inflated with the recycler's parent so layout params resolve, but not attached, because the
    // adapter shows it as its empty view.
    mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
        (ViewGroup) mRecyclerView.getParent(), false);
  }

  private void setLayoutManagers() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
  }

  private void setAdapters() {
    mAdapter = new ProductAdapter2();
    mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        // The page is advanced before the request so searchForMore sends the next page number.
        // failLoading undoes this if the request fails.
        mPageController.nextPage();
        searchForMore();
      }
    });
    mAdapter.setEmptyView(mNoDataView);

    mRecyclerView.setAdapter(mAdapter);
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
    mPageController.firstPage();
    // Load-more stays off while page 1 loads, so a scroll cannot request page 2 first. The success
    // path turns it back on only when hasNextPage is true.
    mAdapter.setEnableLoadMore(false);
    searchForMore();
  }

  /**
   * Does nothing once the fragment is detached and getActivity() returns null. Otherwise it stops
   * the spinner, undoes the page advance and marks load-more as failed, all on the UI thread.
   */
  private void failLoading() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mSrl.setRefreshing(false);
          mPageController.previousPage();
          mAdapter.loadMoreFail();
        }
      });
    }
  }

  /**
   * Each parameter is added both to the URL and to an insertion-ordered map. The map feeds
   * EncryptUtil.Md5Data, so the sign covers the same four values in the order they were added. For
   * example, user 5 on page 2 sends userId=5, producttype=2, page=2, pageSize=10 and then sign.
   */
  private void searchForMore() {
    LinkedHashMap<String, String> linkedHashmap = new LinkedHashMap<>();
    String url = "http://203.0.113.1:80/api/order/getOrders";
    url = StringUtil.addURLParam(url, "userId", mUserId + "");
    linkedHashmap.put("userId", mUserId + "");
    // The product type is fixed at "2" here; BoughtShopProductsFragment asks getOrders for type
    // "1".
    url = StringUtil.addURLParam(url, "producttype", "2");
    linkedHashmap.put("producttype", "2");
    url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
    linkedHashmap.put("page", mPageController.getCurrentPage() + "");
    url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
    linkedHashmap.put("pageSize", PAGE_SIZE + "");
    String sign = EncryptUtil.Md5Data(linkedHashmap);
    url = StringUtil.addURLParam(url, "sign", sign);

    LogUtil.w("PRECIOUS_LIST", url);
    HttpUtil.sendOkHttpRequest(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        failLoading();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // A body that is not JSON is not parsed; it goes straight to failLoading.
        String responseText = response.body().string();
        if (Utility.isJson(responseText)) {
          Gson gson = new Gson();
          final ProductResult productResult = gson.fromJson(responseText, ProductResult.class);
          if (productResult.result ==ResponseResult.SUCCESS) {
            // The total is stored before the null-data check, so hasNextPage sees it on the UI
            // thread.
            mPageController.setTotalPages(productResult.totalPage);
            if (productResult.data == null) {
              failLoading();
              return;
            }
            // Mapping happens before switching threads; the list is final so the Runnable can
            // capture it.
            final List<Product> beanList = DataMapper.preciousList(productResult.data, "查看", 0, true);

            FragmentActivity activity = getActivity();
            if (activity != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                          mSrl.setRefreshing(false);
                          // Pages after the first are appended. Page 1, from a refresh, replaces
                          // the whole list.
                          if (mPageController.getCurrentPage() > 1) {
                            mAdapter.addData(beanList);
                          } else {
                            mAdapter.setNewData(beanList);
                          }
                          mAdapter.loadMoreComplete();

                          // With a total of 3 pages, page 2 re-enables load-more. Page 3 calls
                          // loadMoreEnd(false), which leaves the adapter's end-of-list footer
                          // visible.
                          if (mPageController.hasNextPage()) {
                            mAdapter.setEnableLoadMore(true);
                          } else {
                            mAdapter.loadMoreEnd(false);
                          }
                        }
                      });
            }
          } else {
            failLoading();
          }
        } else {
          failLoading();
        }
      }
    });
  }

}

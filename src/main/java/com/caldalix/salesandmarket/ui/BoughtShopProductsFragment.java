/*
 * Shows the user's orders for product type "1" as a paged list. It relies on
 * RefreshPagingBaseFragment, which calls these hooks and provides mRecyclerView, mAdapter,
 * mPageController, mPageSize and displayData. initData reads the stored user id. searchForMore
 * requests the current page through ApiUtil.getOrders and passes the mapped rows to displayData.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.BoughtShopProductAdapter2;
import com.caldalix.salesandmarket.data.bean.BoughtShopProduct;
import com.caldalix.salesandmarket.data.net.model.ProductModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class BoughtShopProductsFragment extends RefreshPagingBaseFragment {
  private int mUserId;

  @Override
  protected void initData() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Falls back to 0 when no "user_id" is stored.
    mUserId = prefs.getInt("user_id", 0);
  }

  @Override
  protected void handleViews() {

  }

  @Override
  protected void setPageSize() {
    // This value is sent as the pageSize of every request made by searchForMore.
    mPageSize = 10;
  }

  @Override
  protected void setLayoutManagers() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
  }

  @Override
  protected void initAdapter() {
    mAdapter = new BoughtShopProductAdapter2();
  }

  @Override
  protected void addOnRecyclerItemTouchListener() {

  }

  @Override
  protected void searchForMore() {
    // The arguments are the user id, product type "1", the current page and the page size, all
    // sent as strings.
    ApiUtil.getOrders(String.valueOf(mUserId), "1",
        String.valueOf(mPageController.getCurrentPage()), String.valueOf(mPageSize), new OnGsonObjListener() {
          @Override
          public void onGson(BaseResult result) {
            // The listener receives a BaseResult, which is cast to ProductResult, the type
            // getOrders is expected to deliver.
            ProductResult response = (ProductResult) result;
            if (response != null && response.result == ResponseResult.SUCCESS) {
              // Only a non-null, successful reply updates the total pages. Only one with non-null
              // data reaches displayData.
              mPageController.setTotalPages(response.totalPage);
              List<ProductModel> data = response.data;
              if  (data != null) {
                List<BoughtShopProduct> list = DataMapper.ProductModel2BoughtShopProduct(data);
                displayData(list);
              }
            }
          }
        });
  }
}

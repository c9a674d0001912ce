/*
 * Shopping cart screen. It loads the user's cart page by page through ApiUtil.getShopCart, maps
 * each row to a CartProduct2 and shows it with pull-to-refresh and load-more. The selection is
 * kept in mSelectedProductList, which the item listener, the check-all toggle and refresh keep in
 * step with each bean's checked flag. displayTotalPrice and setCheckAllBtn redraw the UI from that
 * list and from mIsAllSelected. Delete and submit both send the selected cart ids as one
 * comma-separated string: a successful delete refreshes and sends a local broadcast, while submit
 * opens ConfirmPeriodicalOrderActivity and finishes this screen.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.CartProduct2Adapter2;
import com.caldalix.salesandmarket.data.bean.CartProduct2;
import com.caldalix.salesandmarket.data.net.model.CartProductModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CartProductResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.caldalix.ui.ToastUtilsKt;
import com.timmy.tdialog.TDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Cart2Activity extends SimpleBaseActivity implements View.OnClickListener {

  private static final String TAG = "Cart2Activity";

  private int mUserId;

  protected SwipeRefreshLayout mSrl;
  protected RecyclerView mRecyclerView;
  protected View mNoDataView;

  private Button mBtnSubmit;
  private TextView mTxtCheckAll;
  private TextView mTxtDelete;

  private CartProduct2Adapter2 mAdapter;

  /**
   * Sent as the page size of each getShopCart request.
   */
  protected int mPageSize = 10;
  protected PageController mPageController = new PageController();
  private TDialog mTDialog;
  /**
   * True only while every loaded item is selected. It is cleared by refresh, by unchecking an
   * item, and when a later page brings in items that are not in the selection.
   */
  private boolean mIsAllSelected;
  private boolean mIsEditMode;   // 是否是编辑模式

  /**
   * Holds the same bean objects as the adapter data. contains and remove match items through
   * CartProduct2 equals.
   */
  private List<CartProduct2> mSelectedProductList = new ArrayList<>(); // 选中的商品列表
  /**
   * Always shows two decimals; for example, 12.5 is shown as "12.50".
   */
  private DecimalFormat mPriceFormatter = new DecimalFormat("0.00");

  @Override
  protected void setLayoutId() {
    mLayoutId = R.layout.activity_cart_2;
  }

  @Override
  protected void initData() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    mUserId = prefs.getInt("user_id", 0);
  }

  @Override
  protected void initViews() {
    mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
    Utility.setRefreshColor(mSrl);
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
    mTxtCheckAll = (TextView) findViewById(R.id.txtCheckAll);
    mTxtDelete = (TextView) findViewById(R.id.txtDelete);
    // Shown while a delete request is in flight and dismissed when its reply arrives.
    mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mAdapter = new CartProduct2Adapter2();
    mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        mPageController.nextPage();
        searchForMore();
      }
    });
    mAdapter.setEmptyView(mNoDataView);
    mAdapter.setOnProductListener(new CartProduct2Adapter2.OnProductListener() {
      @Override
      public void onProductSelect(CartProduct2 bean) {
	// Branches on the bean's current checked flag. The contains checks keep the list free of
	// duplicates and make a repeated event harmless.
	if (bean.isChecked()) {
	  if (!mSelectedProductList.contains(bean)) {
	    mSelectedProductList.add(bean);
	  }
	  // Compares against the loaded data only. For example, with 3 items loaded and 3 selected,
	  // the flag becomes true, even if more pages exist on the server.
	  mIsAllSelected = mSelectedProductList.size() == mAdapter.getData().size();
	} else {
	  if (mSelectedProductList.contains(bean)) {
	    mSelectedProductList.remove(bean);
	  }
	  mIsAllSelected = false;
	}
	displayTotalPrice();
	setCheckAllBtn();
      }

      @Override
      public void onCountChange(CartProduct2 bean) {
	// The total is redrawn from the bean's new count right away; the server reply to the count
	// change is not inspected.
	displayTotalPrice();
	ApiUtil.changeShopCartProductCount(String.valueOf(bean.getCartId()), String.valueOf(bean.getCount()), new OnGsonObjListener() {
	  @Override
	  public void onGson(BaseResult result) {

	  }
	});
      }

    });
    mRecyclerView.setAdapter(mAdapter);

    mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh();
      }
    });

    mTxtCheckAll.setOnClickListener(this);
    mTxtDelete.setOnClickListener(this);
    mBtnSubmit.setOnClickListener(this);
  }

  @Override
  protected void refresh() {
    // setNewData will replace the beans, so the old selection is dropped, and the button text and
    // check-all icon are reset before loading.
    mSelectedProductList.clear();
    if (mIsAllSelected) {
      mIsAllSelected = false;
    }
    displayTotalPrice();
    setCheckAllBtn();

    mPageController.firstPage();
    // Stops load-more from requesting page 2 while page 1 is reloading. displayData turns it back
    // on when more pages exist.
    mAdapter.setEnableLoadMore(false);
    searchForMore();
  }

  @Override
  protected void setListeners() {

  }

  protected void searchForMore() {
    ApiUtil.getShopCart(String.valueOf(mUserId), String.valueOf(mPageController.getCurrentPage()),
        String.valueOf(mPageSize), new OnGsonObjListener() {
          @Override
          public void onGson(BaseResult result) {
            CartProductResult response = (CartProductResult) result;
            // A null reply, a non-success code or missing data stops the spinner and marks
            // load-more as failed on the UI thread.
            if (response == null || response.result != ResponseResult.SUCCESS || response.data == null) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  mSrl.setRefreshing(false);
                  mAdapter.loadMoreFail();
                }
              });
              return;
            }
            LogUtil.w(TAG, "1111111111111111111111111");
            if (response != null && response.result == ResponseResult.SUCCESS) {
              LogUtil.w(TAG, "222222222222222222222222222");
              mPageController.setTotalPages(response.totalPage);
              List<CartProductModel> data = response.data;
              if  (data != null) {
                LogUtil.w(TAG, "33333333333333333333333333");
                List<CartProduct2> list = new ArrayList<>();
                for (CartProductModel productModel : data) {
                  // Null rows are skipped, so a page can yield fewer beans than the rows the
                  // server sent.
                  if (productModel == null) continue;
                  // The score is derived from buyprice by determineScore, and the cart id comes
                  // from productModel.id.
                  list.add(new CartProduct2(CartProduct2.LAYOUT_1,
                      productModel.productpic,
                      productModel.productname,
                      CartProduct2.determineVersion(productModel.producttype),
                      CartProduct2.determineSingle(productModel.subType),
                      CartProduct2.determinePayType(productModel.paytype),
                      productModel.buyprice,
                      CartProduct2.determineScore(productModel.buyprice),
                      productModel.id,
                      productModel.count
                  ));
                }
                displayData(list);
              }
            } 
          }
        });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.top_right_corner_text, menu);
    // The first menu item starts as "编辑", and onOptionsItemSelected toggles it with "完成".
    menu.getItem(0).setTitle("编辑");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action) {
      // Edit mode only switches the title and hides the submit button; the adapter is not told
      // about the mode.
      mIsEditMode = !mIsEditMode;
      if (mIsEditMode) {
        item.setTitle("完成");
        mBtnSubmit.setVisibility(View.INVISIBLE);
      } else {
        item.setTitle("编辑");
        mBtnSubmit.setVisibility(View.VISIBLE);
      }
    }
    return super.onOptionsItemSelected(item);
  }
	
  /**
   * Runs on the UI thread because callers reach it from network callbacks. Pages after the first
   * are appended, and page 1 replaces the list.
   */
  protected void displayData(final List list) {
    Cart2Activity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mSrl.setRefreshing(false);
        if (mPageController.getCurrentPage() > 1) {
          LogUtil.w(TAG, "4444444444444444444444444");
          mAdapter.addData(list);
          // Appended items are not in mSelectedProductList, so "all selected" no longer holds and
          // the icon is redrawn.
          if (mIsAllSelected && !list.isEmpty()) {
            mIsAllSelected = false;
            setCheckAllBtn();
          }
        } else {
          LogUtil.w(TAG, "size=" + list.size());
          LogUtil.w(TAG, "5555555555555555555555555555");
          mAdapter.setNewData(list);
        }
        mAdapter.loadMoreComplete();

        // Load-more is re-enabled only while pages remain; on the last page the end footer is
        // shown instead.
        if (mPageController.hasNextPage()) {
          mAdapter.setEnableLoadMore(true);
        } else {
          mAdapter.loadMoreEnd(false);
        }
      }
    });
  }

  /**
   * Cash items add price × count, and all other pay types add score × count. For example, one cash
   * item at 12.5 × 2 and one score item at 100 × 3 give "立即支付 ￥25.00 + 积分300". With nothing
   * selected, only the base label is shown.
   */
  private void displayTotalPrice() {
    double price = 0;
    int score = 0;
    for (CartProduct2 bean : mSelectedProductList) {
      if (bean.getPayType() == PayType.CASH) {
        price += bean.getPrice() * bean.getCount();
      } else {
        score += bean.getScore() * bean.getCount();
      }
    }
    if (price == 0 && score == 0) {
      mBtnSubmit.setText("立即支付");
    } else if (price == 0) {
      mBtnSubmit.setText("立即支付 积分" + score);
    } else if (score == 0) {
      mBtnSubmit.setText("立即支付 ￥" + mPriceFormatter.format(price));
    } else {
      mBtnSubmit.setText("立即支付 ￥" + mPriceFormatter.format(price) + " + 积分" + score);
    }
  }

  private void setCheckAllBtn() {
    // The icon is placed at the start (left) of the text and shows the state of mIsAllSelected.
    mTxtCheckAll.setCompoundDrawablesWithIntrinsicBounds(mIsAllSelected
        ? R.drawable.ic_checked : R.drawable.ic_unchecked, 0, 0, 0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtCheckAll:
        // Check-all flips every loaded bean and rebuilds the selection from the adapter data.
        // notifyDataSetChanged redraws the checkboxes, because the beans were changed directly.
        mIsAllSelected = !mIsAllSelected;
        if (mIsAllSelected) {
          // 除了isChecked为true外，其它属性不知道是否需要重设

          for (CartProduct2 bean : mAdapter.getData()) {
            if (!bean.isChecked()) {
              bean.setChecked(true);
            }
          }
          mSelectedProductList.clear();
          // The selection now holds the same objects as the adapter data, so later per-item events
          // find them with contains.
          mSelectedProductList.addAll(mAdapter.getData());// 这个方法，是往原列表里添加元素，不是创建新列表
        } else {
          for (CartProduct2 bean : mAdapter.getData()) {
            if (bean.isChecked()) {
              bean.setChecked(false);
            }
          }
          mSelectedProductList.clear();
        }
        mAdapter.notifyDataSetChanged();
        setCheckAllBtn();
        displayTotalPrice();
        break;
      case R.id.txtDelete:
        // Without a selection, no request is sent and no dialog is shown.
        if (mSelectedProductList.isEmpty()) return;
        mTDialog.show();
        // The dialog is dismissed even when the result is null. Only a successful delete refreshes
        // the cart and sends the CHANGE_CART_PRODUCT_COUNT local broadcast.
        ApiUtil.deleteCartItem(String.valueOf(mUserId), getSelectedProductItemIds(), new OnGsonObjListener() {
          @Override
          public void onGson(final BaseResult result) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mTDialog.dismiss();
                if (result != null) {
                  ToastUtilsKt.showToast(Cart2Activity.this, result.msg);
                  if (result.result == ResponseResult.SUCCESS) {
                    refresh();
                    LocalBroadcastManager
                        .getInstance(Cart2Activity.this)
                        .sendBroadcast(new Intent("com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT"));
                  }
                }
              }
            });
          }
        });
        break;
      case R.id.btnSubmit:
        // Passes the selected cart ids and IS_BUY_NOW=true. finish() then takes the cart off the
        // back stack.
        if (mSelectedProductList.isEmpty()) return;
        // 跳转到ConfirmPeriodicalOrderActivity界面
        Intent intent = new Intent(this, ConfirmPeriodicalOrderActivity.class);
        intent.putExtra("ids", getSelectedProductItemIds());
        intent.putExtra("IS_BUY_NOW", true);
        startActivity(intent);
        finish();
        break;
    }
  }

  /**
   * Joins the selected cart ids with commas in selection order; for example, ids 7, 9 and 12 give
   * "7,9,12". Callers return early when the selection is empty.
   */
  private String getSelectedProductItemIds() {
    StringBuilder builder = new StringBuilder();
    for (int i = 0, n = mSelectedProductList.size(); i < n; i++) {
      if (i > 0) {
        builder.append(",");
      }
      builder.append(mSelectedProductList.get(i).getCartId());
    }
    return builder.toString();
  }
}

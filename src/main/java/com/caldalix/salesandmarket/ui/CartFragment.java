/*
 * Shows the signed-in user's shopping cart: it fetches cart items from the server into mList, lets
 * the user tick items, change quantities, delete the ticked items and go on to order confirmation.
 * mSelectedProductList holds the ticked subset. After each change to it, handleCheckAll, the
 * submit label and calculate run in that order, so the check-all icon, count and total stay in
 * step. Each request adds its parameters to the URL, signs them with EncryptUtil and posts its
 * view updates to the UI thread. Pull-to-refresh and a REFRESH_CART broadcast both clear the
 * selection and refetch; onActivityCreated also fetches.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.CartProductAdapter;
import com.caldalix.salesandmarket.data.bean.CartProduct;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CartProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.KeyboardUtils;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Intent extra key read in onActivityCreated to decide whether the back icon shows; it is also
     * forwarded to the confirmation activity on submit.
     */
    public static final String IS_HOME = "is_home";
    private SwipeRefreshLayout mSrl;
    private LinearLayoutCompat mLlNoData;
    private RecyclerView mRecyclerView;
    /**
     * Cart items shown by the adapter; getProducts refills it in place and a successful delete
     * removes entries from it.
     */
    private List<CartProduct> mList = new ArrayList<>();
    /**
     * Items the user has ticked, kept as a subset of mList; the check-all state compares its size
     * with mList's, so onCheckedChanged avoids adding an item twice.
     */
    private List<CartProduct> mSelectedProductList = new ArrayList<>();
    private CartProductAdapter mAdapter;
    private TextView mTvTotalPrice;
    /**
     * Sum of unit price times count over the selected items, rebuilt from zero by each calculate
     * call.
     */
    private double mTotalPrice;
    private LinearLayout mLinearLayoutCheckAll;
    private IconTextView mIconCheckAll;
    private Button mBtnSubmit;
    /**
     * Progress dialog shown while a delete or count-change request is pending and dismissed in
     * every callback branch.
     */
    private TDialog mTDialog;
    /**
     * Set to true in onActivityCreated; once set, getDataFromServer no longer starts a fetch of
     * its own.
     */
    private boolean mIsFromProduct;
    private IconTextView mIconBack;
    private IconTextView mIconDelete;
    private boolean mIsHome;
    private IntentFilter mIntentFilter;
    /**
     * Created in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    public CartFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initView() {

        mIconBack = (IconTextView) mView.findViewById(R.id.icon_back);
        mIconDelete = (IconTextView) mView.findViewById(R.id.icon_delete);

        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        mLlNoData = (LinearLayoutCompat) mView.findViewById(R.id.ll_no_data);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv);
        mLinearLayoutCheckAll = (LinearLayout) mView.findViewById(R.id.linearLayoutCheckAll);
        mIconCheckAll = (IconTextView) mView.findViewById(R.id.iconCheckAll);
        mTvTotalPrice = (TextView) mView.findViewById(R.id.tv_total_price);
        mBtnSubmit = (Button) mView.findViewById(R.id.btn_submit);

        //设置刷新加载颜色
        Utility.setRefreshColor(mSrl);
        //设置刷新监听事件
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The selection is reset and the derived views redrawn before refetching, so the
                // count and total read zero while the new list loads.
                mSelectedProductList.clear();
                handleCheckAll();
                mBtnSubmit.setText("结算(" + mSelectedProductList.size() + ")");
                calculate();

                getProducts();
            }
        });

        //设置recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CartProductAdapter(mList);
        mAdapter.setOnCartProductCheckedChangeListener(new OnCartProductCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position) {
                // The adapter has already flipped isSelected on this item, so the selection list
                // is brought in line with that flag; contains and remove match by CartProduct's
                // equals.
                CartProduct cartProduct = mList.get(position);
                if (cartProduct.isSelected()) {
                    if ( ! mSelectedProductList.contains(cartProduct)) {
                        mSelectedProductList.add(cartProduct);
                    }
                } else {
                    if (mSelectedProductList.contains(cartProduct)) {
                        mSelectedProductList.remove(cartProduct);
                    }
                }

                int selectedSize =mSelectedProductList.size();
                // The same update sequence as every other selection change: check-all icon, button
                // count, then total.
                handleCheckAll();
                mBtnSubmit.setText("结算("+selectedSize+")");
                calculate();
            }

            @Override
            public void onCountChange(int id, int newCount) {
                // The total is recomputed locally before the server is told; changeCount only
                // reports a FAILED reply with a toast.
                calculate();
                changeCount(id, newCount);
            }

            @Override
            public void hideKeyboard() {
                //隐藏软键盘
                KeyboardUtils.hideSoftInput(getActivity());
            }

            @Override
            public void invalidCountMsg(int type) {
                // Codes come from the adapter: 1 means the count cannot go lower, 2 means no more
                // can be bought, 3 means out of range; any other code shows nothing.
                switch (type){
                    case 1:
                        Toast.makeText(mContext, "受不了了，宝贝不能再减少了哦", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(mContext, "亲，该宝贝不能购买更多哦", Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(mContext, "数量超出范围~", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Created once here and reused by delete and changeCount.
        mTDialog = Utility.createTDialog(getChildFragmentManager(), false);

    }

    /**
     * 处理全选的布局
     */
    private void handleCheckAll(){
        // Equal sizes count as all selected; with an empty cart both sizes are 0, so the icon
        // shows checked.
        boolean isCheckAll = mList.size() == mSelectedProductList.size();
        if (isCheckAll){
            mIconCheckAll.setText("{icon-checked}");
            mIconCheckAll.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
        }else {
            mIconCheckAll.setText("{icon-unchecked}");
            mIconCheckAll.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void getDataFromServer() {
        // Skipped once onActivityCreated has set mIsFromProduct, because that path has already
        // started its own fetch.
        if (!mIsFromProduct){
            mSrl.setRefreshing(true);
            getProducts();
        }
    }

    @Override
    protected boolean prepareGetData() {
        return prepareGetData(true);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null){
            Intent intent = activity.getIntent();
            if (intent != null){
                // Defaults to true when the extra is absent, which hides the back icon as on the
                // home screen.
                mIsHome = intent.getBooleanExtra(IS_HOME,true);
                if (mIconBack != null){
                    if (mIsHome){
                        mIconBack.setVisibility(View.INVISIBLE);
                    }else {
                        mIconBack.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        //广播接收器
        mIntentFilter = new IntentFilter("com.caldalix.salesandmarket.REFRESH_CART");
        // Reloads on the REFRESH_CART action and first clears the selection, just as
        // pull-to-refresh does.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //重新获取数据
                mSelectedProductList.clear();
                handleCheckAll();
                mBtnSubmit.setText("结算(" + mSelectedProductList.size() + ")");
                calculate();
                getProducts();
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,mIntentFilter);

        // The first load starts here with the spinner showing; setting the flag first keeps
        // getDataFromServer from sending a second request.
        mIsFromProduct = true;
        if (mIsFromProduct){
            mSrl.setRefreshing(true);
            getProducts();
        }

        // Attached after initView has found the views; onClick dispatches on the view id.
        mIconBack.setOnClickListener(this);
        mIconDelete.setOnClickListener(this);
        mLinearLayoutCheckAll.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册本地广播接收器
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.icon_back:
                getActivity().finish();
                break;

            case R.id.icon_delete:
                // Deleting needs a selection, because getIds expects at least one item.
                if (mSelectedProductList.size() == 0) {
                    Toast.makeText(mContext, "您还没有选择宝贝哦", Toast.LENGTH_SHORT).show();
                } else {
                    delete();
                }
                break;

            case R.id.linearLayoutCheckAll:
                // Toggles as a whole: if every item is ticked, all are cleared; otherwise all are
                // ticked. For example, with 3 items and 2 ticked, the sizes differ, so all 3 are
                // marked and the selection is rebuilt from mList, which holds no duplicates.
                boolean isCheckAll = mList.size() == mSelectedProductList.size();
                if (isCheckAll){//如果全选，变为未全选
                    for (CartProduct cartProduct : mList) {
                        cartProduct.setSelected(false);
                    }
                    mSelectedProductList.clear();
                    //刷新UI
                    mAdapter.notifyDataSetChanged();
                }else {//如果未全选，变为全选
                    for (CartProduct cartProduct : mList) {
                        cartProduct.setSelected(true);
                    }
                    mSelectedProductList.clear();
                    mSelectedProductList.addAll(mList);
                    //刷新UI
                    mAdapter.notifyDataSetChanged();
                }
                handleCheckAll();
                mBtnSubmit.setText("结算(" + mSelectedProductList.size() + ")");
                calculate();
                break;

            case R.id.btn_submit:
                if (mSelectedProductList.size() == 0) {
                    Toast.makeText(mContext, "您还没有选择宝贝哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An address is needed if any selected item is PHYSICAL or PERIODICAL; the extra
                // is set to false only when none is. For example, one electronic item plus one
                // physical item leaves it unset.
                boolean isElecOnly = true;
                for (CartProduct product : mSelectedProductList) {
                    int type = product.getProducttype();
                    if (type == ProductType.PHYSICAL ||
                        type == ProductType.PERIODICAL){
                        isElecOnly = false;
                        break;
                    }
                }
                Intent intent = new Intent(mContext, ConfirmPeriodicalOrderActivity.class);
                if (isElecOnly) {
                    intent.putExtra("IS_ADDRESS_NEEDED",false);
                }
                // The selected ids go as one comma-separated string built by getIds.
                intent.putExtra("ids", getIds());
                intent.putExtra(IS_HOME, mIsHome);
                startActivity(intent);
                break;

        }
    }

    /**
     * Recomputes the total from the selection alone. For example, a 12.5 item with count 2 plus a
     * 3.0 item with count 1 gives 28.0.
     */
    private void calculate() {
        mTotalPrice = 0;
        for (CartProduct cartProduct : mSelectedProductList) {
            mTotalPrice += cartProduct.getUnitPrice() * cartProduct.getCount();
        }
        // The "0.00" pattern always prints two decimals, so 28.0 shows as "28.00".
        mTvTotalPrice.setText(String.valueOf(new DecimalFormat("0.00").format(mTotalPrice)));
    }

    /**
     * 删除购物车中的商品
     */
    private void delete() {

        mTDialog.show();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Uses the stored user id, or 0 when none is stored.
        int userId = pref.getInt("user_id",0);
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/order/deleteCarItem","userId",userId+"");
        String ids = getIds();
        // Each pair added to the URL is also put in this insertion-ordered map, and the sign
        // computed from the map is added to the URL last.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("userId",userId + "");
        url = StringUtil.addURLParam(url,"ids",ids);
        map.put("ids",ids);
        String sign = EncryptUtil.Md5Data(map);
        url = StringUtil.addURLParam(url,"sign",sign);
        LogUtil.w("delete",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // OkHttp calls back off the main thread, so the dialog and view changes are posted
                // with runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mTDialog.dismiss();

                        displayNoDataView();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before the UI work is posted.
                final String resultText = response.body().string();
                if (Utility.isJson(resultText)) {

                    final BaseResult result = new Gson().fromJson(resultText, BaseResult.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mTDialog.dismiss();

                            // The server message is shown whether or not the delete succeeded.
                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                            if (result.result == ResponseResult.SUCCESS) {
                                // On success the selected items are removed from mList locally
                                // instead of refetched. The selection is then cleared and the
                                // views redrawn, and displayNoDataView shows the empty state if
                                // nothing is left.
                                for (CartProduct cartProduct : mSelectedProductList) {
                                    if (mList.contains(cartProduct)) {
                                        mList.remove(cartProduct);
                                    }
                                }
                                mSelectedProductList.clear();
                                mAdapter.notifyDataSetChanged();
                                handleCheckAll();
                                mBtnSubmit.setText("结算(" + mSelectedProductList.size() + ")");
                                calculate();
                                displayNoDataView();
                            }
                        }
                    });
                }else {
                    // A reply that is not JSON only dismisses the dialog and leaves the list
                    // unchanged.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mTDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the new quantity for the cart row with the id the adapter passed to onCountChange,
     * signed the same way as delete.
     */
    private void changeCount(int shopCartId,int newCount){

        mTDialog.show();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/order/changeShopCart","shopCartId",shopCartId+"");
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("shopCartId",shopCartId + "");
        url = StringUtil.addURLParam(url,"ncount",newCount+"");
        map.put("ncount",newCount + "");
        String sign = EncryptUtil.Md5Data(map);
        url = StringUtil.addURLParam(url,"sign",sign);
        LogUtil.w("COUNT",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mTDialog.dismiss();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resultText = response.body().string();
                if (Utility.isJson(resultText)) {

                    final BaseResult result = new Gson().fromJson(resultText, BaseResult.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mTDialog.dismiss();

                            // Only a FAILED result shows a toast; a success changes nothing
                            // further.
                            if (result.result == ResponseResult.FAILED){
                                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mTDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * Depends only on mList, so it must be called after mList changes: with items it shows the
     * list and delete icon, otherwise the empty layout.
     */
    private void displayNoDataView() {
        if (mList.size() > 0) {
            mSrl.setVisibility(View.VISIBLE);
            mLlNoData.setVisibility(View.GONE);
            mIconDelete.setVisibility(View.VISIBLE);
        } else {
            mSrl.setVisibility(View.GONE);
            mLlNoData.setVisibility(View.VISIBLE);
            mIconDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 获得选中的购物车商品的id(以逗号隔开)
     */
    private String getIds() {
        // Builds the id list from the selection. For example, ids 5 and 9 give "5,9," and removing
        // the trailing comma leaves "5,9". Both callers check first that the selection is not
        // empty.
        StringBuilder sb = new StringBuilder();
        for (CartProduct cartProduct : mSelectedProductList) {
            sb.append(cartProduct.getId());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Fetches the user's cart and replaces mList with it; it does not change mSelectedProductList.
     */
    private void getProducts() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int userId = pref.getInt("user_id", 0);
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/order/getShopCart", "userId", userId + "");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", userId + "");
        // Only page 1 with a page size of 100 is asked for, so items past the first 100 are not
        // loaded.
        int pageNow = 1;
        url = StringUtil.addURLParam(url, "pageNow", pageNow + "");
        map.put("pageNow", pageNow+"");
        int pageSize = 100;
        url = StringUtil.addURLParam(url, "pageSize", pageSize + "");
        map.put("pageSize", pageSize+"");
        String sign = EncryptUtil.Md5Data(map);
        url = StringUtil.addURLParam(url, "sign", sign);
        LogUtil.w("getProducts", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // getActivity is null if the fragment was detached while the request was pending,
                // so the callback returns without touching views.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSrl.setRefreshing(false);

                        displayNoDataView();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultText = response.body().string();
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (Utility.isJson(resultText)) {

                    final CartProductResult result = new Gson().fromJson(resultText, CartProductResult.class);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mSrl.setRefreshing(false);

                            // mList is replaced only on SUCCESS; any other result keeps the
                            // current items but still stops the spinner and updates the empty
                            // view.
                            if (result.result == ResponseResult.SUCCESS) {
                                mList.clear();
                                // Filled in place through DataMapper.cartProducts rather than
                                // reassigned, and the adapter is then notified.
                                mList.addAll(DataMapper.cartProducts(result.data));
                                mAdapter.notifyDataSetChanged();
                            }

                            displayNoDataView();
                        }
                    });
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mSrl.setRefreshing(false);

                            displayNoDataView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Callbacks the adapter uses to report selection toggles, quantity edits, keyboard dismissal
     * and rejected quantities back to this fragment.
     */
    public interface OnCartProductCheckedChangeListener{

        void onCheckedChanged(int position);

        void onCountChange(int id, int newCount);

        void hideKeyboard();

        void invalidCountMsg(int type);

    }
}

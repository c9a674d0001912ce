/*
 * Shows one order's details for the signed-in user and offers the actions that the order's status
 * allows. onCreate reads the user id from default shared preferences and the order id from the
 * launching intent. It then wires the product list and the two confirmation sheets and calls
 * refresh. refresh fetches the order, stores it in mOrder and rebinds every text, button and the
 * product list on the main thread. The status branch in refresh decides which button handlers
 * exist, and those handlers lead to paying, cancelling or confirming receipt. Cancel and delete
 * results go out as local broadcasts, while a local receiver for the goods-received action
 * triggers another refresh.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.OrderProductAdapter;
import com.caldalix.salesandmarket.data.bean.OrderProduct;
import com.caldalix.salesandmarket.data.net.model.OrderDetailModel;
import com.caldalix.salesandmarket.data.net.model.OrderDetailProductModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.OrderDetailResult;
import com.caldalix.salesandmarket.data.net.response.ShareUserCountResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.OrderUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.OrderStatus;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.caldalix.salesandmarket.util.myinterface.OnOrderProductClickListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for a single order; its own onClick reacts only to the receive button id, while the
 * per-status buttons get separate handlers inside refresh.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OrderDetail";

    /**
     * Intent extra key under which callers pass the integer order id; when the extra is missing,
     * onCreate falls back to order id 0.
     */
    public static final String ORDER_ID = "order_id";

    private LinearLayoutCompat mLinearAddress;
    private RecyclerView mRecyclerView;
    private TextView mTxtOrderStatus;
    private TextView mTxtOrderTotalPrice;
    private TextView mTxtPriceActuallyPaid;
    private TextView mTxtOrderNo;
    private TextView mTxtOrderTime;
    private TextView mTxtPaymentMethod;
    private TextView mTxtPaymentTime;
    private TextView mTextName, mTextPhone, mTextAddress;
    private TextView mIconArrow;

    private TextView mBtnReceive, mBtn2;
    private TextView mBtn3;
    private TextView mTxtFreight;
    private TextView mTxtCourierCompany;
    private TextView mTxtTrackingNumber;
    private TextView mTxtVoucherName;
    private TextView mTxtCouponName;

    private ConstraintLayout mConstraintReceive;
    private TDialog mTDialog;
    private TDialog mTDialogCancel;
    private TDialog mTDialogDelete;

    /**
     * Read once in onCreate and sent unchanged with every detail, cancel, delete and reception
     * request.
     */
    private int mOrderId;
    /**
     * Null until the first successful refresh. The cancel and delete sheets skip their request
     * while it is null. actionPay reads it, but it is reachable only through a handler that
     * refresh installs after assigning this field.
     */
    private OrderDetailModel mOrder;
    /**
     * Taken from default shared preferences under "user_id", or 0 when nothing is stored there.
     */
    private int mUserId;

    /**
     * Owned by the activity and handed to mAdapter by reference. refresh clears and refills it in
     * place and then notifies the adapter, so the list object itself must not be replaced.
     */
    private List<OrderProduct> mList = new ArrayList<>();
    private OrderProductAdapter mAdapter;
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Assigned at the end of onCreate; it is used only inside sheet click callbacks, which cannot
     * run before onCreate returns.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);

        Intent intent = getIntent();
        mOrderId = intent.getIntExtra(ORDER_ID, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        mIconArrow.setVisibility(View.INVISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new OrderProductAdapter(mList);
        // Routes a tapped product by its goods type string: e-book ("电子书"), on-demand course
        // ("点播课程") or shop goods ("商品"). Any other value opens the magazine detail screen,
        // including null, because equals is called on the literal.
        mAdapter.setOnOrderProductClickListener(new OnOrderProductClickListener() {
            @Override
            public void onOrderProductClick(OrderProduct product) {
                String goodsType = product.getGoodsType();

                if ("电子书".equals(goodsType)) {
                    // Among e-books, sub type 1 opens the table of contents with the product's
                    // period passed as PUB_ID and IS_BOUGHT_EBOOK set to true. Every other sub
                    // type opens the album screen with the item id.
                    if (product.getSubType() == 1) {
                        Intent intent = new Intent(OrderDetailActivity.this, EBookContentTableActivity.class);
                        intent.putExtra("PUB_ID", product.getPeriod());
                        intent.putExtra("IMG_URL", product.getSrc());
                        intent.putExtra("BOOK_NAME", product.getName());
                        intent.putExtra("PRODUCT_ID", product.getProductId());
                        intent.putExtra("IS_BOUGHT_EBOOK", true);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, AlbumActivity.class);

                        intent.putExtra("ITEM_ID", product.getId());
                        intent.putExtra("PRODUCT_ID", product.getProductId());

                        startActivity(intent);
                    }
                } else if ("点播课程".equals(goodsType)) {
                    // Extra key casing differs between target screens ("product_id" here,
                    // "PRODUCT_ID" for shop goods), so keep each key exactly as it stands.
                    Intent intent = new Intent(OrderDetailActivity.this, CourseDetailActivity.class);
                    intent.putExtra("product_id", product.getProductId());
                    intent.putExtra("COURSE_IMG_URL", product.getSrc());

                    startActivity(intent);
                } else if ("商品".equals(goodsType)) {
                    Intent intent = new Intent(OrderDetailActivity.this, ShopProductDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", product.getProductId());

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, MagazineDetailActivity.class);
                    intent.putExtra("product_id", product.getProductId());

                    startActivity(intent);
                }
            }
        });
        // Asks the server how many friends may still receive this course, shows that quota, and
        // then offers to make a share poster.
        mAdapter.setOnGiveToFriendClickListener(new OrderProductAdapter.OnGiveToFriendClickListener() {
            @Override
            public void onGiveToFriendClick(OrderProduct product) {
                // The loading dialog is shown before the request and is dismissed once the
                // result arrives.
                mTDialog.show();

                // The callback touches views only through runOnUiThread, so it is handled as
                // arriving off the main thread. mTDialog exists by the time of any click, because
                // onCreate creates it further down before it returns.
                ApiUtil.shareUserCount(String.valueOf(mUserId), String.valueOf(product.getProductId()), new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        ShareUserCountResult response = (ShareUserCountResult) result;

                        // A null response, or any result code other than SUCCESS, takes the
                        // failure branch. That branch hides the loading dialog and shows a short
                        // "operation failed" toast.
                        if (response != null && response.result == ResponseResult.SUCCESS) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading dialog is dismissed before the alert is built,
                                    // so the two never overlap.
                                    mTDialog.dismiss();

                                    // The message gives the maximum number of friends, how many
                                    // days they may listen free, how many have already been given
                                    // and how many remain. For example, maxUserCount 5, days 7,
                                    // hasZengcount 2 and surplusUser 3 read as up to 5 friends for
                                    // 7 days, 2 given, 3 left.
                                    new AlertDialog.Builder(OrderDetailActivity.this)
                                            .setMessage("您可把该点播课程最多赠送给" + response.maxUserCount + "个好友," +
                                                    "这" + response.maxUserCount + "个好友在" + response.days + "天內可以免费收听\n\n" +
                                                    "您已赠送" + response.hasZengcount + "个好友,还可以赠送" + response.surplusUser + "个")
                                            .setPositiveButton("生成海报", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The poster screen receives the course's product id
                                                    // as CLASS_ID, with IS_SHARE set to false.
                                                    Intent intent = new Intent(OrderDetailActivity.this, CoursePosterActivity.class);
                                                    intent.putExtra("CLASS_ID", product.getProductId());
                                                    intent.putExtra("IS_SHARE", false);

                                                    startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                // The empty handler is enough, because an
                                                // AlertDialog closes itself when any of its buttons
                                                // is clicked.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialog.dismiss();
                                    Toast.makeText(OrderDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The first fetch starts before the receiver and sheets are built. Its callback touches
        // only views and mAdapter, all of which are set up above this line.
        refresh();
        setListeners();

        // Any goods-received broadcast reloads this order; onReceive does not look at the intent's
        // contents.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        // Only the goods-received action passes this filter, so the cancelled and deleted
        // broadcasts sent from this screen do not reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.ON_GOODS_RECEIVED"));

        // Bottom sheet built on the remove-from-favorite layout. Its tv_open_camera row serves as
        // the confirm action, with its text replaced by the cancel question, and tv_cancel just
        // closes the sheet.
        mTDialogCancel = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_remove_from_favorite)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_open_camera, "确认取消订单？");
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_open_camera:
                                // Without a loaded order, a confirm tap only closes the sheet and
                                // sends nothing.
                                if (mOrder != null) {
                                    // Asks the server to move this order to CANCELED; the sheet is
                                    // dismissed straight after sending, without waiting for the
                                    // reply.
                                    OrderUtil.setOrderStatus(mUserId, mOrderId, OrderStatus.CANCELED, new OnGsonListener() {
                                        @Override
                                        public void onGson(String json) {
                                            Gson gson = new Gson();
                                            // The raw JSON is parsed into a plain BaseResult, so
                                            // only msg and result are read from it.
                                            final BaseResult result = gson.fromJson(json, BaseResult.class);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The server message is toasted whatever the
                                                    // outcome, and only SUCCESS also broadcasts
                                                    // ORDER_CANCELLED to the app's other screens. This
                                                    // screen does not refresh itself after a
                                                    // cancellation.
                                                    Toast.makeText(OrderDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                                    if (result.result == ResponseResult.SUCCESS) {
                                                        Intent intent = new Intent("com.caldalix.salesandmarket.ORDER_CANCELLED");
                                                        mLocalBroadcastManager.sendBroadcast(intent);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                tDialog.dismiss();
                                break;
                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        // Uses the same sheet layout and buttons as the cancel sheet. Its confirm action requests
        // deletion and, on success, broadcasts ORDER_DELETED.
        mTDialogDelete = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_remove_from_favorite)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_open_camera, "确认删除订单？");
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_open_camera:
                                if (mOrder != null) {
                                    // Follows the cancellation flow: send the request, toast msg,
                                    // broadcast on SUCCESS, with the sheet closed right after
                                    // sending.
                                    OrderUtil.deleteOrder(mUserId, mOrderId, new OnGsonListener() {
                                        @Override
                                        public void onGson(String json) {
                                            Gson gson = new Gson();
                                            final BaseResult result = gson.fromJson(json, BaseResult.class);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(OrderDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                                    if (result.result == ResponseResult.SUCCESS) {
                                                        Intent intent = new Intent("com.caldalix.salesandmarket.ORDER_DELETED");
                                                        mLocalBroadcastManager.sendBroadcast(intent);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                tDialog.dismiss();
                                break;
                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        // Loading dialog shown while the share-quota request is in flight.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Opens the reception list for this order; unlike actionConfirmDelivery, this path keeps
        // the detail screen open.
        if (viewId == R.id.btn_receive) {
            Intent intent = new Intent(this, MyReceptionListActivity.class);
            intent.putExtra("ORDER_ID", mOrderId);

            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the local broadcast manager stops holding a
        // reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Resolves views from activity_order_detail; it must run after setContentView and before any
     * of these fields is used.
     */
    private void findViews() {
        mLinearAddress = findViewById(R.id.linear_address);
        mTxtOrderStatus = findViewById(R.id.txt_order_status);
        mTxtOrderTotalPrice = findViewById(R.id.txt_order_total_price);
        mTxtPriceActuallyPaid = findViewById(R.id.txt_price_actually_paid);
        mTxtOrderNo = findViewById(R.id.txt_order_no);
        mTxtOrderTime = findViewById(R.id.txt_order_time);
        mTxtPaymentMethod = findViewById(R.id.txt_payment_method);
        mTxtPaymentTime = findViewById(R.id.txt_payment_time);
        mRecyclerView = findViewById(R.id.recycler_products);
        mTextName = findViewById(R.id.text_name);
        mTextPhone = findViewById(R.id.text_phone);
        mTextAddress = findViewById(R.id.text_address);
        mIconArrow = findViewById(R.id.icon_arrow);
        mConstraintReceive = findViewById(R.id.constraint_receive);
        mBtnReceive = findViewById(R.id.btn_receive);
        mBtn2 = findViewById(R.id.btn_2);
        mBtn3 = findViewById(R.id.btn_3);
        mTxtFreight = findViewById(R.id.txt_freight);
        mTxtCourierCompany = findViewById(R.id.txt_courier_company);
        mTxtTrackingNumber = findViewById(R.id.txt_tracking_number);
        mTxtVoucherName = findViewById(R.id.txt_voucher_name);
        mTxtCouponName = findViewById(R.id.txt_coupon_name);
    }

    private void setListeners() {
    }

    private void refresh() {
        // Fetches the order, keeps the first entry of data and rebinds the whole screen from it. A
        // non-success result, another result type, or an empty or null data list leaves the screen
        // as it was.
        ApiUtil.getOrderDetail(mUserId, mOrderId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if (result.result == ResponseResult.SUCCESS) {
                    if (result instanceof OrderDetailResult) {
                        OrderDetailResult orderDetailResult = (OrderDetailResult) result;
                        List<OrderDetailModel> data = orderDetailResult.data;
                        if (data != null && !data.isEmpty()) {
                            final OrderDetailModel model = data.get(0);
                            if (model != null) {
                                // Assigned on the callback thread before the view work is posted,
                                // so the button handlers installed below see this order.
                                mOrder = model;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isVoucherUsed;
                                        // A positive voucher price marks a voucher payment, which
                                        // changes how payment time and payment method are shown
                                        // further down.
                                        if (model.voucherPrice > 0) {
                                            isVoucherUsed = true;
                                        } else {
                                            isVoucherUsed = false;
                                        }

                        /*
                          订单状态说明 :
                          1-未付款
                          2-已付款 等待发货
                          3-已发货 等待买家收货
                          4-买家收货 等待评价
                          5-已评价 交易成功
                          6-取消
                          7-退款中
                         */
                                        String statusText = "";
                                        // Each status sets the label, the button texts, visibility
                                        // and click handlers. These stay until a later refresh
                                        // overwrites them. A status that matches no case leaves
                                        // the label empty and the buttons as they were.
                                        switch (model.orderstatus) {
                                            case OrderStatus.UNPAID:
                                                statusText = "待支付";
                                                // An unpaid order has no payment yet, so both
                                                // payment lines are hidden. Nothing below sets them
                                                // VISIBLE again; a later refresh only changes their
                                                // text.
                                                mTxtPaymentMethod.setVisibility(View.GONE);
                                                mTxtPaymentTime.setVisibility(View.GONE);
                                                mBtn3.setVisibility(View.INVISIBLE);
                                                mBtnReceive.setText("立即付款");
                                                mBtnReceive.setVisibility(View.VISIBLE);
                                                mBtn2.setText("取消订单");
                                                mBtn2.setVisibility(View.INVISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        actionPay();
                                                    }
                                                });
                                                mBtn2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        actionCancel();
                                                    }
                                                });
                                                break;
                                            // For a paid order the main button reads "awaiting
                                            // shipment" ("待发货"). Like the shipped case, it opens
                                            // the reception list through actionConfirmDelivery.
                                            case OrderStatus.PAID:
                                                statusText = "等待卖家发货";
                                                mBtnReceive.setText("待发货");
                                                mBtnReceive.setVisibility(View.VISIBLE);
                                                mBtn2.setVisibility(View.INVISIBLE);
                                                mBtn3.setVisibility(View.INVISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        actionConfirmDelivery();
                                                    }
                                                });
                                                break;
                                            // For a shipped order the main button becomes confirm
                                            // receipt. The delay-receipt and view-logistics
                                            // buttons get texts and empty handlers but stay
                                            // INVISIBLE.
                                            case OrderStatus.SHIPPED:
                                                statusText = "卖家已发货 等待买家收货";
                                                mBtnReceive.setText("确认收货");
                                                mBtnReceive.setVisibility(View.VISIBLE);
                                                mBtn2.setText("延迟收货");
                                                mBtn2.setVisibility(View.INVISIBLE);
                                                mBtn3.setText("查看物流");
                                                mBtn3.setVisibility(View.INVISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        actionConfirmDelivery();
                                                    }
                                                });
                                                mBtn2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                mBtn3.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                break;
                                            // A delivered order awaiting review ("待评价") shows a
                                            // finished main button and a review text on the
                                            // invisible second button. Both get empty handlers.
                                            case OrderStatus.DELIVERED:
                                                statusText = "待评价";
                                                mBtn3.setVisibility(View.INVISIBLE);
                                                mBtnReceive.setText("已完成");
                                                mBtnReceive.setVisibility(View.VISIBLE);
                                                mBtn2.setText("评价");
                                                mBtn2.setVisibility(View.INVISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                mBtn2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                break;
                                            // A finished order shows only the main button,
                                            // carrying its state text and an empty handler, so
                                            // tapping it does nothing.
                                            case OrderStatus.FINISHED:
                                                statusText = "已完成";
                                                mBtn3.setVisibility(View.INVISIBLE);
                                                mBtn2.setVisibility(View.INVISIBLE);
                                                mBtnReceive.setText("已完成");
                                                mBtnReceive.setVisibility(View.VISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                break;
                                            // A cancelled order hides the payment lines as in the
                                            // unpaid case and shows only an inert main button
                                            // labelled cancelled.
                                            case OrderStatus.CANCELED:
                                                statusText = "已取消";
                                                mTxtPaymentMethod.setVisibility(View.GONE);
                                                mTxtPaymentTime.setVisibility(View.GONE);
                                                mBtn3.setVisibility(View.INVISIBLE);
                                                mBtn2.setVisibility(View.INVISIBLE);
                                                mBtnReceive.setText("已取消");
                                                mBtnReceive.setVisibility(View.VISIBLE);

                                                mBtnReceive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                                break;
                                            // Refunding hides all three buttons and installs no
                                            // new handlers, so the earlier ones remain attached to
                                            // hidden views.
                                            case OrderStatus.REFUNDING:
                                                statusText = "退款中";
                                                mBtnReceive.setVisibility(View.INVISIBLE);
                                                mBtn2.setVisibility(View.INVISIBLE);
                                                mBtn3.setVisibility(View.INVISIBLE);
                                                break;
                                        }
                                        mTxtOrderStatus.setText(statusText);

                                        // A points order shows points as the total and points plus
                                        // cash as the amount paid, so jifen 200 with payprice 5.5
                                        // gives "200积分 + ￥5.50". Otherwise the total is totalprice
                                        // minus postage, so 30 and 8 give "￥22.00". DecimalFormat
                                        // "0.00" always prints two decimals.
                                        if (model.jifen > 0) {
                                            mTxtOrderTotalPrice.setText(model.jifen + "积分");
                                            mTxtPriceActuallyPaid.setText(model.jifen + "积分 + ￥" + new DecimalFormat("0.00").format(model.payprice));
                                        } else {
                                            mTxtOrderTotalPrice.setText("￥" + new DecimalFormat("0.00").format(model.totalprice - model.postage));
                                            mTxtPriceActuallyPaid.setText("￥" + new DecimalFormat("0.00").format(model.payprice));
                                        }
                                        // Freight is formatted through StringUtil.formatPrice
                                        // rather than the DecimalFormat used above.
                                        mTxtFreight.setText("￥" + StringUtil.formatPrice(model.postage));
                                        mTxtOrderNo.setText("订单编号 : " + model.orderno);
                                        mTxtOrderTime.setText("下单时间 : " + model.addtime);
                                        // Voucher and coupon names are set exactly as received,
                                        // whatever their content.
                                        mTxtVoucherName.setText(model.voucherName);
                                        mTxtCouponName.setText(model.name);
                                        // For a voucher payment with an empty payTime, addtime
                                        // stands in as the payment time and the method reads
                                        // voucher ("代金券"). TextUtils.isEmpty counts both null and
                                        // "" as empty. With payTime present, the voucher case is
                                        // shown like a normal payment.
                                        if (isVoucherUsed) {
                                            if (TextUtils.isEmpty(model.payTime)) {
                                                if (model.addtime == null) {
                                                    mTxtPaymentTime.setVisibility(View.GONE);
                                                } else {
                                                    mTxtPaymentTime.setText("支付时间 : " + model.addtime);
                                                }
                                                mTxtPaymentMethod.setText("支付方式 : 代金券");
                                            } else {
                                                if (model.payTime == null) {
                                                    mTxtPaymentTime.setVisibility(View.GONE);
                                                } else {
                                                    mTxtPaymentTime.setText("支付时间 : " + model.payTime);
                                                }
                                                if (model.methodName == null) {
                                                    mTxtPaymentMethod.setVisibility(View.GONE);
                                                } else {
                                                    mTxtPaymentMethod.setText("支付方式 : " + model.methodName);
                                                }
                                            }
                                        } else {
                                            // Without a voucher, each line is hidden when its
                                            // value is null. An empty string still shows the label
                                            // with nothing after it.
                                            if (model.payTime == null) {
                                                mTxtPaymentTime.setVisibility(View.GONE);
                                            } else {
                                                mTxtPaymentTime.setText("支付时间 : " + model.payTime);
                                            }
                                            if (model.methodName == null) {
                                                mTxtPaymentMethod.setVisibility(View.GONE);
                                            } else {
                                                mTxtPaymentMethod.setText("支付方式 : " + model.methodName);
                                            }
                                        }

                                        // A null itemList leaves the earlier product rows, courier
                                        // line and tracking line untouched.
                                        List<OrderDetailProductModel> products = model.itemList;
                                        if (products != null) {
                                            mList.clear();
                                            // The mapper is told whether paystatus is positive.
                                            // Its output replaces the list contents before the
                                            // adapter is notified.
                                            mList.addAll(DataMapper.orderDetailProducts(products, model.paystatus > 0));
                                            mAdapter.notifyDataSetChanged();

                                            // Courier company and tracking number come only from
                                            // the first product. Each line is shown only when its
                                            // text is non-empty and is never hidden again here.
                                            if (!products.isEmpty()) {
                                                OrderDetailProductModel product = products.get(0);
                                                if (product != null) {
                                                    if (!TextUtils.isEmpty(product.delivername)) {
                                                        mTxtCourierCompany.setVisibility(View.VISIBLE);
                                                        mTxtCourierCompany.setText("快递公司 : " + product.delivername);
                                                    }

                                                    if (!TextUtils.isEmpty(product.expressNum)) {
                                                        mTxtTrackingNumber.setVisibility(View.VISIBLE);
                                                        mTxtTrackingNumber.setText("快递单号 : " + product.expressNum);
                                                    }
                                                }
                                            }
                                        }

                                        // Receiver name, phone and address are filled in even when
                                        // the address block is hidden below.
                                        mTextName.setText(model.receivername);
                                        mTextPhone.setText(model.receiverphone);
                                        // Province, city, county and street are joined with no
                                        // separator between them.
                                        mTextAddress.setText(model.receiverProvince + model.receiverCity + model.receiverCounty + model.receiverAddress);

                                        // The address is shown only when some product has type 1 or 2
                                        boolean isElecOnly = true;
                                        if (products != null) {
                                            // Only the 1-or-2 test matters. For example, types [3,
                                            // 1] make the address visible, [3, 4] hide it, and a
                                            // null or empty list hides it too.
                                            for (OrderDetailProductModel product : products) {
                                                int type = product.producttypes;
                                                if (type != 1 && type != 2) {
                                                    continue;
                                                }
                                                isElecOnly = false;
                                            }
                                        }
                                        if (isElecOnly) {
                                            mLinearAddress.setVisibility(View.GONE);
                                        } else {
                                            mLinearAddress.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts payment with the order's pay log id and pay price, tagged as entering from the order
     * list. It then finishes, so going back does not return to this unpaid view.
     */
    private void actionPay() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("pay_log_id", mOrder.payLogId);
        intent.putExtra("amount", mOrder.payprice);
        intent.putExtra("entry", PayActivity.ENTRY_ORDER_LIST);

        startActivity(intent);
        finish();
    }

    /**
     * Only shows the cancel sheet; the cancel request itself is sent from that sheet's confirm
     * handler.
     */
    private void actionCancel() {
        if (mTDialogCancel != null) {
            mTDialogCancel.show();
        }
    }

    /**
     * Opens the reception list for this order and finishes this screen, so going back skips it.
     */
    private void actionConfirmDelivery() {
        Intent intent = new Intent(this, MyReceptionListActivity.class);
        intent.putExtra("ORDER_ID", mOrderId);

        startActivity(intent);
        finish();
    }

    /**
     * Only shows the delete sheet; the delete request is sent from that sheet's confirm handler.
     */
    private void actionDelete() {
        if (mTDialogDelete != null) {
            mTDialogDelete.show();
        }
    }
}

/*
 * Renders the user's orders as cards, each with a status label, up to three action buttons, a
 * price summary and a nested list of its products. convert maps the order status to label text and
 * to button text, visibility and click actions, which are forwarded with an OrderStatus action
 * code to the listener set by setOnOrderClickListener. The nested list is a fresh
 * OrderProductAdapter on each bind. Its product taps open the order detail screen, and its
 * give-to-friend taps pass through to the listener set by setOnGiveToFriendClickListener. Both
 * listeners are optional and are checked at click time.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Order;
import com.caldalix.salesandmarket.data.bean.OrderProduct;
import com.caldalix.salesandmarket.ui.OrderDetailActivity;
import com.caldalix.salesandmarket.util.constant.OrderStatus;
import com.caldalix.salesandmarket.util.myinterface.OnOrderClickListener;
import com.caldalix.salesandmarket.util.myinterface.OnOrderProductClickListener;

public class OrderAdapter2 extends BaseQuickAdapter<Order, BaseViewHolder> {

    private OnOrderClickListener mOnOrderClickListener;
    /**
     * Held only to forward give-to-friend taps from each nested product list.
     */
    private OrderProductAdapter.OnGiveToFriendClickListener mOnGiveToFriendClickListener;

    public OrderAdapter2() {
        // Uses a single row layout and no initial data, so rows come from data set later on the
        // library adapter.
        super(R.layout.item_order, null);
    }

    public void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
        mOnOrderClickListener = onOrderClickListener;
    }

    public void setOnGiveToFriendClickListener(OrderProductAdapter.OnGiveToFriendClickListener onGiveToFriendClickListener) {
        mOnGiveToFriendClickListener = onGiveToFriendClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Order item) {
        helper.setText(R.id.txt_order_no, item.getOrderNo());
        // Stays empty for a status that matches no case below, and in that case the buttons keep
        // whatever a reused view last showed.
        String state = "";
        TextView btn1 = helper.getView(R.id.btn_1);
        TextView btn2 = helper.getView(R.id.btn_2);
        TextView btn3 = helper.getView(R.id.btn_3);
        // Every case sets the visibility of all three buttons because row views are reused. As
        // written, btn_2 and btn_3 end invisible in each case, and btn_1 is visible in every case
        // except refunding.
        switch (item.getOrderStatus()) {
            // Awaiting payment: btn_1 sends ACTION_PAY and btn_2 is wired to ACTION_CANCEL.
            case OrderStatus.UNPAID:
                state = "待支付";
                btn3.setVisibility(View.INVISIBLE);
                btn1.setText("立即付款");
                btn1.setVisibility(View.VISIBLE);
                btn2.setText("取消订单");
                btn2.setVisibility(View.INVISIBLE);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_PAY);
                        }
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_CANCEL);
                        }
                    }
                });
                break;
            // Paid: the label reads as waiting for the seller to ship, and btn_1 sends
            // ACTION_CONFIRM_DELIVERY.
            case OrderStatus.PAID:
                state = "等待卖家发货";
                btn1.setText("待发货");
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.INVISIBLE);
                btn3.setVisibility(View.INVISIBLE);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_CONFIRM_DELIVERY);
                        }
                    }
                });
                break;
            // Shipped: btn_1 confirms receipt, btn_2 postpones it and btn_3 asks for delivery
            // tracking, each with its own action code.
            case OrderStatus.SHIPPED:
                state = "卖家已发货";
                btn1.setText("确认收货");
                btn1.setVisibility(View.VISIBLE);
                btn2.setText("延迟收货");
                btn2.setVisibility(View.INVISIBLE);
                btn3.setText("查看物流");
                btn3.setVisibility(View.INVISIBLE);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_CONFIRM_DELIVERY);
                        }
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_POSTPONE_DELIVERY);
                        }
                    }
                });
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_DELIVERY_DETAILS);
                        }
                    }
                });
                break;
            // Delivered: the label reads as awaiting a review. btn_1 has its listener removed so
            // that an earlier pay or confirm action from a reused view cannot fire, and btn_2
            // sends ACTION_COMMENT.
            case OrderStatus.DELIVERED:
                state = "待评价";
                btn1.setOnClickListener(null);
                btn3.setVisibility(View.INVISIBLE);
                btn1.setText("已完成");
                btn1.setVisibility(View.VISIBLE);
                btn2.setText("评价");
                btn2.setVisibility(View.INVISIBLE);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOrderClickListener != null) {
                            mOnOrderClickListener.onOrderClick(item, OrderStatus.ACTION_COMMENT);
                        }
                    }
                });
                break;
            // Finished and canceled orders show a plain, non-clickable btn_1, using the same null
            // listener reset.
            case OrderStatus.FINISHED:
                state = "已完成";
                btn1.setOnClickListener(null);
                btn3.setVisibility(View.INVISIBLE);
                btn2.setVisibility(View.INVISIBLE);
                btn1.setText("已完成");
                btn1.setVisibility(View.VISIBLE);
                break;
            // Refunding hides all three buttons and sets no listeners.
            case OrderStatus.REFUNDING:
                state = "退款中";
                btn1.setVisibility(View.INVISIBLE);
                btn2.setVisibility(View.INVISIBLE);
                btn3.setVisibility(View.INVISIBLE);
                break;
            case OrderStatus.CANCELED:
                state = "已取消";
                btn1.setOnClickListener(null);
                btn3.setVisibility(View.INVISIBLE);
                btn2.setVisibility(View.INVISIBLE);
                btn1.setText("已取消");
                btn1.setVisibility(View.VISIBLE);
                break;
        }
        helper.setText(R.id.txt_state, state);
        // A positive score means the total is given in points plus freight. With 2 products, score
        // 300 and freight 5, the summary reads 共 2件商品 合计积分300+5元(含运费￥5). Otherwise the cash pay
        // price is shown, for example 合计39.9元 when getPayPrice returns 39.9.
        if (item.getScore() > 0) {
            helper.setText(R.id.txt_summary, "共 " + item.getProductCount() + "件商品"
                    + " 合计积分" + item.getScore() + "+" + item.getFreight() + "元(含运费￥" + item.getFreight() + ")");
        } else {
            helper.setText(R.id.txt_summary, "共 " + item.getProductCount() + "件商品"
                    + " 合计" + item.getPayPrice() + "元(含运费￥" + item.getFreight() + ")");
        }
        RecyclerView recyclerView = helper.getView(R.id.constraint_content);
        // A new layout manager and adapter are built on every bind, so the nested list always
        // shows this order's current product list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        OrderProductAdapter adapter = new OrderProductAdapter(item.getProductList());
        adapter.setOnOrderProductClickListener(new OnOrderProductClickListener() {
            @Override
            public void onOrderProductClick(OrderProduct orderProduct) {
                // Tapping any product opens the detail of the whole order, keyed by the order's id
                // under order_id rather than by the product.
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", item.getId());
                mContext.startActivity(intent);
            }
        });
        adapter.setOnGiveToFriendClickListener(new OrderProductAdapter.OnGiveToFriendClickListener() {
            @Override
            public void onGiveToFriendClick(OrderProduct orderProduct) {
                if (mOnGiveToFriendClickListener != null) {
                    mOnGiveToFriendClickListener.onGiveToFriendClick(orderProduct);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Tapping elsewhere on the card opens the same order detail screen.
        helper.getView(R.id.constraint_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", item.getId());
                mContext.startActivity(intent);
            }
        });
    }

}

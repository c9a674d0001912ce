/*
 * Robolectric tests that drive the order screens end to end against the test server held in
 * SERVER: each test creates a user and then checks the screens' texts and the server's rows. Most
 * tests first check out and pay through the real confirm and pay activities. They then open my
 * orders, order detail, receipt, course giving, bought lists or addresses. A screen is reached by
 * taking the intent the previous activity started and starting the target with it, so each step
 * needs the one before it to have started exactly that activity. The helpers chain placeOrder into
 * payWithBalance to buy, and fromMyFragment into openOrders into orderList to reach a tab's list.
 * fragment searches nested fragment managers so that a tab's list can be found.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldalix.salesandmarket.ui.BoughtFragment;
import com.caldalix.salesandmarket.ui.BoughtProductsFragment;
import com.caldalix.salesandmarket.ui.BoughtShopProductsFragment;
import com.caldalix.salesandmarket.ui.ConfirmCourseOrderActivity;
import com.caldalix.salesandmarket.ui.ConfirmPeriodicalOrderActivity;
import com.caldalix.salesandmarket.ui.CoursePosterActivity;
import com.caldalix.salesandmarket.ui.EditAddressActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.ManageAddressActivity;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.MyOrderActivity;
import com.caldalix.salesandmarket.ui.MyOrderAllFragment;
import com.caldalix.salesandmarket.ui.MyOrderDoneFragment;
import com.caldalix.salesandmarket.ui.MyOrderToPayFragment;
import com.caldalix.salesandmarket.ui.MyPreciousActivity;
import com.caldalix.salesandmarket.ui.MyReceptionListActivity;
import com.caldalix.salesandmarket.ui.MyReceptionListConfirmFragment;
import com.caldalix.salesandmarket.ui.MyReceptionListConfirmedFragment;
import com.caldalix.salesandmarket.ui.MyReceptionListShipFragment;
import com.caldalix.salesandmarket.ui.OrderDetailActivity;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.SelectAddressActivity;
import com.caldalix.salesandmarket.ui.SettingActivity;
import com.caldalix.salesandmarket.ui.ShopProductDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.caldalix.salesandmarket.ShopTest.HALF_YEAR;
import static com.caldalix.salesandmarket.ShopTest.ISSUE_1;
import static com.caldalix.salesandmarket.ShopTest.addAddress;
import static com.caldalix.salesandmarket.ShopTest.cartRow;
import static com.caldalix.salesandmarket.ShopTest.checkOut;
import static com.caldalix.salesandmarket.ShopTest.choose;
import static com.caldalix.salesandmarket.ShopTest.clickText;
import static com.caldalix.salesandmarket.ShopTest.enter;
import static com.caldalix.salesandmarket.ShopTest.giveTicket;
import static com.caldalix.salesandmarket.ShopTest.layOut;
import static com.caldalix.salesandmarket.ShopTest.newUser;
import static com.caldalix.salesandmarket.ShopTest.openPay;
import static com.caldalix.salesandmarket.ShopTest.pickTicket;
import static com.caldalix.salesandmarket.ShopTest.rowTexts;
import static com.caldalix.salesandmarket.ShopTest.rowWithText;
import static com.caldalix.salesandmarket.ShopTest.rows;
import static com.caldalix.salesandmarket.ShopTest.size;
import static com.caldalix.salesandmarket.ShopTest.tapRow;
import static com.caldalix.salesandmarket.ShopTest.text;
import static com.caldalix.salesandmarket.ShopTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order detail, receipt of shipments, giving a course, bought items, addresses. */
public class OrderTest extends AppTest {

    // ---- my orders ----

    @Test
    public void myOrdersByStateAndPayingFromTheList() {
        // Two orders are placed: the first (23.00) keeps its unused pay intent and stays unpaid,
        // the second (5.00) is paid at once from the balance of 100, leaving 95.
        String phone = newUser(100, 0, true);
        Index index = enter(phone);
        cartRow(phone, 101, 2, 0, 1);
        placeOrder(index, "23.00");
        cartRow(phone, 103, 16, 0, 1);
        payWithBalance(placeOrder(index, "5.00"));

        // The all tab lists the newest order first, so the paid 5.00 order comes before the
        // pending 23.00 one in every list below.
        MyOrderActivity orders = openOrders(index);
        RecyclerView all = orderList(orders, 0, MyOrderAllFragment.class);
        waitFor(() -> size(all) == 2);
        assertEquals(Arrays.asList("已完成", "待支付"), rowTexts(all, R.id.txt_state));
        // The 23.0 order includes 8.0 freight and the 5.0 order none, so freight can differ from
        // order to order.
        assertEquals(Arrays.asList("共 1件商品 合计5.0元(含运费￥0.0)", "共 1件商品 合计23.0元(含运费￥8.0)"),
                rowTexts(all, R.id.txt_summary));
        assertEquals(Arrays.asList("已完成", "立即付款"), rowTexts(all, R.id.btn_1));
        // The pending order's row, reused for the finished one, no longer pays the pending order.
        RecyclerView.ViewHolder reused = all.findViewHolderForAdapterPosition(1);
        // Binds position 0's finished order into the holder that showed the pending order at
        // position 1, as recycling on scroll does, so the button must act on the order now bound
        // and not on the first one.
        all.getAdapter().bindViewHolder(reused, 0);
        while (shadowOf(orders).getNextStartedActivity() != null) ;
        // Started activities are drained just before this click, so the null check below sees only
        // what the click starts; a finished order's button must start nothing.
        reused.itemView.findViewById(R.id.btn_1).performClick();
        assertEquals(null, shadowOf(orders).getNextStartedActivity());
        // Tab 2 holds only finished orders and tab 1, below, only the pending one; titles reads
        // the nested product lists of each order row.
        RecyclerView done = orderList(orders, 2, MyOrderDoneFragment.class);
        waitFor(() -> size(done) == 1);
        assertEquals(Arrays.asList("销售与市场·管理版 2025年第12期"), titles(done));

        RecyclerView toPay = orderList(orders, 1, MyOrderToPayFragment.class);
        waitFor(() -> size(toPay) == 1);
        assertEquals(Arrays.asList(ISSUE_1), titles(toPay));
        layOut(toPay);
        toPay.getChildAt(0).findViewById(R.id.btn_1).performClick();
        // Paying from the list passes the order id as pay_log_id and the order's amount of 23.0.
        Intent intent = startedOf(orders, PayActivity.class);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(order.get("id"), intent.getIntExtra("pay_log_id", 0));
        assertEquals(23.0, intent.getDoubleExtra("amount", 0), 0.001);
        PayActivity pay = openPay(intent);
        // The label shows the 95.00 left after the 5.00 order.
        choose(pay, "余额支付(￥95.00可用)");
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        waitFor(() -> size(toPay) == 0);
        // The all list was fetched before paying and must refresh on its own: the pending order
        // now shows as shipped after the finished one.
        waitFor(() -> Arrays.asList("已完成", "卖家已发货").equals(rowTexts(all, R.id.txt_state)));
        // 95 − 23 leaves 72.
        assertEquals(72.0, user(phone).balance, 0.001);
    }

    // ---- order detail ----

    @Test
    public void orderDetailShowsPricesPaymentAddressAndShipment() {
        // A coupon and a voucher are granted before checkout so that both can be picked on the
        // confirm screen.
        String phone = newUser(100, 0, true);
        giveTicket(phone, "coupons", "couponTemplates", 1);
        giveTicket(phone, "vouchers", "voucherTemplates", 1);
        Index index = enter(phone);
        cartRow(phone, 201, 2, 0, 2);
        ConfirmPeriodicalOrderActivity confirm = checkOut(index);
        // The total is 64.00 before the tickets and 49.00 after: 56 goods plus 8 freight, minus 10
        // from the coupon and 5 from the voucher.
        waitFor(() -> "64.00".equals(text(confirm, R.id.tv_total_price)));
        pickTicket(confirm, R.id.constraint_coupon);
        pickTicket(confirm, R.id.constraint_voucher);
        waitFor(() -> "49.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        payWithBalance(startedOf(confirm, PayActivity.class));

        MyOrderActivity orders = openOrders(index);
        RecyclerView all = orderList(orders, 0, MyOrderAllFragment.class);
        waitFor(() -> size(all) == 1);
        layOut(all);
        // Tapping the row itself, not its button, opens the detail screen with the order id.
        all.getChildAt(0).performClick();
        Intent intent = startedOf(orders, OrderDetailActivity.class);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(order.get("id"), intent.getIntExtra("order_id", 0));
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        // The status stays empty until the detail has loaded, so this wait gates every read that
        // follows.
        waitFor(() -> !text(detail, R.id.txt_order_status).isEmpty());
        assertEquals("卖家已发货 等待买家收货", text(detail, R.id.txt_order_status));
        // The detail splits the 49.00 paid into a 56.00 goods price and 8.00 freight, with the
        // coupon and voucher named separately.
        assertEquals("￥56.00", text(detail, R.id.txt_order_total_price));
        assertEquals("￥8.00", text(detail, R.id.txt_freight));
        assertEquals("￥49.00", text(detail, R.id.txt_price_actually_paid));
        assertEquals("期刊满50减10", text(detail, R.id.txt_coupon_name));
        assertEquals("5元通用代金券", text(detail, R.id.txt_voucher_name));
        assertEquals("订单编号 : " + order.get("orderno"), text(detail, R.id.txt_order_no));
        assertEquals("支付方式 : 余额支付", text(detail, R.id.txt_payment_method));
        assertEquals("林晓", text(detail, R.id.text_name));
        assertEquals("广东省深圳市南山区科技园路1号", text(detail, R.id.text_address));
        assertEquals("快递公司 : 顺丰速运", text(detail, R.id.txt_courier_company));
        // Only the tracking number's prefix is compared; the rest is not checked.
        assertTrue(text(detail, R.id.txt_tracking_number).startsWith("快递单号 : SF"));
        RecyclerView products = detail.findViewById(R.id.recycler_products);
        assertEquals(Arrays.asList(HALF_YEAR), rowTexts(products, R.id.txt_title));
        assertEquals(Arrays.asList("第1期-第2期上半年"), rowTexts(products, R.id.txt_term));
        assertEquals(Arrays.asList("×2"), rowTexts(products, R.id.txt_count));

        // On a shipped order the bottom button opens the receipt list for this order and closes
        // the detail.
        click(detail, R.id.btn_receive);
        Intent reception = startedOf(detail, MyReceptionListActivity.class);
        assertEquals(order.get("id"), reception.getIntExtra("ORDER_ID", 0));
        assertTrue(detail.isFinishing());
    }

    /**
     * A user with a zero balance leaves the order unpaid, so the detail shows its unpaid form: no
     * payment method line, and a pay button in place of receipt.
     */
    @Test
    public void anUnpaidOrderDetailOffersPayment() {
        String phone = newUser(0, 0, true);
        Index index = enter(phone);
        cartRow(phone, 104, 2, 0, 1);
        placeOrder(index, "20.00");
        MyOrderActivity orders = openOrders(index);
        RecyclerView all = orderList(orders, 0, MyOrderAllFragment.class);
        waitFor(() -> size(all) == 1);
        layOut(all);
        all.getChildAt(0).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, startedOf(orders, OrderDetailActivity.class));
        waitFor(() -> "待支付".equals(text(detail, R.id.txt_order_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.txt_payment_method).getVisibility());
        assertEquals("立即付款", text(detail, R.id.btn_receive));
        click(detail, R.id.btn_receive);
        // The pay intent carries the order's 20.0 amount; starting it also finishes the detail.
        Intent pay = startedOf(detail, PayActivity.class);
        assertEquals(20.0, pay.getDoubleExtra("amount", 0), 0.001);
        assertEquals(1, pay.getIntExtra("entry", 0));
        assertTrue(detail.isFinishing());
    }

    // ---- receipt of shipped periodicals ----

    @Test
    public void confirmReceiptOfShippedPeriodicals() {
        // Two cart rows check out together as a single order of 38.00, so all shows exactly one
        // row.
        String phone = newUser(100, 0, true);
        Index index = enter(phone);
        cartRow(phone, 101, 2, 0, 1);
        cartRow(phone, 102, 2, 0, 1);
        payWithBalance(placeOrder(index, "38.00"));

        MyOrderActivity orders = openOrders(index);
        RecyclerView all = orderList(orders, 0, MyOrderAllFragment.class);
        waitFor(() -> size(all) == 1);
        assertEquals(Arrays.asList("卖家已发货"), rowTexts(all, R.id.txt_state));
        layOut(all);
        // On a shipped order the row's first button opens the receipt list, passing the order id
        // as ORDER_ID.
        all.getChildAt(0).findViewById(R.id.btn_1).performClick();
        Intent intent = startedOf(orders, MyReceptionListActivity.class);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(order.get("id"), intent.getIntExtra("ORDER_ID", 0));
        MyReceptionListActivity reception = start(MyReceptionListActivity.class, intent);
        assertEquals("确认收货", text(reception, R.id.toolbar_title));

        // The first tab lists shipped bills awaiting confirmation; only one bill with one product
        // exists, as the other issue has not been sent yet.
        MyReceptionListConfirmFragment confirmTab = fragment(reception.getSupportFragmentManager(), MyReceptionListConfirmFragment.class);
        RecyclerView bills = confirmTab.getView().findViewById(R.id.recycler);
        waitFor(() -> size(bills) == 1);
        assertTrue(rowTexts(bills, R.id.txt).get(0).startsWith("共1件商品   发货单号：SF"));
        assertEquals(1, ((RecyclerView) bills.getChildAt(0).findViewById(R.id.recycler)).getAdapter().getItemCount());
        Button confirmButton = confirmTab.getView().findViewById(R.id.btn);
        // Confirming with no bill ticked is refused with a prompt.
        confirmButton.performClick();
        assertEquals("请选择发货单", toast());

        ((ViewPager) reception.findViewById(R.id.view_paper)).setCurrentItem(1);
        // Tab 1 lists the issue still waiting to ship; the pager is turned back to tab 0 before
        // the bill is ticked.
        RecyclerView waiting = fragment(reception.getSupportFragmentManager(), MyReceptionListShipFragment.class)
                .getView().findViewById(R.id.recycler);
        waitFor(() -> size(waiting) == 1);
        assertEquals(Arrays.asList("销售与市场·管理版 2026年第2期"), rowTexts(waiting, R.id.txt_title));
        ((ViewPager) reception.findViewById(R.id.view_paper)).setCurrentItem(0);

        layOut(bills);
        // Ticking the bill's check icon selects it, and confirming then turns the pager to the
        // received tab (index 2) without the test doing so.
        bills.getChildAt(0).findViewById(R.id.icon_check).performClick();
        confirmButton.performClick();
        assertEquals("确认收货成功", toast());
        waitFor(() -> ((ViewPager) reception.findViewById(R.id.view_paper)).getCurrentItem() == 2);
        RecyclerView received = fragment(reception.getSupportFragmentManager(), MyReceptionListConfirmedFragment.class)
                .getView().findViewById(R.id.recycler);
        waitFor(() -> size(received) == 1);
        assertEquals(Arrays.asList(ISSUE_1), rowTexts(received, R.id.txt_title));
        assertEquals(Arrays.asList("数量 : 1"), rowTexts(received, R.id.txt_count));
        // The confirmed bill leaves the first tab's list, which was fetched before confirming.
        waitFor(() -> size(bills) == 0);
        // The server's invoice row for the bill turns to status 1 once receipt is confirmed.
        assertEquals(1, rows("invoices", phone).get(0).get("status"));
    }

    // ---- giving a bought course to friends ----

    @Test
    public void giveABoughtCourseToFriends() {
        // A course is bought from a balance of 50 through the course order screen for 19.90, paid
        // from the balance.
        String phone = newUser(50, 0, true);
        Index index = enter(phone);
        ConfirmCourseOrderActivity confirm = ShopTest.openCourseOrder(index, 2, 0);
        waitFor(() -> "￥19.90".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        PayActivity pay = openPay(startedOf(confirm, PayActivity.class));
        choose(pay, "余额支付(￥50.00可用)");
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());

        MyOrderActivity orders = openOrders(index);
        RecyclerView all = orderList(orders, 0, MyOrderAllFragment.class);
        waitFor(() -> size(all) == 1);
        layOut(all);
        // Each order row nests its own product list, and a course item there offers giving to
        // friends.
        RecyclerView products = all.getChildAt(0).findViewById(R.id.constraint_content);
        assertEquals(Arrays.asList("赠送好友"), rowTexts(products, R.id.txtGiveToFriend));
        layOut(products);
        products.getChildAt(0).findViewById(R.id.txtGiveToFriend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For a fresh purchase the dialog reports 0 gifts so far and 5 remaining.
        assertEquals("您可把该点播课程最多赠送给5个好友,这5个好友在7天內可以免费收听\n\n您已赠送0个好友,还可以赠送5个",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting opens the poster screen for class 3 with sharing off; starting it sends the
        // server a share call for this user with isShare=0.
        Intent poster = startedOf(orders, CoursePosterActivity.class);
        assertEquals(3, poster.getIntExtra("CLASS_ID", 0));
        assertFalse(poster.getBooleanExtra("IS_SHARE", true));
        start(CoursePosterActivity.class, poster);
        waitFor(() -> SERVER.calls().stream().anyMatch(c -> c.startsWith("product/share?userId=" + user(phone).id + "&classId=3&isShare=0")));
    }

    // ---- bought items ----

    @Test
    public void boughtItemsInTheBoughtTabAndMyPrecious() {
        String phone = newUser(300, 20000, true);
        Index index = enter(phone);
        cartRow(phone, 101, 2, 0, 1);
        // The paid paper issue from this first order is what the paper list and my precious show
        // later.
        payWithBalance(placeOrder(index, "23.00"));
        // Two rounds of six rows give twelve shop cart lines, mixing paytype 0 and 1; placeOrder
        // then checks them out together as one 264.00 order.
        for (int round = 0; round < 2; round++) {
            shopCartRow(phone, 501, 0);
            shopCartRow(phone, 502, 0);
            shopCartRow(phone, 504, 0);
            shopCartRow(phone, 501, 1);
            shopCartRow(phone, 503, 1);
            shopCartRow(phone, 504, 1);
        }
        payWithBalance(placeOrder(index, "264.00"));

        click(index, R.id.bottom_btn3);
        // Fragment views exist only once their tab is shown, so each lookup waits for a non-null
        // view before reading it.
        waitFor(() -> fragment(index.getSupportFragmentManager(), BoughtFragment.class).getView() != null);
        ViewPager pager = fragment(index.getSupportFragmentManager(), BoughtFragment.class).getView().findViewById(R.id.view_paper);
        waitFor(() -> fragment(index.getSupportFragmentManager(), BoughtProductsFragment.class).getView() != null);
        RecyclerView paper = fragment(index.getSupportFragmentManager(), BoughtProductsFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> size(paper) == 1);
        assertEquals(Arrays.asList(ISSUE_1), rowTexts(paper, R.id.txt_summary));
        assertEquals(Arrays.asList("卖家已发货"), rowTexts(paper, R.id.txt_state));

        // Page 4 of the bought pager is the shop products list.
        pager.setCurrentItem(4);
        RecyclerView shop = fragment(index.getSupportFragmentManager(), BoughtShopProductsFragment.class).getView().findViewById(R.id.recycler);
        // The list first shows 10 of the 12 rows; the second wait lays the list out again on each
        // check until all 12 are present.
        waitFor(() -> size(shop) == 10);
        waitFor(() -> {
            layOut(shop);
            return size(shop) == 12;
        });
        assertEquals("销售与市场帆布袋", rowTexts(shop, R.id.txt_summary).get(0));
        assertEquals("卖家已发货", rowTexts(shop, R.id.txt_state).get(0));
        // The row at position 1 opens the shop detail for product 503.
        tapRow(shop, 1);
        assertEquals(503, startedOf(index, ShopProductDetailActivity.class).getIntExtra("PRODUCT_ID", 0));

        // My precious reuses the bought-products fragment and lists only the paper issue, whose
        // row opens the magazine detail for product 101.
        MyPreciousActivity precious = start(MyPreciousActivity.class, fromMyFragment(index, "我的宝贝", MyPreciousActivity.class));
        RecyclerView goods = fragment(precious.getSupportFragmentManager(), BoughtProductsFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> size(goods) == 1);
        assertEquals(Arrays.asList(ISSUE_1), rowTexts(goods, R.id.txt_summary));
        tapRow(goods, 0);
        assertEquals(101, startedOf(precious, MagazineDetailActivity.class).getIntExtra("product_id", 0));
    }

    // ---- addresses ----

    @Test
    public void anOrdersAddressListReloadsAfterManaging() {
        // With this added address and the one newUser already set up, the select list expects 2
        // rows.
        String phone = newUser(0, 0, true);
        addAddress(phone, "林晓", "新疆维吾尔自治区", "乌鲁木齐市", "天山区", "解放南路8号", false);
        Index index = enter(phone);
        SelectAddressActivity select = start(SelectAddressActivity.class, new Intent(index, SelectAddressActivity.class));
        RecyclerView addresses = select.findViewById(R.id.recycler);
        waitFor(() -> size(addresses) == 2);
        // The menu item starts the manage screen for result, so its intent comes from the
        // for-result queue.
        shadowOf(select).clickMenuItem(R.id.manage);
        ShadowActivity.IntentForResult forResult = shadowOf(select).getNextStartedActivityForResult();
        ManageAddressActivity manage = start(ManageAddressActivity.class, forResult.intent);
        RecyclerView list = manage.findViewById(R.id.recycler);
        waitFor(() -> size(list) == 2);
        rowWithText(list, "广东省深圳市南山区科技园路1号").findViewById(R.id.text_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> size(list) == 1);
        // Backing out sets manage's result code, which is handed to the select screen as the
        // result of its request; the select list must then reload and drop the deleted row.
        manage.onBackPressed();
        shadowOf(select).receiveResult(forResult.intent, shadowOf(manage).getResultCode(), null);
        waitFor(() -> size(addresses) == 1);
    }

    @Test
    public void manageAddressesFromTheSettings() {
        String phone = newUser(0, 0, true);
        Map<String, Object> xinjiang = addAddress(phone, "林晓", "新疆维吾尔自治区", "乌鲁木齐市", "天山区", "解放南路8号", false);
        Index index = enter(phone);
        // The user centre is page 3 of Index's pager, and its view is null until that page is
        // shown.
        MyFragment my = fragment(index.getSupportFragmentManager(), MyFragment.class);
        ((ViewPager) index.findViewById(R.id.fragment_container)).setCurrentItem(3);
        waitFor(() -> my.getView() != null);
        my.getView().findViewById(R.id.img_setting).performClick();
        SettingActivity setting = start(SettingActivity.class, startedOf(index, SettingActivity.class));
        clickText(setting.findViewById(R.id.recycler), "我的地址");
        ManageAddressActivity manage = start(ManageAddressActivity.class, startedOf(setting, ManageAddressActivity.class));
        RecyclerView list = manage.findViewById(R.id.recycler);
        waitFor(() -> size(list) == 2);
        assertEquals(Arrays.asList("广东省深圳市南山区科技园路1号", "新疆维吾尔自治区乌鲁木齐市天山区解放南路8号"),
                rowTexts(list, R.id.text_address));
        // Labels follow list order: the default address shows the default label, the other offers
        // set-default.
        assertEquals(Arrays.asList("默认地址", "设为默认"), rowTexts(list, R.id.checkbox));

        // Making the second address default swaps the labels; the map addAddress returned is read
        // back and is expected to show isDefault 1.
        rowWithText(list, "新疆维吾尔自治区乌鲁木齐市天山区解放南路8号").findViewById(R.id.checkbox).performClick();
        assertEquals("设置成功", toast());
        assertEquals(Arrays.asList("设为默认", "默认地址"), rowTexts(list, R.id.checkbox));
        assertEquals(1, xinjiang.get("isDefault"));

        // Deleting the former default needs the dialog's positive button; the server then keeps
        // one address row.
        rowWithText(list, "广东省深圳市南山区科技园路1号").findViewById(R.id.text_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> size(list) == 1);
        assertEquals(1, rows("addresses", phone).size());

        click(manage, R.id.btn_add);
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(EditAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        EditAddressActivity edit = start(EditAddressActivity.class, add.intent);
        assertEquals("新增地址", text(edit, R.id.toolbar_title));
        // Saving is checked in order: an empty form fails first, then the malformed phone 12345,
        // and finally a complete form saves and finishes the editor.
        click(edit, R.id.btn_save);
        assertEquals("请填写完整的收货地址", toast());
        type(edit, R.id.input_name, "王芳");
        type(edit, R.id.input_phone, "12345");
        type(edit, R.id.input_province, "浙江省");
        type(edit, R.id.input_city, "杭州市");
        type(edit, R.id.input_county, "西湖区");
        type(edit, R.id.input_detail, "文三路90号");
        click(edit, R.id.btn_save);
        assertEquals("请输入正确的手机号", toast());
        type(edit, R.id.input_phone, "13912345678");
        click(edit, R.id.btn_save);
        assertEquals("添加成功", toast());
        assertTrue(edit.isFinishing());
        // The result is delivered to manage by hand, and its reloaded list shows the new address
        // after the remaining one.
        shadowOf(manage).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> size(list) == 2);
        assertEquals(Arrays.asList("新疆维吾尔自治区乌鲁木齐市天山区解放南路8号", "浙江省杭州市西湖区文三路90号"),
                rowTexts(list, R.id.text_address));

        // Editing opens the editor with the edit title and with the row's fields filled in.
        rowWithText(list, "浙江省杭州市西湖区文三路90号").findViewById(R.id.text_edit).performClick();
        ShadowActivity.IntentForResult change = shadowOf(manage).getNextStartedActivityForResult();
        EditAddressActivity editing = start(EditAddressActivity.class, change.intent);
        assertEquals("编辑地址", text(editing, R.id.toolbar_title));
        assertEquals("浙江省", text(editing, R.id.input_province));
        assertEquals("文三路90号", text(editing, R.id.input_detail));
        type(editing, R.id.input_detail, "文三路100号");
        ((CheckBox) editing.findViewById(R.id.cb_default)).setChecked(true);
        // Marking the edited address default moves it to the top of the list with the default
        // label.
        click(editing, R.id.btn_save);
        assertEquals("修改成功", toast());
        shadowOf(manage).receiveResult(change.intent, Activity.RESULT_OK, null);
        waitFor(() -> rowTexts(list, R.id.text_address).equals(
                Arrays.asList("浙江省杭州市西湖区文三路100号", "新疆维吾尔自治区乌鲁木齐市天山区解放南路8号")));
        assertEquals(Arrays.asList("默认地址", "设为默认"), rowTexts(list, R.id.checkbox));
        // Editing changes the row in place, so there are still two addresses.
        assertEquals(2, rows("addresses", phone).size());
    }

    // ---- helpers ----

    /** Checks out the whole cart and submits the order; returns the pay screen's intent. */
    static Intent placeOrder(Index index, String total) {
        // Waiting for the exact total before submitting makes sure the confirm screen has priced
        // the whole cart; a different total fails the wait instead of submitting.
        ConfirmPeriodicalOrderActivity confirm = checkOut(index);
        waitFor(() -> total.equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        return startedOf(confirm, PayActivity.class);
    }

    /**
     * Opens the pay screen, pays with the first method row and expects the success toast; callers
     * rely on the balance row being listed first.
     */
    static void payWithBalance(Intent intent) {
        PayActivity pay = openPay(intent);
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // Waits until the first row shows the balance label with an amount other than 0.00, so the
        // click happens only after the balance has loaded.
        waitFor(() -> rowTexts(methods, R.id.txt).get(0).startsWith("余额支付(￥") && !rowTexts(methods, R.id.txt).get(0).contains("￥0.00"));
        clickText(methods, rowTexts(methods, R.id.txt).get(0));
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
    }

    /** A shop product row of the user's cart on the server, paid in cash (0) or points (1). */
    static void shopCartRow(String phone, int productId, int paytype) {
        // Inserts under the shared state's lock; each call adds its own count-1 row, so repeating
        // a product gives separate cart rows.
        synchronized (SERVER.state()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", user(phone).id);
            row.put("productid", productId);
            row.put("producttype", 1);
            row.put("subType", 1);
            row.put("paytype", paytype);
            row.put("desc", "");
            row.put("count", 1);
            row.put("buyNow", false);
            row.put("addTime", "2026-12-01 10:00:00");
            SERVER.state().insert("cart", row);
        }
    }

    /** Opens a screen from the list of entries of the user centre (Index's fourth page). */
    static Intent fromMyFragment(Index index, String entry, Class<?> cls) {
        ((ViewPager) index.findViewById(R.id.fragment_container)).setCurrentItem(3);
        // The entry list fills only after the page shows, so the entry is awaited by its text; the
        // intent returned is the one the click started.
        MyFragment my = fragment(index.getSupportFragmentManager(), MyFragment.class);
        RecyclerView entries = my.getView().findViewById(R.id.recycler_2);
        waitFor(() -> rowTexts(entries, R.id.txt).contains(entry));
        clickText(entries, entry);
        return startedOf(index, cls);
    }

    /**
     * Opens my orders through the user-centre entry and starts it with the captured intent.
     */
    static MyOrderActivity openOrders(Index index) {
        return start(MyOrderActivity.class, fromMyFragment(index, "我的订单", MyOrderActivity.class));
    }

    /** The list of a tab of my orders, shown. */
    static RecyclerView orderList(MyOrderActivity orders, int tab, Class<? extends Fragment> cls) {
        ((ViewPager) orders.findViewById(R.id.view_paper)).setCurrentItem(tab);
        // The trivially true wait sits between the tab change and the fragment lookup, whose view
        // must exist by then.
        waitFor(() -> true);
        return fragment(orders.getSupportFragmentManager(), cls).getView().findViewById(R.id.recycler);
    }

    /** The product titles of each order of a list. */
    static List<String> titles(RecyclerView orders) {
        // Lays out the order list so that its order rows are children, then gathers the titles of
        // each row's nested product list; rows without that list add nothing.
        layOut(orders);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < orders.getChildCount(); i++) {
            RecyclerView products = orders.getChildAt(i).findViewById(R.id.constraint_content);
            if (products != null) titles.addAll(rowTexts(products, R.id.txt_title));
        }
        return titles;
    }

    /**
     * Searches depth first: a direct instance is returned at once, otherwise each added fragment's
     * child manager is searched and a failed child search (AssertionError) moves on to the next
     * sibling; if nothing matches at any depth, the AssertionError is thrown.
     */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            if (f.isAdded()) {
                try {
                    return fragment(f.getChildFragmentManager(), cls);
                } catch (AssertionError e) {
                    // not under this fragment
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}

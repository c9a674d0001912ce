/*
 * Exercises the shop and periodical purchase flows: adding to the cart or buying at once, the two
 * cart screens, confirming orders with coupons, vouchers and addresses, and paying by balance,
 * WeChat, Alipay or with nothing to pay. Each test writes its own data straight into
 * SERVER.state() under its lock: a fresh user from newUser, cart rows, tickets and addresses. It
 * then logs in with enter and walks the screens through the static helpers. Results are checked
 * twice, as the texts the screens show and as the server rows (orders, bought, cart, invoices,
 * account logs). List helpers lay a RecyclerView out before reading it, so rows exist.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldalix.salesandmarket.data.adapter.PeriodAdapter;
import com.caldalix.salesandmarket.data.bean.Period;
import com.caldalix.salesandmarket.data.holder.CheckBoxViewHolder;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.AddToCartActivity;
import com.caldalix.salesandmarket.ui.Cart2Activity;
import com.caldalix.salesandmarket.ui.CartActivity;
import com.caldalix.salesandmarket.ui.ConfirmCourseOrderActivity;
import com.caldalix.salesandmarket.ui.ConfirmPeriodicalOrderActivity;
import com.caldalix.salesandmarket.ui.ConfirmProductOrderActivity;
import com.caldalix.salesandmarket.ui.CourseActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.MyOrderActivity;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.PeriodicalActivity;
import com.caldalix.salesandmarket.ui.SelectAddressActivity;
import com.caldalix.salesandmarket.ui.ShopListActivity;
import com.caldalix.salesandmarket.ui.ShopProductDetailActivity;
import com.caldalix.salesandmarket.wxapi.WXPayEntryActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, confirming a periodical order, the shop, buying a shop product, paying. */
public class ShopTest extends AppTest {

    /**
     * Titles of a single issue and a half-year subscription. They locate rows and detail screens
     * and are compared with list texts.
     */
    static final String ISSUE_1 = "销售与市场·管理版 2026年第1期";
    static final String HALF_YEAR = "销售与市场·管理版 2026年上半年";

    /**
     * Counter behind newUser's phone numbers, raised before each number is tried.
     */
    private static int sUsers;

    // ---- the shop ----

    @Test
    public void browseTheShopByCategoryKeywordPriceAndPoints() {
        // Browsing needs neither balance, points nor an address.
        Index index = enter(newUser(0, 0, false));
        ShopListActivity shop = openShop(index);
        RecyclerView products = shop.findViewById(R.id.recycler);
        waitFor(() -> size(products) == 4);
        assertEquals(Arrays.asList("《营销实战手册》", "《销售冠军的24堂课》", "销售与市场定制笔记本", "销售与市场帆布袋"),
                rowTexts(products, R.id.txtTitle));
        // Category rows are TextViews themselves, hence id 0.
        assertEquals(Arrays.asList("所有商品", "图书", "文创周边"), rowTexts(shop.findViewById(R.id.recyclerViewCategory), 0));

        click(shop, R.id.txtPrice);
        // The first price click lists the points-only notebook, then the 29.00 bag, the 45.00 book
        // and the 58.00 book. The second click reverses that order.
        waitFor(() -> rowTexts(products, R.id.txtTitle).get(0).equals("销售与市场定制笔记本"));
        assertEquals(Arrays.asList("销售与市场定制笔记本", "销售与市场帆布袋", "《销售冠军的24堂课》", "《营销实战手册》"),
                rowTexts(products, R.id.txtTitle));
        click(shop, R.id.txtPrice);
        waitFor(() -> rowTexts(products, R.id.txtTitle).get(0).equals("《营销实战手册》"));
        assertEquals(Arrays.asList("《营销实战手册》", "《销售冠军的24堂课》", "销售与市场帆布袋", "销售与市场定制笔记本"),
                rowTexts(products, R.id.txtTitle));

        clickText(shop.findViewById(R.id.recyclerViewCategory), "文创周边");
        // Choosing the top category and then its sub-category leaves its two products.
        clickText(shop.findViewById(R.id.recyclerViewCategory), "· 办公用品");
        waitFor(() -> size(products) == 2);
        assertEquals(Arrays.asList("销售与市场帆布袋", "销售与市场定制笔记本"), rowTexts(products, R.id.txtTitle));

        ((ToggleButton) shop.findViewById(R.id.toggleScore)).setChecked(true);
        waitFor(() -> size(products) == 1);
        assertEquals(Arrays.asList("销售与市场定制笔记本"), rowTexts(products, R.id.txtTitle));
        assertEquals(Arrays.asList("300"), rowTexts(products, R.id.txtScore2));

        ((ToggleButton) shop.findViewById(R.id.toggleScore)).setChecked(false);
        waitFor(() -> size(products) == 2);
        clickText(shop.findViewById(R.id.recyclerViewCategory), "所有商品");
        waitFor(() -> size(products) == 4);
        // A keyword search needs the editor's search action, as typing alone does not reload the
        // list.
        type(shop, R.id.input_keyword, "销售冠军");
        ((TextView) shop.findViewById(R.id.input_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> size(products) == 1);
        assertEquals(Arrays.asList("《销售冠军的24堂课》"), rowTexts(products, R.id.txtTitle));
        assertEquals(Arrays.asList("销售价：￥45.00"), rowTexts(products, R.id.txtScore));

        type(shop, R.id.input_keyword, "没有这种商品");
        ((TextView) shop.findViewById(R.id.input_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match leaves the adapter with no data rows.
        waitFor(() -> size(products) == 0);

        type(shop, R.id.input_keyword, "");
        ((TextView) shop.findViewById(R.id.input_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword brings back all four products, and the second row opens product 502.
        waitFor(() -> size(products) == 4);
        tapRow(products, 1);
        Intent detail = startedOf(shop, ShopProductDetailActivity.class);
        assertEquals(502, detail.getIntExtra("PRODUCT_ID", 0));
    }

    // ---- adding to the cart and buying now ----

    @Test
    public void periodRowsShowTheirIssueAndTickAndAnEmptiedCountReadsAsOne() {
        // Two periods, only the first ticked, check that binding follows each item's own state.
        List<Period> periods = Arrays.asList(new Period(3), new Period(5));
        periods.get(0).setChecked(true);
        PeriodAdapter adapter = new PeriodAdapter(periods);
        CheckBoxViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("3", row.checkBox.getText().toString());
        assertTrue(row.checkBox.isChecked());
        // Rebinding the same holder to the second period shows it unticked and leaves the first
        // period's flag untouched, so a reused holder carries no state over.
        adapter.onBindViewHolder(row, 1);
        assertEquals("5", row.checkBox.getText().toString());
        assertFalse(row.checkBox.isChecked());
        assertTrue(periods.get(0).isChecked());

        AddToCartActivity add = start(AddToCartActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddToCartActivity.class));
        // An emptied count field reads as 1, so one press of plus gives 2.
        type(add, R.id.et_count, "");
        click(add, R.id.btn_plus);
        assertEquals("2", text(add, R.id.et_count));
    }

    @Test
    public void addAPeriodicalToTheCartOrBuyItNow() {
        String phone = newUser(0, 0, true);
        Index index = enter(phone);
        MagazineDetailActivity detail = openMagazine(index, ISSUE_1);

        click(detail, R.id.btn);
        View dialog = dialogView(detail);
        assertEquals("加入购物车", text(dialog, R.id.btn_dialog_add_to_cart));
        // One press of plus makes the count 2, and 2 × ￥15.00 gives ￥30.00.
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("￥30.00", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        assertEquals("已加入购物车", toast());
        click(detail, R.id.btn);
        dialog = dialogView(detail);
        // The dialog reopens with the count left at 2.
        assertEquals("2", text(dialog, R.id.et_count));
        dialog.findViewById(R.id.txtPaymentMethodScore).performClick();
        // Paying with points shows 3000 points for the two issues.
        assertEquals("3000积分", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        assertEquals("已加入购物车", toast());
        click(detail, R.id.btn);
        dialog = dialogView(detail);
        dialog.findViewById(R.id.txtPaymentMethodCash).performClick();
        // Choosing cash and then the e-version gives ￥6.00.
        dialog.findViewById(R.id.txt_e_version).performClick();
        assertEquals("￥6.00", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        assertEquals("已加入购物车", toast());
        click(detail, R.id.btn);
        dialogView(detail).findViewById(R.id.btn_dialog_add_to_cart).performClick();
        // Adding the same e-version again is refused with a toast and adds no row.
        assertEquals("该电子版已在购物车中", toast());
        // Cart rows read productid/producttype/paytype/count: paper for cash ×2, paper for points
        // ×2, and the e-version (type 16) for cash with count 1.
        assertEquals(Arrays.asList("101/2/0/2", "101/2/1/2", "101/16/0/1"), cart(phone, false));

        click(detail, R.id.btn_buy);
        dialog = dialogView(detail);
        assertEquals("立即购买", text(dialog, R.id.btn_dialog_add_to_cart));
        dialog.findViewById(R.id.txt_paper_version).performClick();
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        Intent confirm = startedOf(detail, ConfirmPeriodicalOrderActivity.class);
        // Buy now stores its own row marked buyNow (paper, cash, ×1) and leaves the three cart
        // rows alone.
        assertEquals(Arrays.asList("101/2/0/1"), cart(phone, true));
        // The ids extra is the user's fourth cart row, the buy-now row created after the three
        // cart lines.
        assertEquals(String.valueOf(rows("cart", phone).get(3).get("id")), confirm.getStringExtra("ids"));
        assertTrue(confirm.getBooleanExtra("IS_BUY_NOW", false));
        assertTrue(confirm.getBooleanExtra("IS_ADDRESS_NEEDED", true));
        assertEquals(1, confirm.getIntExtra("PAY_TYPE", 0));
        assertEquals(3, cart(phone, false).size());
    }

    // ---- the cart ----

    @Test
    public void manageTheCartInCart2Activity() {
        String phone = newUser(0, 0, true);
        // The single-issue row has count 2 and the half-year row count 1. Its id is kept to follow
        // the count on the server.
        int single = cartRow(phone, 101, 2, 0, 2);
        cartRow(phone, 201, 2, 0, 1);
        Index index = enter(phone);
        MagazineDetailActivity detail = openMagazine(index, ISSUE_1);
        click(detail, R.id.imgBtnCart);
        Cart2Activity cart = start(Cart2Activity.class, startedOf(detail, Cart2Activity.class));
        RecyclerView rv = cart.findViewById(R.id.recycler);
        waitFor(() -> size(rv) == 2);
        assertEquals(Arrays.asList(HALF_YEAR, ISSUE_1), rowTexts(rv, R.id.txtTitle));
        // The rows show unit prices: ￥28.00 for the half year and ￥15.00 per issue.
        assertEquals(Arrays.asList("￥28.00", "￥15.00"), rowTexts(rv, R.id.txtPrice));
        assertEquals("立即支付", text(cart, R.id.btnSubmit));

        rowWithText(rv, ISSUE_1).findViewById(R.id.imgCheck).performClick();
        // Ticking the issue row gives 2 × 15 = 30.00. Checking all adds 28 for 58.00.
        assertEquals("立即支付 ￥30.00", text(cart, R.id.btnSubmit));
        click(cart, R.id.txtCheckAll);
        assertEquals("立即支付 ￥58.00", text(cart, R.id.btnSubmit));
        ViewGroup counter = rowWithText(rv, ISSUE_1).findViewById(R.id.shopCartPlusMinus);
        // The counter's third child raises the count to 3, so 45 + 28 = 73.00, and the server row
        // follows.
        counter.getChildAt(2).performClick();
        assertEquals("立即支付 ￥73.00", text(cart, R.id.btnSubmit));
        waitFor(() -> cartCount(phone, single) == 3);
        EditText field = (EditText) counter.getChildAt(1);
        field.setText("0");
        // Typing 0 is clamped back to 1, giving 15 + 28 = 43.00.
        assertEquals("1", field.getText().toString());
        assertEquals("立即支付 ￥43.00", text(cart, R.id.btnSubmit));
        // Pending requests are let through before the next edit, so the server ends with the count
        // 3.
        waitForRequests();
        field.setText("3");
        waitFor(() -> cartCount(phone, single) == 3);

        click(cart, R.id.txtCheckAll);
        // A second press of check all unticks every row, and the button loses its amount.
        assertEquals("立即支付", text(cart, R.id.btnSubmit));
        rowWithText(rv, HALF_YEAR).findViewById(R.id.imgCheck).performClick();
        click(cart, R.id.txtDelete);
        assertEquals("删除成功", toast());
        waitFor(() -> size(rv) == 1);
        // Deleting the ticked half-year row leaves only the issue row on the server.
        assertEquals(Arrays.asList(String.valueOf(single)), cartIds(phone));

        rowWithText(rv, ISSUE_1).findViewById(R.id.imgCheck).performClick();
        // Three issues at ￥15.00 give ￥45.00. Submitting passes that row's id and finishes the
        // cart screen.
        assertEquals("立即支付 ￥45.00", text(cart, R.id.btnSubmit));
        click(cart, R.id.btnSubmit);
        Intent confirm = startedOf(cart, ConfirmPeriodicalOrderActivity.class);
        assertEquals(String.valueOf(single), confirm.getStringExtra("ids"));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void theCartLoadsItsNextPage() {
        String phone = newUser(0, 0, false);
        // Six products with a cash row and a points row each make 12 lines, more than the first
        // page shows.
        for (int id : new int[]{101, 102, 103, 104, 201, 202}) {
            cartRow(phone, id, 2, 0, 1);
            cartRow(phone, id, 2, 1, 1);
        }
        Index index = enter(phone);
        click(index, R.id.cb_magazine);
        PeriodicalActivity list = start(PeriodicalActivity.class, startedOf(index, PeriodicalActivity.class));
        click(list, R.id.imgBtnCart);
        Cart2Activity cart = start(Cart2Activity.class, startedOf(list, Cart2Activity.class));
        RecyclerView rv = cart.findViewById(R.id.recycler);
        // The first page holds 10 rows.
        waitFor(() -> size(rv) == 10);
        // The condition lays the list out again on every check, and the remaining two rows arrive
        // only then.
        waitFor(() -> {
            layOut(rv);
            return size(rv) == 12;
        });
        List<String> prices = rowTexts(rv, R.id.txtPrice);
        // The first row is a points line and the last a ￥15.00 cash line.
        assertEquals("积分 2600", prices.get(0));
        assertEquals("￥15.00", prices.get(11));
    }

    @Test
    public void manageTheCartInCartActivity() {
        String phone = newUser(0, 0, true);
        int single = cartRow(phone, 101, 2, 0, 2);
        cartRow(phone, 201, 2, 0, 1);
        Index index = enter(phone);
        MagazineDetailActivity detail = openMagazine(index, ISSUE_1);
        shadowOf(detail).clickMenuItem(R.id.cart);
        Intent intent = startedOf(detail, CartActivity.class);
        // Opened from a detail screen, the cart is told it is not the home tab and shows its back
        // icon.
        assertFalse(intent.getBooleanExtra("is_home", true));
        CartActivity cartActivity = start(CartActivity.class, intent);
        RecyclerView rv = cartActivity.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, cartActivity.findViewById(R.id.icon_back).getVisibility());
        waitFor(() -> size(rv) == 2);
        assertEquals(Arrays.asList(HALF_YEAR, ISSUE_1), rowTexts(rv, R.id.tv_title));
        assertEquals(Arrays.asList("纸质期刊 上半年", "纸质期刊 单期"), rowTexts(rv, R.id.tv_artist));
        // The rows show kind and span in one text and the count as ×n.
        assertEquals(Arrays.asList("×1", "×2"), rowTexts(rv, R.id.tv_count));

        click(cartActivity, R.id.btn_submit);
        // With nothing ticked, both submit and delete only show the same toast.
        assertEquals("您还没有选择宝贝哦", toast());
        click(cartActivity, R.id.icon_delete);
        assertEquals("您还没有选择宝贝哦", toast());

        ((CheckBox) rowWithText(rv, ISSUE_1).findViewById(R.id.checkbox)).setChecked(true);
        // One ticked row gives 2 × 15 = 30.00. Checking all gives 30 + 28 = 58.00, and the button
        // counts the ticked rows.
        assertEquals("结算(1)", text(cartActivity, R.id.btn_submit));
        assertEquals("30.00", text(cartActivity, R.id.tv_total_price));
        click(cartActivity, R.id.linearLayoutCheckAll);
        assertEquals("结算(2)", text(cartActivity, R.id.btn_submit));
        assertEquals("58.00", text(cartActivity, R.id.tv_total_price));

        View row = rowWithText(rv, ISSUE_1);
        // Edit mode's plus and done raise the issue to ×3: 45 + 28 = 73.00. The count is saved to
        // the server.
        row.findViewById(R.id.icon_edit).performClick();
        row.findViewById(R.id.btn_plus).performClick();
        row.findViewById(R.id.btn_done).performClick();
        assertEquals("×3", text(row, R.id.tv_count));
        assertEquals("73.00", text(cartActivity, R.id.tv_total_price));
        waitFor(() -> cartCount(phone, single) == 3);

        click(cartActivity, R.id.linearLayoutCheckAll);
        // A second check-all press unticks every row, so the total reads 0.00.
        assertEquals("0.00", text(cartActivity, R.id.tv_total_price));
        ((CheckBox) rowWithText(rv, HALF_YEAR).findViewById(R.id.checkbox)).setChecked(true);
        click(cartActivity, R.id.icon_delete);
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList(ISSUE_1), rowTexts(rv, R.id.tv_title));
        // Deleting the ticked half year leaves only the issue row, on screen and on the server.
        assertEquals(Arrays.asList(String.valueOf(single)), cartIds(phone));

        ((CheckBox) rowWithText(rv, ISSUE_1).findViewById(R.id.checkbox)).setChecked(true);
        click(cartActivity, R.id.btn_submit);
        Intent checkout = startedOf(cartActivity, ConfirmPeriodicalOrderActivity.class);
        assertEquals(String.valueOf(single), checkout.getStringExtra("ids"));
        // The checkout keeps is_home false and asks for an address, since the issue is on paper.
        assertFalse(checkout.getBooleanExtra("is_home", true));
        assertTrue(checkout.getBooleanExtra("IS_ADDRESS_NEEDED", true));

        ConfirmPeriodicalOrderActivity confirm = start(ConfirmPeriodicalOrderActivity.class, checkout);
        // The confirm screen for the three issues (45.00) shows a total of 53.00.
        waitFor(() -> "53.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        Intent payIntent = startedOf(confirm, PayActivity.class);
        // Pay is opened with entry 2 from a periodical order.
        assertEquals(2, payIntent.getIntExtra("entry", 0));
        PayActivity pay = openPay(payIntent);
        pay.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付尚未完成，您确定要退出吗？", ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
        // Leaving an unpaid payment asks first. Confirming returns to CartActivity with is_home
        // false and finishes the pay screen.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(startedOf(pay, CartActivity.class).getBooleanExtra("is_home", true));
        assertTrue(pay.isFinishing());
    }

    // ---- confirming a periodical order ----

    @Test
    public void confirmAPeriodicalOrderWithCouponVoucherAndAnotherAddress() {
        // The user has ￥100 of balance, a default address and a second, non-default one, one
        // coupon and one voucher.
        String phone = newUser(100, 0, true);
        addAddress(phone, "林晓", "新疆维吾尔自治区", "乌鲁木齐市", "天山区", "解放南路8号", false);
        int coupon = giveTicket(phone, "coupons", "couponTemplates", 1);
        int voucher = giveTicket(phone, "vouchers", "voucherTemplates", 1);
        // Two half-year subscriptions give a 56.00 subtotal.
        cartRow(phone, 201, 2, 0, 2);
        ConfirmPeriodicalOrderActivity confirm = checkOut(enter(phone));
        assertEquals("林晓", text(confirm, R.id.text_name));
        assertEquals("广东省深圳市南山区科技园路1号", text(confirm, R.id.text_address));
        RecyclerView rv = confirm.findViewById(R.id.rv);
        assertEquals(Arrays.asList(HALF_YEAR), rowTexts(rv, R.id.tv_title));
        assertEquals(Arrays.asList("56.00"), rowTexts(rv, R.id.tv_sub_price));
        // With the default address the freight is ￥8.00, so the total is 56 + 8 = 64.00.
        waitFor(() -> "￥8.00".equals(text(confirm, R.id.txt_value_freight)) && "64.00".equals(text(confirm, R.id.tv_total_price)));

        pickTicket(confirm, R.id.constraint_coupon);
        assertTrue(text(confirm, R.id.txt_value_coupon).startsWith("满50.0减10.0"));
        // The coupon takes 10 off a 50 minimum, giving 54.00. The voucher takes 5 more, giving
        // 49.00.
        assertEquals("54.00", text(confirm, R.id.tv_total_price));
        pickTicket(confirm, R.id.constraint_voucher);
        assertTrue(text(confirm, R.id.txt_value_voucher).startsWith("￥5.0"));
        waitFor(() -> "49.00".equals(text(confirm, R.id.tv_total_price)));

        click(confirm, R.id.linear_address);
        // The address screen is started for a result. The test starts it from that intent and
        // later hands its result back by hand.
        ShadowActivity.IntentForResult forResult = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), forResult.intent.getComponent().getClassName());
        SelectAddressActivity select = start(SelectAddressActivity.class, forResult.intent);
        RecyclerView addresses = select.findViewById(R.id.recycler);
        waitFor(() -> size(addresses) == 2);
        // The default address carries a prefix, and the other one follows it.
        assertEquals(Arrays.asList("[默认地址]广东省深圳市南山区科技园路1号", "新疆维吾尔自治区乌鲁木齐市天山区解放南路8号"),
                rowTexts(addresses, R.id.text_address));
        clickText(addresses, "新疆维吾尔自治区乌鲁木齐市天山区解放南路8号");
        assertTrue(select.isFinishing());
        // receiveResult delivers the chosen address to the confirm screen, as the system would on
        // return.
        shadowOf(confirm).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("新疆维吾尔自治区乌鲁木齐市天山区解放南路8号", text(confirm, R.id.text_address));
        // The other address raises freight to ￥20.00: 56 + 20 − 10 − 5 = 61.00.
        waitFor(() -> "￥20.00".equals(text(confirm, R.id.txt_value_freight)) && "61.00".equals(text(confirm, R.id.tv_total_price)));

        type(confirm, R.id.edit_remark, "工作日送货");
        click(confirm, R.id.btn_submit);
        Intent pay = startedOf(confirm, PayActivity.class);
        // The pay intent carries the 61.00 total and the new order's id as pay_log_id.
        assertEquals(61.0, pay.getDoubleExtra("amount", 0), 0.001);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(order.get("id"), pay.getIntExtra("pay_log_id", 0));
        assertEquals(61.0, ((Number) order.get("amount")).doubleValue(), 0.001);
        assertEquals("新疆维吾尔自治区", order.get("receiverProvince"));
        assertEquals("工作日送货", order.get("remark"));
        assertEquals(coupon, order.get("couponId"));
        assertEquals(voucher, order.get("voucherId"));
        // Submitting marks the coupon used and empties the user's cart.
        assertEquals(Boolean.TRUE, rows("coupons", phone).get(0).get("used"));
        assertEquals(Arrays.asList(), cartIds(phone));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aPaperOrderNeedsAnAddressAndAnEBookOrderWithPointsIsDoneAtOnce() {
        // No address, no balance and 2000 points.
        String phone = newUser(0, 2000, false);
        cartRow(phone, 101, 2, 0, 1);
        Index index = enter(phone);
        ConfirmPeriodicalOrderActivity confirm = checkOut(index);
        // Without an address the name field shows the prompt, and submitting only repeats it as a
        // toast without creating an order.
        assertEquals("请选择收货地址", text(confirm, R.id.text_name));
        click(confirm, R.id.btn_submit);
        assertEquals("请选择收货地址", toast());
        assertEquals(0, rows("orders", phone).size());

        MagazineDetailActivity detail = openMagazine(index, ISSUE_1);
        click(detail, R.id.btn_buy);
        View dialog = dialogView(detail);
        dialog.findViewById(R.id.txt_e_version).performClick();
        dialog.findViewById(R.id.txtPaymentMethodScore).performClick();
        assertEquals("600积分", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        Intent intent = startedOf(detail, ConfirmPeriodicalOrderActivity.class);
        // The e-version bought with points needs no address.
        assertFalse(intent.getBooleanExtra("IS_ADDRESS_NEEDED", true));
        ConfirmPeriodicalOrderActivity eBook = start(ConfirmPeriodicalOrderActivity.class, intent);
        waitFor(() -> "600积分 + 0.00运费".equals(text(eBook, R.id.tv_total_price)));
        click(eBook, R.id.btn_submit);
        // A points order needs no payment step: it succeeds at once, takes 600 of the 2000 points
        // and records one bought item of type 16.
        assertEquals("兑换成功", toast());
        assertTrue(eBook.isFinishing());
        assertEquals(1400, (int) user(phone).accountJF);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(1, order.get("paystatus"));
        assertEquals(1, rows("bought", phone).size());
        assertEquals("16", String.valueOf(rows("bought", phone).get(0).get("productType")));
    }

    // ---- buying a shop product ----

    @Test
    public void buyAShopProduct() {
        // ￥200 balance, an address and a coupon of template 3.
        String phone = newUser(200, 0, true);
        giveTicket(phone, "coupons", "couponTemplates", 3);
        ShopListActivity shop = openShop(enter(phone));
        RecyclerView products = shop.findViewById(R.id.recycler);
        waitFor(() -> size(products) == 4);
        // Row 0 is the 58.00 book.
        tapRow(products, 0);
        ShopProductDetailActivity detail = start(ShopProductDetailActivity.class, startedOf(shop, ShopProductDetailActivity.class));
        waitFor(() -> "《营销实战手册》".equals(text(detail, R.id.txtTitle)));
        assertEquals("一线营销人的案头工具书", text(detail, R.id.txtSubtitle));
        assertEquals("销售价：￥58.00", text(detail, R.id.txtScore));
        assertEquals("5800", text(detail, R.id.txtScore2));
        assertEquals("已售：126", text(detail, R.id.txtSoldCount));
        assertEquals("销售与市场出版中心", text(detail, R.id.imgHouse));

        click(detail, R.id.btnBuy);
        View dialog = dialogView(detail);
        assertEquals("￥58.00", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_minus).performClick();
        // Minus at a count of 1 leaves it at 1. Plus then makes 2.
        assertEquals("1", text(dialog, R.id.txt_count));
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("2", text(dialog, R.id.txt_count));
        dialog.findViewById(R.id.btn_buy).performClick();
        Intent intent = startedOf(detail, ConfirmProductOrderActivity.class);
        assertEquals(2, intent.getIntExtra("PRODUCT_COUNT", 0));
        assertEquals(1, intent.getIntExtra("PAY_TYPE", 0));

        ConfirmProductOrderActivity confirm = start(ConfirmProductOrderActivity.class, intent);
        RecyclerView rv = confirm.findViewById(R.id.rv);
        // Two books plus ￥10.00 freight: 2 × 58 + 10 = 126.00. The coupon brings the total to
        // 121.00.
        waitFor(() -> size(rv) == 1 && "￥10.00".equals(text(confirm, R.id.txt_value_freight)));
        assertEquals("林晓", text(confirm, R.id.text_name));
        assertEquals("126.00", text(confirm, R.id.tv_total_price));
        pickTicket(confirm, R.id.constraint_coupon);
        assertEquals("121.00", text(confirm, R.id.tv_total_price));
        click(confirm, R.id.btn_submit);
        Intent payIntent = startedOf(confirm, PayActivity.class);
        assertEquals(121.0, payIntent.getDoubleExtra("amount", 0), 0.001);
        // Pay is opened with entry 13 from a shop order.
        assertEquals(13, payIntent.getIntExtra("entry", 0));

        PayActivity pay = openPay(payIntent);
        assertEquals("￥121.00", text(pay, R.id.txt_amount));
        choose(pay, "余额支付(￥200.00可用)");
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        startedOf(pay, MyOrderActivity.class);
        // Paying from the balance leaves 200 − 121 = 79. The invoice ships the unit keyed
        // shop:501.
        assertEquals(79.0, user(phone).balance, 0.001);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(1, order.get("paystatus"));
        assertEquals(Arrays.asList("shop:501"), shipped(phone));
    }

    @Test
    public void exchangeAPointsOnlyShopProduct() {
        // ￥20 balance and 500 points.
        String phone = newUser(20, 500, true);
        ShopListActivity shop = openShop(enter(phone));
        RecyclerView products = shop.findViewById(R.id.recycler);
        waitFor(() -> size(products) == 4);
        tapRow(products, 2);
        ShopProductDetailActivity detail = start(ShopProductDetailActivity.class, startedOf(shop, ShopProductDetailActivity.class));
        waitFor(() -> "销售与市场定制笔记本".equals(text(detail, R.id.txtTitle)));
        // A points-only product hides the cash price, and the dialog hides the cash option.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.txtScore).getVisibility());
        assertEquals("300", text(detail, R.id.txtScore2));

        click(detail, R.id.btnBuy);
        View dialog = dialogView(detail);
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_cash).getVisibility());
        assertEquals("300积分", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.btn_buy).performClick();
        ConfirmProductOrderActivity confirm = start(ConfirmProductOrderActivity.class, startedOf(detail, ConfirmProductOrderActivity.class));
        assertEquals(View.GONE, confirm.findViewById(R.id.constraint_coupon).getVisibility());
        // Two notebooks cost 600 points plus ￥10.00 freight, and no coupon can be chosen.
        waitFor(() -> "600积分 + ￥10.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        // 500 points are short of 600, so the order is refused.
        assertEquals("积分不足", toast());

        synchronized (SERVER.state()) {
            // Raising the points under the state's lock lets the same screen submit again.
            user(phone).accountJF = 800;
        }
        click(confirm, R.id.btn_submit);
        PayActivity pay = openPay(startedOf(confirm, PayActivity.class));
        // Only the freight is paid in cash. Afterwards 800 − 600 = 200 points and 20 − 10 = 10
        // balance remain.
        assertEquals("￥10.00", text(pay, R.id.txt_amount));
        choose(pay, "余额支付(￥20.00可用)");
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        assertEquals(200, (int) user(phone).accountJF);
        assertEquals(10.0, user(phone).balance, 0.001);
    }

    // ---- paying ----

    @Test
    public void payWithTheBalanceOrNotEnoughBalance() {
        String phone = newUser(60, 0, true);
        cartRow(phone, 201, 2, 0, 2);
        ConfirmPeriodicalOrderActivity confirm = checkOut(enter(phone));
        // Two half-year subscriptions at 28.00 plus ￥8.00 freight give 64.00.
        waitFor(() -> "64.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        PayActivity pay = openPay(startedOf(confirm, PayActivity.class));
        assertEquals("￥64.00", text(pay, R.id.txt_amount));
        waitFor(() -> Arrays.asList("余额支付(￥60.00可用)", "微信支付", "支付宝支付").equals(rowTexts(pay.findViewById(R.id.recycler), R.id.txt)));
        click(pay, R.id.btn);
        // Paying before choosing a method only shows a toast.
        assertEquals("请选择支付方式", toast());
        choose(pay, "余额支付(￥60.00可用)");
        click(pay, R.id.btn);
        // A 60.00 balance cannot cover 64.00, and the order stays unpaid (paystatus 0).
        assertEquals("余额不足", toast());
        assertEquals(0, rows("orders", phone).get(0).get("paystatus"));

        synchronized (SERVER.state()) {
            // With the balance raised to 100, the same button pays: 100 − 64 = 36 remain, and the
            // orders list opens with entry 2.
            user(phone).balance = 100;
        }
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        Intent orders = startedOf(pay, MyOrderActivity.class);
        assertEquals(2, orders.getIntExtra("entry", 0));
        assertEquals(36.0, user(phone).balance, 0.001);
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(1, order.get("paystatus"));
        assertEquals("余额支付", order.get("methodName"));
        // The account log records 64.00 of the purchase type.
        Map<String, Object> log = rows("accountLogs", phone).get(0);
        assertEquals(64.0, ((Number) log.get("money")).doubleValue(), 0.001);
        assertEquals("购买", log.get("types"));
        // Payment records product 201 as bought and ships the unit keyed pub:2601.
        assertEquals("201", String.valueOf(rows("bought", phone).get(0).get("productId")));
        assertEquals(Arrays.asList("pub:2601"), shipped(phone));
    }

    @Test
    public void weChatPayAnswersUnpaidUntilWeChatReportsSuccess() {
        String phone = newUser(0, 0, true);
        cartRow(phone, 101, 2, 0, 1);
        ConfirmPeriodicalOrderActivity confirm = checkOut(enter(phone));
        // One issue at 15.00 plus 8.00 freight gives 23.00.
        waitFor(() -> "23.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        PayActivity pay = openPay(startedOf(confirm, PayActivity.class));
        choose(pay, "微信支付");
        click(pay, R.id.btn);
        // Choosing WeChat only shows the redirect toast. The order stays unpaid and the pay screen
        // stays open until a result comes back.
        assertEquals("正在跳转微信支付", toast());
        assertEquals(0, rows("orders", phone).get(0).get("paystatus"));
        assertFalse(pay.isFinishing());

        // A cancelled result shows the cancel toast. A successful one shows success and opens the
        // orders list, and each entry activity finishes.
        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class, weChatPayResult(pay, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付已取消", toast());
        assertTrue(cancelled.isFinishing());
        WXPayEntryActivity paid = start(WXPayEntryActivity.class, weChatPayResult(pay, BaseResp.ErrCode.ERR_OK));
        assertTrue(paid.isFinishing());
        assertEquals("支付成功", toast());
        startedOf(pay, MyOrderActivity.class);
    }

    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayAnswersUnpaidUnlessATestSetsItPaid() {
        String phone = newUser(0, 0, true);
        cartRow(phone, 101, 2, 0, 1);
        ConfirmPeriodicalOrderActivity confirm = checkOut(enter(phone));
        waitFor(() -> "23.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        PayActivity pay = openPay(startedOf(confirm, PayActivity.class));
        choose(pay, "支付宝支付");
        click(pay, R.id.btn);
        // Unpaid, the redirect toast appears first and the failure toast after. The order stays
        // unpaid and the screen open.
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        assertTrue(ShadowToast.showedToast("正在跳转支付宝支付"));
        assertEquals(0, rows("orders", phone).get(0).get("paystatus"));
        assertFalse(pay.isFinishing());

        // Toasts are reset so the success check cannot match an old toast.
        ShadowToast.reset();
        PaidAlipay.paid = true;
        try {
            click(pay, R.id.btn);
            waitFor(() -> ShadowToast.showedToast("支付成功"));
        } finally {
            PaidAlipay.paid = false;
        }
        startedOf(pay, MyOrderActivity.class);
    }

    @Test
    public void anOrderWithNothingToPaySucceedsAtOnce() {
        String phone = newUser(0, 0, true);
        giveTicket(phone, "vouchers", "voucherTemplates", 3);
        // Course tab 2, row 0, costs ￥19.90. The voucher of template 3 brings it to ￥0.00.
        ConfirmCourseOrderActivity confirm = openCourseOrder(enter(phone), 2, 0);
        waitFor(() -> "￥19.90".equals(text(confirm, R.id.tv_total_price)));
        pickTicket(confirm, R.id.constraint_voucher);
        waitFor(() -> "￥0.00".equals(text(confirm, R.id.tv_total_price)));
        click(confirm, R.id.btn_submit);
        Intent intent = startedOf(confirm, PayActivity.class);
        // A pay_log_id of 0 makes the pay screen finish at once with the success toast. The
        // voucher is used and the balance stays 0.
        assertEquals(0, intent.getIntExtra("pay_log_id", -1));
        PayActivity pay = start(PayActivity.class, intent);
        assertEquals("购买成功", toast());
        assertTrue(pay.isFinishing());
        Map<String, Object> order = rows("orders", phone).get(0);
        assertEquals(1, order.get("paystatus"));
        assertEquals("3", String.valueOf(rows("bought", phone).get(0).get("productId")));
        assertEquals(Boolean.TRUE, rows("vouchers", phone).get(0).get("used"));
        assertEquals(0.0, user(phone).balance, 0.001);
    }

    // ---- helpers shared with OrderTest ----

    /** From the centre button's course list (tab, row) to the course's order confirmation (the user has an address). */
    static ConfirmCourseOrderActivity openCourseOrder(Index index, int tab, int row) {
        // The centre bottom button opens the course list.
        click(index, R.id.bottom_center_btn);
        CourseActivity courses = start(CourseActivity.class, startedOf(index, CourseActivity.class));
        ((ViewPager) courses.findViewById(R.id.view_paper)).setCurrentItem(tab);
        waitFor(() -> true);
        // The pager's fragments are taken by index, so the fragment at position tab must be that
        // tab's list.
        RecyclerView rv = courses.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recycler);
        waitFor(() -> size(rv) > row);
        tapRow(rv, row);
        CourseDetailActivity detail = start(CourseDetailActivity.class, startedOf(courses, CourseDetailActivity.class));
        // The subscribe button gets its listener later, and clicking before that would start
        // nothing.
        waitFor(() -> detail.findViewById(R.id.txt_subscribe).hasOnClickListeners());
        click(detail, R.id.txt_subscribe);
        Intent intent = startedOf(detail, ConfirmCourseOrderActivity.class);
        // When the extra is missing, an address is assumed to be needed, and the wait then
        // includes the address text.
        boolean addressNeeded = intent.getBooleanExtra("IS_ADDRESS_NEEDED", true);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class, intent);
        waitFor(() -> size(confirm.findViewById(R.id.rv)) >= 1
                && (!addressNeeded || !text(confirm, R.id.text_address).isEmpty()));
        return confirm;
    }

    /** From the periodicals' cart button: selects every line of the cart, checks out and waits for the lines and the default address. */
    static ConfirmPeriodicalOrderActivity checkOut(Index index) {
        click(index, R.id.cb_magazine);
        PeriodicalActivity list = start(PeriodicalActivity.class, startedOf(index, PeriodicalActivity.class));
        click(list, R.id.imgBtnCart);
        Cart2Activity cart = start(Cart2Activity.class, startedOf(list, Cart2Activity.class));
        RecyclerView rv = cart.findViewById(R.id.recycler);
        // The logged-in user's id is read from the default preferences under user_id.
        int userId = PreferenceManager.getDefaultSharedPreferences(index).getInt("user_id", 0);
        int lines;
        boolean hasAddress;
        synchronized (SERVER.state()) {
            // Only lines that are not buy-now count, because the cart screen shows only those. ids
            // are compared as strings.
            lines = SERVER.state().count("cart", r -> String.valueOf(userId).equals(String.valueOf(r.get("userId")))
                    && Boolean.FALSE.equals(r.get("buyNow")));
            hasAddress = SERVER.state().count("addresses", r -> String.valueOf(userId).equals(String.valueOf(r.get("userId")))) > 0;
        }
        // Each check lays the list out again until all the user's lines are loaded. Check all then
        // ticks every one.
        waitFor(() -> {
            layOut(rv);
            return size(rv) == lines;
        });
        click(cart, R.id.txtCheckAll);
        click(cart, R.id.btnSubmit);
        ConfirmPeriodicalOrderActivity confirm = start(ConfirmPeriodicalOrderActivity.class,
                startedOf(cart, ConfirmPeriodicalOrderActivity.class));
        // The confirm screen is ready once it lists a line and, when the user has an address,
        // shows it.
        waitFor(() -> (!hasAddress || !text(confirm, R.id.text_address).isEmpty()) && size(confirm.findViewById(R.id.rv)) > 0);
        return confirm;
    }

    /** Opens the coupon or voucher list of a confirm screen and picks its first entry. */
    static void pickTicket(FragmentActivity confirm, int rowId) {
        // The row is clicked again on every check until a dialog shows, since early clicks may
        // open nothing.
        waitFor(() -> {
            confirm.findViewById(rowId).performClick();
            return dialogShowing(confirm);
        });
        // The ticket list is the first RecyclerView in the dialog, found depth first, and its
        // first row is chosen.
        RecyclerView list = findRecycler(dialogView(confirm));
        layOut(list);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView findRecycler(View v) {
        // Depth-first search that returns null when the tree holds no RecyclerView.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the pay screen and waits for its three methods. */
    static PayActivity openPay(Intent intent) {
        PayActivity pay = start(PayActivity.class, intent);
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // The three payment methods load later.
        waitFor(() -> rowTexts(methods, R.id.txt).size() == 3);
        return pay;
    }

    static void choose(PayActivity pay, String method) {
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // Waits until the method's label appears, since a balance label includes the amount
        // available.
        waitFor(() -> rowTexts(methods, R.id.txt).contains(method));
        clickText(methods, method);
    }

    /** The units an order of the user has shipped ("pub:2601", "shop:501"), from the server's invoices. */
    static List<String> shipped(String phone) {
        List<String> keys = new ArrayList<>();
        for (Map<String, Object> inv : rows("invoices", phone)) {
            // Each invoice holds a list of units, and their keys are returned in order.
            for (Object unit : (List<?>) inv.get("items")) keys.add(String.valueOf(((Map<?, ?>) unit).get("key")));
        }
        return keys;
    }

    /**
     * The intent WeChat sends back to the app's WXPayEntryActivity after a payment: made with the
     * WeChat SDK's own sender, plus the token extra with which WeChat marks its intents.
     */
    static Intent weChatPayResult(Activity from, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The response gets a fixed prepayId.
        resp.prepayId = "wx-prepay";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        // The SDK token marks the message as WeChat's own.
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        MMessageActV2.send(from, args);
        Intent sent = shadowOf(from).getNextStartedActivity();
        // The sender may start the entry activity through the activity or through the application,
        // so both shadows are checked.
        if (sent == null) sent = shadowOf(from.getApplication()).getNextStartedActivity();
        sent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return sent;
    }

    /** From the home page's periodical banner to the detail of a periodical of the newest year. */
    static MagazineDetailActivity openMagazine(Index index, String title) {
        click(index, R.id.cb_magazine);
        PeriodicalActivity list = start(PeriodicalActivity.class, startedOf(index, PeriodicalActivity.class));
        RecyclerView rv = list.findViewById(R.id.recycler);
        waitFor(() -> rowTexts(rv, R.id.txt).contains(title));
        // The index in the texts equals the adapter position only while every row shows a visible
        // txt view.
        tapRow(rv, rowTexts(rv, R.id.txt).indexOf(title));
        MagazineDetailActivity detail = start(MagazineDetailActivity.class, startedOf(list, MagazineDetailActivity.class));
        waitFor(() -> title.equals(text(detail, R.id.txt_title)));
        return detail;
    }

    /** A row of the user's cart on the server (periodical 101-104 single issues, 201 half year, 202 full year); returns its id. */
    static int cartRow(String phone, int productId, int productType, int paytype, int count) {
        String desc;
        int subType;
        // Maps each product id to the desc text and subType the cart row needs. Ids other than 101
        // to 104 and 201 fall to subType 4.
        switch (productId) {
            case 101: desc = "2601"; subType = 1; break;
            case 102: desc = "2602"; subType = 1; break;
            case 103: desc = "2512"; subType = 1; break;
            case 104: desc = "2406"; subType = 1; break;
            case 201: desc = "2601,2602"; subType = 2; break;
            default: desc = "2601,2602"; subType = 4; break;
        }
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", user(phone).id);
            row.put("productid", productId);
            row.put("producttype", productType);
            row.put("subType", subType);
            row.put("paytype", paytype);
            row.put("desc", desc);
            row.put("count", count);
            // A row with buyNow false is an ordinary cart line that the cart screens list.
            row.put("buyNow", false);
            row.put("addTime", "2026-12-01 10:00:00");
            // The id is the one the server state assigned on insert.
            return (Integer) s.insert("cart", row).get("id");
        }
    }

    /** The user's cart rows (or "buy now" rows) as "productid/producttype/paytype/count", oldest first. */
    static List<String> cart(String phone, boolean buyNow) {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> r : rows("cart", phone)) {
            // Selects cart lines or buy-now rows by the stored buyNow flag.
            if (Boolean.valueOf(buyNow).equals(r.get("buyNow"))) {
                list.add(r.get("productid") + "/" + r.get("producttype") + "/" + r.get("paytype") + "/" + r.get("count"));
            }
        }
        return list;
    }

    static List<String> cartIds(String phone) {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> r : rows("cart", phone)) list.add(String.valueOf(r.get("id")));
        return list;
    }

    /**
     * Returns -1 when the user has no cart row with this id, for example after it was deleted.
     */
    static int cartCount(String phone, int id) {
        for (Map<String, Object> r : rows("cart", phone)) {
            if (String.valueOf(id).equals(String.valueOf(r.get("id")))) return Integer.parseInt(String.valueOf(r.get("count")));
        }
        return -1;
    }

    /** Gives the user a coupon or voucher of a catalogue template ("coupons"/"couponTemplates" or "vouchers"/"voucherTemplates"). */
    static int giveTicket(String phone, String table, String templates, int templateId) {
        JsonObject template = null;
        for (JsonElement e : SERVER.catalogue().list(templates)) {
            // When several templates share the id, the last one wins.
            if (e.getAsJsonObject().get("id").getAsInt() == templateId) template = e.getAsJsonObject();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", user(phone).id);
            row.put("templateId", templateId);
            for (String f : new String[]{"name", "pinleiGoodsType", "dingxiangGoodsName"}) {
                row.put(f, template.get(f).getAsString());
            }
            // These template fields are copied as ints. The three amounts are copied only when the
            // template has them.
            for (String f : new String[]{"couponType", "dingxiangGoodsType"}) row.put(f, template.get(f).getAsInt());
            for (String f : new String[]{"manprice", "jianprice", "price"}) {
                if (template.has(f)) row.put(f, template.get(f).getAsDouble());
            }
            List<Integer> types = new ArrayList<>();
            for (JsonElement t : template.getAsJsonArray("productTypes")) types.add(t.getAsInt());
            row.put("productTypes", types);
            // The ticket runs from a day before now to 30 days after, so it is valid during the
            // test. 86400000 ms is one day.
            row.put("startTime", day.format(new Date(System.currentTimeMillis() - 86400000L)));
            row.put("endTime", day.format(new Date(System.currentTimeMillis() + 30 * 86400000L)));
            row.put("used", false);
            s.insert(table, row);
            // The new id is also stored under Id, then returned.
            row.put("Id", row.get("id"));
            return (Integer) row.get("id");
        }
    }

    /** Logs in through the login screen and forgets the toasts shown so far. */
    static Index enter(String phone) {
        // Every user from newUser has the password used here.
        Index index = logIn(phone, "123456");
        // Clearing toasts means later toast checks see only what happens after login.
        ShadowToast.reset();
        return index;
    }

    /** A new ordinary user with this balance and points, with a default address in Guangdong if asked; returns the phone. */
    static String newUser(double balance, int points, boolean withAddress) {
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            do {
                // Numbers are a fixed prefix plus the counter in four digits. Any number the
                // server already knows is skipped.
                phone = String.format("1357712%04d", ++sUsers);
            } while (s.userByPhone(phone) != null);
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            u.accountJF = points;
            // The default address is stored with the user's own phone.
            if (withAddress) addAddress(phone, "林晓", "广东省", "深圳市", "南山区", "科技园路1号", true);
            return phone;
        }
    }

    static Map<String, Object> addAddress(String phone, String receiver, String province, String city, String county,
                                          String detail, boolean isDefault) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("userId", user(phone).id);
            address.put("receiver", receiver);
            address.put("phone", phone);
            address.put("province", province);
            address.put("city", city);
            address.put("county", county);
            address.put("detailedAddress", detail);
            // The default flag is stored as 1 or 0.
            address.put("isDefault", isDefault ? 1 : 0);
            return s.insert("addresses", address);
        }
    }

    static User user(String phone) {
        synchronized (SERVER.state()) {
            return SERVER.state().userByPhone(phone);
        }
    }

    /** The rows of a server table that belong to this user. */
    static List<Map<String, Object>> rows(String table, String phone) {
        // The user's id is looked up first. Rows match by comparing ids as strings, so numeric or
        // text ids both work.
        int id = user(phone).id;
        State s = SERVER.state();
        synchronized (s) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : s.table(table)) {
                if (String.valueOf(id).equals(String.valueOf(r.get("userId")))) list.add(r);
            }
            return list;
        }
    }

    static ShopListActivity openShop(Index index) {
        RecyclerView plates = index.findViewById(R.id.recycler_plate);
        layOut(plates);
        // The shop tile must sit at adapter position 7 of the home plates.
        PlateViewHolder tile = (PlateViewHolder) plates.findViewHolderForAdapterPosition(7);
        assertEquals("商城", tile.txt.getText().toString());
        tile.container.performClick();
        return start(ShopListActivity.class, startedOf(index, ShopListActivity.class));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int size(RecyclerView rv) {
        // Returns -1 without an adapter. For a BaseQuickAdapter it counts only data items, leaving
        // out any extra views the adapter adds.
        return rv.getAdapter() == null ? -1 : rv.getAdapter() instanceof BaseQuickAdapter
                ? ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size()
                : rv.getAdapter().getItemCount();
    }

    /** The text of view id (0: the row itself) in each row, in order; hidden views are left out. */
    static List<String> rowTexts(RecyclerView rv, int id) {
        layOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = id == 0 ? rv.getChildAt(i) : rv.getChildAt(i).findViewById(id);
            // A row whose view is missing or not visible adds nothing, so the result can be
            // shorter than the list.
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The row of the list that shows this text. */
    static View rowWithText(RecyclerView rv, String text) {
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (find(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        }
        // Throws when no row shows the text, listing the texts that are visible.
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    /** Clicks the view showing this text, or the clickable view around it. */
    static void clickText(View root, String text) {
        if (root instanceof RecyclerView) layOut((RecyclerView) root);
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // Returns the first view in depth-first order whose whole text equals the given one.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View v) {
        // A RecyclerView is laid out first so its rows are there to collect.
        if (v instanceof RecyclerView) layOut((RecyclerView) v);
        List<String> out = new ArrayList<>();
        collectVisible(v, out);
        return out;
    }

    /** The view of the TDialog (or dialog fragment) showing now in the activity. */
    static View dialogView(FragmentActivity a) {
        // Idling first lets a dialog that was just requested appear.
        shadowOf(Looper.getMainLooper()).idle();
        View v = openDialog(a.getSupportFragmentManager().getFragments());
        if (v == null) throw new AssertionError("no dialog");
        return v;
    }

    private static View openDialog(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Only a showing dialog fragment with a view counts. Each fragment's child fragments
            // are searched too.
            if (f instanceof DialogFragment && f.getView() != null
                    && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return f.getView();
            }
            View child = openDialog(f.getChildFragmentManager().getFragments());
            if (child != null) return child;
        }
        return null;
    }

    static boolean dialogShowing(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return openDialog(a.getSupportFragmentManager().getFragments()) != null;
    }

    static void layOut(RecyclerView rv) {
        // A 1080 by 6000 frame fits all the rows the tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
    }

    /** Taps the row at this adapter position as a finger does (some lists listen to touches). */
    static void tapRow(RecyclerView rv, int position) {
        layOut(rv);
        // The list must be laid out so the holder for the position exists.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Down and up are 50 ms apart at the row's centre. No looper idle follows, so callers read
        // the started intent right away.
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}

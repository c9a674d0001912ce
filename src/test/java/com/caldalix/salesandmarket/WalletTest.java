/*
 * Drives the wallet, top-up, payment, coupon, voucher, redeem-code, points and donation screens
 * end to end against the SERVER fake inherited from AppTest. Each test logs in and walks the UI by
 * clicking shown text. When a screen fires an intent, the test starts the target activity itself,
 * then checks what the screens show and the calls and rows that SERVER recorded. Helpers that read
 * or write SERVER.state() hold that State's lock while doing so. newUser makes a fresh account for
 * each test that changes a balance, so those tests do not share money. PaidAlipay.paid is a static
 * switch, and the @After hook clears it.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.data.holder.PaymentViewHolder;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.DonateActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MyCouponsActivity;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.MyScoresActivity;
import com.caldalix.salesandmarket.ui.MyVouchersActivity;
import com.caldalix.salesandmarket.ui.MyWalletActivity;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.RechargeActivity;
import com.caldalix.salesandmarket.ui.RedemptionCodeActivity;
import com.caldalix.salesandmarket.ui.RewardRecordIRewardFragment;
import com.caldalix.salesandmarket.ui.RewardRecordOrdinaryActivity;
import com.caldalix.salesandmarket.ui.RewardRecordRewardMeFragment;
import com.caldalix.salesandmarket.ui.RewardRecordWriterActivity;
import com.caldalix.salesandmarket.ui.TransactionRecordsActivity;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;
import com.caldalix.salesandmarket.ui.WritersActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.caldalix.salesandmarket.AskTest.plate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet (balance, top-up, transaction records), coupons, vouchers and redeem
 * codes, points history, donating to a writer and the reward records.
 */
public class WalletTest extends AppTest {

    /**
     * Suffix counter for generated phone numbers; it is static, so it keeps rising across tests in
     * one JVM.
     */
    private static int sUsers;

    /**
     * Runs after every test so a test that set the switch cannot make later Alipay answers come
     * back paid.
     */
    @After
    public void unpaid() {
        PaidAlipay.paid = false;
    }

    @Test
    public void walletShowsTheBalance() {
        User u = newUser(66.5);
        Index index = logIn(u.telenumber, "123456");
        MyWalletActivity wallet = openWallet(index);
        RecyclerView list = wallet.findViewById(R.id.recycler);
        // The balance arrives asynchronously, so waitFor polls until 66.5 is rendered as "66.5元";
        // the getUserMsg call for this user is then checked by its exact string.
        waitFor(() -> texts(list).contains("66.5元"));
        assertTrue(texts(list).containsAll(listOf("优惠券", "代金券", "交易记录")));
        assertTrue(SERVER.calls().contains("account/getUserMsg?userId=" + u.id));
    }

    /** The top-up offers no balance payment; a paid Alipay answer refreshes the wallet and the user centre. */
    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
    public void topUpPaidByAlipayRefreshesTheWallet() {
        User u = newUser(3);
        Index index = logIn(u.telenumber, "123456");
        MyFragment my = myTab(index);
        MyWalletActivity wallet = openWallet(index);
        RecyclerView list = wallet.findViewById(R.id.recycler);
        // A balance of 3 renders as "3.0元", that is, formatted as a double.
        waitFor(() -> texts(list).contains("3.0元"));
        RechargeActivity recharge = openRecharge(wallet);
        clickText(recharge.findViewById(R.id.recycler), "￥100");
        click(recharge, R.id.btn_donate);

        // Recharge does not pay by itself: it starts PayActivity with the amount and the pay log
        // id created by the addMoney call asserted below, where price=100.0 shows the amount is
        // sent as a double.
        Intent intent = startedOf(recharge, PayActivity.class);
        assertEquals(100.0, intent.getDoubleExtra("amount", 0), 0.001);
        int order = intent.getIntExtra("pay_log_id", 0);
        assertTrue(order > 0);
        assertTrue(SERVER.calls().contains("account/addMoney?userId=" + u.id + "&price=100.0"));
        PayActivity pay = start(PayActivity.class, intent);
        assertEquals("￥100.00", ((TextView) pay.findViewById(R.id.txt_amount)).getText().toString());
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // Exactly two methods are offered, WeChat and Alipay, with no balance entry for a top-up.
        waitFor(() -> methods.getAdapter().getItemCount() == 2);
        assertTrue(texts(methods).containsAll(listOf("微信支付", "支付宝支付")));
        // Waits until the first balance fetches have happened and all requests have settled, so
        // the counts taken next are a stable baseline for checking the refresh after paying.
        waitFor(() -> count("account/getUserMsg?userId=" + u.id) >= 3);
        waitForRequests();

        int balanceCalls = count("account/getUserMsg?userId=" + u.id);
        int profileCalls = count("account/selUserBasic?userId=" + u.id);
        // Set only now so that the shadowed Alipay answer is paid for this click; the @After hook
        // clears it.
        PaidAlipay.paid = true;
        choosePayment(pay, "支付宝支付");
        click(pay, R.id.btn);
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid answer must cause at least two more balance fetches and at least one more profile
        // fetch than the baseline.
        waitFor(() -> count("account/getUserMsg?userId=" + u.id) >= balanceCalls + 2
                && count("account/selUserBasic?userId=" + u.id) > profileCalls);
        // The order id carried in the intent is the one confirmed with the server.
        assertTrue(SERVER.calls().contains("ondemand/confirmPay?paylogId=" + order + "&paytype=3"));
        // The balance still reads 3.0 on both screens and in state, so this test checks that the
        // screens refreshed, not that money was added.
        assertTrue(texts(list).contains("3.0元"));
        assertEquals("3.0", valueOf(my.getView().findViewById(R.id.recycler_1), "余额"));
        assertEquals(3.0, u.balance, 0.001);
    }

    /** No amount chosen; WeChat Pay and an unpaid Alipay answer leave the balance as it was. */
    @Test
    public void topUpNeedsAnAmountAndStaysUnpaidWithoutAProvider() {
        User u = newUser(0);
        Index index = logIn(u.telenumber, "123456");
        RechargeActivity recharge = openRecharge(openWallet(index));
        waitForRequests();
        // Baseline of recorded calls; an empty submission must add none.
        int calls = SERVER.calls().size();
        click(recharge, R.id.btn_donate);
        assertEquals("请选择充值金额", toast());
        assertEquals(calls, SERVER.calls().size());

        clickText(recharge.findViewById(R.id.recycler), "￥50");
        click(recharge, R.id.btn_donate);
        PayActivity pay = start(PayActivity.class, startedOf(recharge, PayActivity.class));
        RecyclerView methods = pay.findViewById(R.id.recycler);
        waitFor(() -> methods.getAdapter().getItemCount() > 0);
        choosePayment(pay, "微信支付");
        click(pay, R.id.btn);
        // The WeChat choice only shows a redirect toast; no payment completes.
        assertEquals("正在跳转微信支付", toast());
        choosePayment(pay, "支付宝支付");
        click(pay, R.id.btn);
        // The switch is off, so Alipay answers unpaid: a failure toast shows and the pay screen
        // stays open.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0.0, u.balance, 0.001);
        // The single account log is the one created by choosing ￥50, and its paystatus is still
        // "0" because nothing was confirmed.
        List<Map<String, Object>> logs = rows("accountLogs", "userId", u.id);
        assertEquals(1, logs.size());
        assertEquals("0", String.valueOf(logs.get(0).get("paystatus")));
    }

    /** The seed user's history, one month a page, up to the last page. */
    @Test
    public void transactionRecordsPageThroughTheMonths() {
        // logIn() with no arguments logs in the seed user, whose id is looked up in state for the
        // call checks.
        Index index = logIn();
        int id = SERVER.state().userByPhone("13800000001").id;
        MyWalletActivity wallet = openWallet(index);
        RecyclerView rows = wallet.findViewById(R.id.recycler);
        clickText(rows, "交易记录");
        TransactionRecordsActivity records = start(TransactionRecordsActivity.class,
                startedOf(wallet, TransactionRecordsActivity.class));
        RecyclerView list = records.findViewById(R.id.recycler);
        // Waits for the end-of-list footer so every page is loaded before positions are compared.
        waitFor(() -> texts(list).contains("没有更多数据"));
        List<String> shown = texts(list);
        int october = shown.indexOf("2026年10月");
        int november = shown.indexOf("2026年11月");
        // Months are listed newest first, so the November header comes before the October one.
        assertTrue(november >= 0 && october > november);
        // Each month shows its header and its spending and income totals, then its rows, each with
        // a title and an amount. For October, 43.50 was spent and 200.00 received, and its first
        // row is a failed top-up of 50.0 shown without a sign.
        assertEquals(listOf("2026年11月", "支出 : ￥28.00", "收入 : ￥0.00", "购买", "- 28.0"),
                shown.subList(november, november + 5));
        assertEquals(listOf("2026年10月", "支出 : ￥43.50", "收入 : ￥200.00", "充值失败", "50.0"),
                shown.subList(october, october + 5));
        assertTrue(shown.containsAll(listOf("- 43.5", "+ 200.0", "2026-10-08 09:30:00")));
        // Takes the page count, then idles and lays out again; an unchanged count shows the list
        // asks for nothing more after its last page.
        int pages = count("account/getUserAccountLog?userId=" + id);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals(pages, count("account/getUserAccountLog?userId=" + id));
        // pageSize=1 with pageNow=2 shows the months are fetched one per page.
        assertTrue(SERVER.calls().contains("account/getUserAccountLog?userId=" + id + "&pageNow=2&pageSize=1"));
    }

    /** The seed user's coupons, unused, used and expired. */
    @Test
    public void couponsInEachState() {
        Index index = logIn();
        MyWalletActivity wallet = openWallet(index);
        clickText(wallet.findViewById(R.id.recycler), "优惠券");
        MyCouponsActivity coupons = start(MyCouponsActivity.class, startedOf(wallet, MyCouponsActivity.class));
        RecyclerView unused = visibleList(coupons);
        waitFor(() -> texts(unused).contains("满100.0减20.0"));
        assertTrue(texts(unused).containsAll(listOf("满50.0减10.0", "￥10.0", "￥20.0", "未使用", "品类券", "适用于期刊", "适用于点播")));
        // A used coupon must not appear in the unused tab.
        assertFalse(texts(unused).contains("满40.0减5.0"));

        // Switches tabs by clicking the indicator's label; visibleList then reads the pager's
        // current page again.
        clickText(coupons.findViewById(R.id.magic_indicator), "已用");
        RecyclerView used = visibleList(coupons);
        waitFor(() -> texts(used).contains("已使用"));
        assertTrue(texts(used).containsAll(listOf("满40.0减5.0", "定向券", "适用于《营销实战手册》,《销售冠军的24堂课》")));
        assertFalse(texts(used).contains("满100.0减20.0"));

        clickText(coupons.findViewById(R.id.magic_indicator), "过期");
        RecyclerView expired = visibleList(coupons);
        waitFor(() -> texts(expired).contains("已过期"));
        // Exactly one "满50.0减10.0" appears among the expired coupons, although an unused coupon
        // carries the same title.
        assertEquals(1, count(texts(expired), "满50.0减10.0"));
        assertFalse(texts(expired).contains("满100.0减20.0"));
    }

    /** The seed user's vouchers, unused, used and expired; the user centre counts the usable ones. */
    @Test
    public void vouchersInEachState() {
        Index index = logIn();
        MyVouchersActivity vouchers = openVouchers(index);
        RecyclerView grid = myTab(index).getView().findViewById(R.id.recycler_1);
        // The user-centre grid counts the usable items: one voucher and two coupons for the seed
        // user, matching the unused tabs.
        waitFor(() -> "1".equals(valueOf(grid, "代金券")) && "2".equals(valueOf(grid, "优惠券")));
        RecyclerView unused = visibleList(vouchers);
        waitFor(() -> texts(unused).contains("未使用"));
        assertTrue(texts(unused).containsAll(listOf("￥5.0", "适用于商品、期刊、点播")));
        assertFalse(texts(unused).contains("￥20.0"));

        clickText(vouchers.findViewById(R.id.magic_indicator), "已用");
        RecyclerView used = visibleList(vouchers);
        waitFor(() -> texts(used).contains("已使用"));
        assertTrue(texts(used).containsAll(listOf("￥20.0", "品类券", "适用于点播")));
        assertFalse(texts(used).contains("￥5.0"));

        clickText(vouchers.findViewById(R.id.magic_indicator), "过期");
        RecyclerView expired = visibleList(vouchers);
        waitFor(() -> texts(expired).contains("已过期"));
        assertTrue(texts(expired).containsAll(listOf("￥10.0", "适用于期刊")));
        assertFalse(texts(expired).contains("￥5.0"));
    }

    /** The voucher list goes on past its first page of 30 and stops at the last. */
    @Test
    public void voucherListLoadsTheNextPage() {
        User u = newUser(0);
        // 31 vouchers is one more than a page of 30. Template ids cycle through 1, 2, 3 via 1 + i
        // % 3.
        for (int i = 0; i < 31; i++) giveVoucher(u, 1 + i % 3);
        Index index = logIn(u.telenumber, "123456");
        MyVouchersActivity vouchers = openVouchers(index);
        RecyclerView unused = visibleList(vouchers);
        waitFor(() -> texts(unused).contains("没有更多数据"));
        assertEquals(31, ((BaseQuickAdapter<?, ?>) unused.getAdapter()).getData().size());
        // Exactly two fetches of type=1 are made: the first page of 30, then a second page holding
        // the last voucher, after which the footer stops loading.
        assertEquals(2, count("account/getVoucher?userId=" + u.id + "&type=1"));
    }

    /** Redeeming a code from the vouchers screen; the lists refresh; each code once. */
    @Test
    public void redeemACodeOnce() {
        User u = newUser(0);
        Index index = logIn(u.telenumber, "123456");
        MyFragment my = myTab(index);
        MyVouchersActivity vouchers = openVouchers(index);
        RecyclerView unused = visibleList(vouchers);
        // Waits for the one fetch of the still-empty list, then idles so the adapter renders; with
        // no vouchers, no "未使用" label shows.
        waitFor(() -> count("account/getVoucher?userId=" + u.id + "&type=1") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(unused).contains("未使用"));

        RedemptionCodeActivity redeem = openRedeem(vouchers);
        waitForRequests();
        int calls = SERVER.calls().size();
        // Empty input is refused on the device, and the call count does not change.
        click(redeem, R.id.btn_click);
        assertEquals("请输入您的兑换码", toast());
        assertEquals(calls, SERVER.calls().size());
        // "SM2026" is refused as invalid and the lowercase "smvip2026" is accepted. Later, the
        // uppercase "SMVIP2026" counts as the same code already used, so the code match ignores
        // case.
        type(redeem, R.id.et_input, "SM2026");
        click(redeem, R.id.btn_click);
        assertEquals("兑换码无效", toast());
        type(redeem, R.id.et_input, "smvip2026");
        click(redeem, R.id.btn_click);
        assertEquals("兑换成功，获得10元期刊代金券", toast());
        // Success closes the redeem screen; the voucher list and the user-centre count then
        // refresh without being reopened.
        assertTrue(redeem.isFinishing());
        waitFor(() -> texts(unused).contains("未使用"));
        assertTrue(texts(unused).contains("￥10.0"));
        RecyclerView grid = my.getView().findViewById(R.id.recycler_1);
        waitFor(() -> "1".equals(valueOf(grid, "代金券")));

        redeem = openRedeem(vouchers);
        type(redeem, R.id.et_input, "SMVIP2026");
        click(redeem, R.id.btn_click);
        assertEquals("您已使用过该兑换码", toast());
        assertFalse(redeem.isFinishing());
        // Still one voucher row, so the repeated code inserted nothing.
        assertEquals(1, rows("vouchers", "userId", u.id).size());
    }

    /** The seed user's points by month, gains with "+", spending negative. */
    @Test
    public void pointsHistoryByMonth() {
        Index index = logIn();
        // recycler_2 is the user centre's list of row links, where "我的积分" appears.
        RecyclerView rows = myTab(index).getView().findViewById(R.id.recycler_2);
        waitFor(() -> texts(rows).contains("我的积分"));
        clickText(rows, "我的积分");
        MyScoresActivity scores = start(MyScoresActivity.class, startedOf(index, MyScoresActivity.class));
        RecyclerView list = scores.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("2026年9月"));
        List<String> shown = texts(list);
        int november = shown.indexOf("2026年11月");
        // Each month of points takes six items: header, spent and earned totals, the entry title,
        // its time and the signed amount. Here spending shows as -80.0 and gains as +600.0.
        assertEquals(listOf("2026年11月", "支出：80.0", "收入：0.0", "积分兑换：课程优惠", "2026-11-02 19:20:00", "-80.0"),
                shown.subList(november, november + 6));
        int october = shown.indexOf("2026年10月");
        assertEquals(listOf("2026年10月", "支出：0.0", "收入：600.0", "购买课程赠送积分", "2026-10-08 09:40:00", "+600.0"),
                shown.subList(october, october + 6));
        assertTrue(shown.containsAll(listOf("注册赠送", "+100.0")));
    }

    /** A custom amount and a comment, paid from the balance: the writer's balance and rewards grow. */
    @Test
    public void donateToAWriterFromTheBalance() {
        User u = newUser(50);
        User writer = SERVER.state().userByPhone("13800000002");
        // Kept to check that the writer's balance grows by exactly the donated amount.
        double before = writer.balance;
        Index index = logIn(u.telenumber, "123456");
        DonateActivity donate = openDonate(index, "李华老师");
        RecyclerView amounts = donate.findViewById(R.id.recycler);
        clickText(amounts, "任意赏");
        // Choosing "任意赏" reveals the custom amount field.
        assertEquals(View.VISIBLE, donate.findViewById(R.id.input_amount).getVisibility());
        type(donate, R.id.input_amount, "8.8");
        type(donate, R.id.input_comment, "渠道那一讲很实用");
        click(donate, R.id.btn_donate);

        Intent intent = startedOf(donate, PayActivity.class);
        assertEquals(8.8, intent.getDoubleExtra("amount", 0), 0.001);
        // The writer's id is passed to PayActivity as teacher_id.
        assertEquals(writer.id, intent.getIntExtra("teacher_id", 0));
        PayActivity pay = start(PayActivity.class, intent);
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // The balance entry shows the payer's available 50, formatted as ￥50.00.
        waitFor(() -> texts(methods).contains("余额支付(￥50.00可用)"));
        choosePayment(pay, "余额支付");
        // Clears earlier toasts so that toast() reads the one from this payment.
        ShadowToast.reset();
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        // After paying, the pay screen returns to the same writer's detail page.
        Intent back = startedOf(pay, WriterDetailActivity.class);
        assertEquals(writer.id, back.getIntExtra("writer_id", 0));

        // 50 - 8.8 = 41.2 is left to the payer.
        assertEquals(41.2, u.balance, 0.001);
        assertEquals(before + 8.8, writer.balance, 0.001);
        // One reward row stores the writer's id, the amount and the comment.
        List<Map<String, Object>> rewards = rows("rewards", "userId", u.id);
        assertEquals(1, rewards.size());
        assertEquals(String.valueOf(writer.id), String.valueOf(rewards.get(0).get("teacherId")));
        assertEquals(8.8, ((Number) rewards.get(0).get("money")).doubleValue(), 0.001);
        assertEquals("渠道那一讲很实用", rewards.get(0).get("remark"));
    }

    /** An amount and a comment are needed; the custom amount is at least 1; the server's refusal shows. */
    @Test
    public void donationChecks() {
        User u = newUser(50);
        Index index = logIn(u.telenumber, "123456");
        DonateActivity donate = openDonate(index, "李华老师");
        RecyclerView amounts = donate.findViewById(R.id.recycler);
        waitForRequests();
        int calls = SERVER.calls().size();
        // Checks run in order: amount chosen, then comment present, then a minimum of 1. None of
        // them reaches the server.
        click(donate, R.id.btn_donate);
        assertEquals("请选择打赏金额", toast());
        clickText(amounts, "￥5");
        click(donate, R.id.btn_donate);
        assertEquals("请评价", toast());
        clickText(amounts, "任意赏");
        type(donate, R.id.input_amount, "0.5");
        type(donate, R.id.input_comment, "加油");
        click(donate, R.id.btn_donate);
        assertEquals("金额不能少于1元", toast());
        assertEquals(calls, SERVER.calls().size());

        // 20000 passes the minimum but fails the 10000 maximum.
        type(donate, R.id.input_amount, "20000");
        click(donate, R.id.btn_donate);
        assertEquals("打赏金额不能超过10000元", toast());
        Intent next;
        // Drains every activity the donate screen started and asserts none was PayActivity, so no
        // refused donation reached payment.
        while ((next = shadowOf(donate).getNextStartedActivity()) != null) {
            assertFalse(PayActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertTrue(rows("rewards", "userId", u.id).isEmpty());
    }

    /** An ordinary user's rewards given. */
    @Test
    public void rewardRecordsOfAnOrdinaryUser() {
        User u = newUser(0);
        User writer = SERVER.state().userByPhone("13800000002");
        // The reward is inserted straight into state, not paid through the UI.
        reward(u, writer, 6.6, "很有启发", "2026-12-01 10:00:00");
        Index index = logIn(u.telenumber, "123456");
        MyFragment my = myTab(index);
        // Waits for the stored user_type to become 1, after which the reward entry opens the
        // ordinary-user records screen.
        waitFor(() -> userType(index) == 1);
        my.getView().findViewById(R.id.view_reward_mask).performClick();
        RewardRecordOrdinaryActivity records = start(RewardRecordOrdinaryActivity.class,
                startedOf(index, RewardRecordOrdinaryActivity.class));
        RecyclerView list = fragment(records, RewardRecordIRewardFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("很有启发"));
        assertTrue(texts(list).containsAll(listOf("李华", "6.6元", "2026-12-01 10:00:00")));
    }

    /** A writer opens both tabs, rewards given and rewards received. */
    @Test
    public void aWriterSeesRewardsGivenAndReceived() {
        User writer = SERVER.state().userByPhone("13800000002");
        User fan = newUser(0);
        fan.nickName = "销售新人小周";
        reward(fan, writer, 12, "期待新课", "2026-12-02 09:00:00");
        // The writer also rewards another seed account, so each tab must show only its own
        // direction.
        reward(writer, SERVER.state().userByPhone("13800000003"), 3, "同行互勉", "2026-12-03 09:00:00");
        Index index = logIn("13800000002", "654321");
        MyFragment my = myTab(index);
        // user_type 2 makes the reward entry open the writer's two-tab records screen.
        waitFor(() -> userType(index) == 2);
        my.getView().findViewById(R.id.view_reward_mask).performClick();
        RewardRecordWriterActivity records = start(RewardRecordWriterActivity.class,
                startedOf(index, RewardRecordWriterActivity.class));
        RecyclerView given = fragment(records, RewardRecordIRewardFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(given).contains("同行互勉"));
        assertTrue(texts(given).containsAll(listOf("王磊", "3.0元")));
        assertFalse(texts(given).contains("期待新课"));

        clickText(records.findViewById(R.id.magic_indicator), "打赏我的");
        RecyclerView received = fragment(records, RewardRecordRewardMeFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(received).contains("期待新课"));
        assertTrue(texts(received).containsAll(listOf("销售新人小周", "12.0元")));
        assertFalse(texts(received).contains("同行互勉"));
    }

    // ---- helpers ----

    /** A new ordinary user with this balance and password 123456. */
    private static User newUser(double balance) {
        // The lookup and the add happen under the State lock, and the loop skips any phone already
        // registered. %04d pads the counter, so the seventh user gets the suffix 0007.
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            do {
                phone = String.format("1371515%04d", ++sUsers);
            } while (s.userByPhone(phone) != null);
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            return u;
        }
    }

    /** An unused voucher of this catalogue template, as the catalogue's seeds give them. */
    private static void giveVoucher(User u, int templateId) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.id);
            row.put("templateId", templateId);
            row.put("name", "代金券" + templateId);
            // The price is 5 per template id, so templates 1, 2 and 3 give 5.0, 10.0 and 15.0; the
            // end date is far ahead, so the voucher lands in the unused tab.
            row.put("price", 5.0 * templateId);
            row.put("couponType", 1);
            row.put("dingxiangGoodsType", 0);
            row.put("pinleiGoodsType", "1");
            row.put("dingxiangGoodsName", "");
            row.put("startTime", "2020.01.01");
            row.put("endTime", "2099.12.31");
            row.put("used", false);
            s.insert("vouchers", row);
        }
    }

    /** A paid reward on record, as a paid donation leaves it. */
    private static void reward(User giver, User writer, double money, String remark, String date) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", giver.id);
            row.put("teacherId", writer.id);
            row.put("money", money);
            row.put("remark", remark);
            row.put("inputDate", date);
            row.put("orderId", 0);
            s.insert("rewards", row);
        }
    }

    /**
     * Both sides are compared through String.valueOf, so an int id matches the stored value
     * whatever its boxed type; each match is copied, so callers read a snapshot after the lock is
     * released.
     */
    private static List<Map<String, Object>> rows(String table, String field, Object value) {
        State s = SERVER.state();
        synchronized (s) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : s.table(table)) {
                if (String.valueOf(value).equals(String.valueOf(r.get(field)))) found.add(new LinkedHashMap<>(r));
            }
            return found;
        }
    }

    /** The number of API calls that start with this path and query. */
    private static int count(String call) {
        // The match is by prefix, so a call string also counts calls that carry extra query
        // parameters, such as paging.
        int n = 0;
        for (String c : SERVER.calls()) {
            if (c.startsWith(call)) n++;
        }
        return n;
    }

    /**
     * Counts exact matches only, for texts that repeat in a list.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) n++;
        }
        return n;
    }

    /**
     * Reads user_type from the default preferences, giving 0 when it was never stored.
     */
    private static int userType(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_type", 0);
    }

    /** Opens the user centre tab and waits until its grid shows the user's figures. */
    private static MyFragment myTab(Index index) {
        // bottom_btn4 switches Index to the user-centre tab.
        click(index, R.id.bottom_btn4);
        MyFragment my = fragment(index, MyFragment.class);
        RecyclerView grid = my.getView().findViewById(R.id.recycler_1);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return my;
    }

    private static MyWalletActivity openWallet(Index index) {
        clickText(myTab(index).getView().findViewById(R.id.recycler_1), "我的钱包");
        return start(MyWalletActivity.class, startedOf(index, MyWalletActivity.class));
    }

    private static RechargeActivity openRecharge(MyWalletActivity wallet) {
        // Lays the list out so its first row exists, then clicks that row's txt_recharge view.
        RecyclerView list = wallet.findViewById(R.id.recycler);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.txt_recharge).performClick();
        return start(RechargeActivity.class, startedOf(wallet, RechargeActivity.class));
    }

    private static MyVouchersActivity openVouchers(Index index) {
        clickText(myTab(index).getView().findViewById(R.id.recycler_1), "代金券");
        return start(MyVouchersActivity.class, startedOf(index, MyVouchersActivity.class));
    }

    private static RedemptionCodeActivity openRedeem(MyVouchersActivity vouchers) {
        click(vouchers, R.id.btn_redemption_code);
        return start(RedemptionCodeActivity.class, startedOf(vouchers, RedemptionCodeActivity.class));
    }

    /** From the home page's 专栏 tile to the writer's page, then its donate button. */
    private static DonateActivity openDonate(Index index, String writer) {
        // plate, from AskTest, is used to go through the home page's 专栏 tile.
        WritersActivity writers = start(WritersActivity.class, plate(index, "专栏", WritersActivity.class));
        RecyclerView list = writers.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains(writer));
        // The writers list reacts to touches rather than clicks, so a tap is dispatched.
        tap(list, row(list, writer));
        WriterDetailActivity detail = start(WriterDetailActivity.class, startedOf(writers, WriterDetailActivity.class));
        click(detail, R.id.btn_donate);
        Intent intent = startedOf(detail, DonateActivity.class);
        // The donate intent must name the seed writer as donatee_id.
        assertEquals(SERVER.state().userByPhone("13800000002").id, intent.getIntExtra("donatee_id", 0));
        return start(DonateActivity.class, intent);
    }

    /** Picks the payment method whose title starts with this name. */
    private static void choosePayment(PayActivity pay, String name) {
        // The list is laid out so that holders are bound. Positions without a holder come back
        // null and are skipped, and the idle after the click lets the selection settle.
        RecyclerView methods = pay.findViewById(R.id.recycler);
        layOut(methods);
        for (int i = 0; i < methods.getAdapter().getItemCount(); i++) {
            PaymentViewHolder h = (PaymentViewHolder) methods.findViewHolderForAdapterPosition(i);
            if (h != null && h.txt.getText().toString().startsWith(name)) {
                h.container.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no payment " + name + " in " + texts(methods));
    }

    /** The list of the page the activity's pager shows. */
    private static RecyclerView visibleList(FragmentActivity activity) {
        // Idles first so a tab change has taken effect, then takes the recycler of the fragment
        // the adapter gives for the current page.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_paper);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return f.getView().findViewById(R.id.recycler);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Idles so pending fragment transactions are applied, and skips fragments that have no
        // view yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Clicks the first view taking clicks in the row (or under root) that shows exactly this text. */
    private static void clickText(View root, String text) {
        // For a RecyclerView, the whole matching row is used, and row throws if none is found.
        // Otherwise, the first visible TextView with this text is used. If clickable returns null,
        // the matched view itself is clicked.
        View view = root instanceof RecyclerView ? row((RecyclerView) root, text) : find(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(root));
        View target = clickable(view);
        if (target == null) target = view;
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other text of the grid cell that shows this label. */
    private static String valueOf(RecyclerView grid, String label) {
        // Removes one copy of the label and returns the first text left: a cell showing "余额" and
        // "3.0" gives "3.0", and a cell holding only the label gives null.
        List<String> cell = texts(row(grid, label));
        cell.remove(label);
        return cell.isEmpty() ? null : cell.get(0);
    }

    private static View find(View v, String text) {
        // Depth-first search that skips any view not VISIBLE along with everything under it.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows this text (laid out first). */
    private static View row(RecyclerView list, String text) {
        // Only children that exist after layout are searched; the tall layout in layOut makes most
        // rows children.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) return child;
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A finger tap on the row, for lists that listen to touches. */
    private static void tap(RecyclerView list, View row) {
        // The tap lands at the row's centre in the list's coordinates, with the up event 50 ms
        // after the down; both events are recycled after dispatch.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static void layOut(RecyclerView rv) {
        // A 20000-pixel height lets most rows be laid out as children at once, so text searches
        // see rows a real screen would need to scroll to.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A RecyclerView is laid out first so that its rows exist before their texts are
        // collected.
        if (v instanceof RecyclerView) layOut((RecyclerView) v);
        collectVisible(v, out);
        return out;
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String s : items) list.add(s);
        return list;
    }
}
